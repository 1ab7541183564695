/*
 * Empty click handler that lets Main's overlay consume clicks; the Main argument is not kept.
 */
package com.melneren.econnect.act;

import android.view.View;

class OverlayClickListener implements View.OnClickListener{ 
	
	OverlayClickListener(Main main){
	}
	
    @Override
    public void onClick(View view) {
      // クリックを消費するだけの空実装
      return;
   }

}
