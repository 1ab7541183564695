package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Others.onClickH2V with the clicked view.
 */
class OthersH2vClickListener implements android.view.View.OnClickListener{
	final Others others;

	OthersH2vClickListener( Others others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickH2V( v );
	}
}
