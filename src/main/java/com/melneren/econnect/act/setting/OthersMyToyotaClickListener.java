package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Others.onClickMyToyota with the clicked view.
 */
class OthersMyToyotaClickListener implements android.view.View.OnClickListener{
	final Others others;

	OthersMyToyotaClickListener( Others others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickMyToyota( v );
	}
}
