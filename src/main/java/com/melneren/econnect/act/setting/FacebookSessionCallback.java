package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Second row of Others2: forwards each click to Others2.onClickOnlineHelp. (Only the name is shared
 * with the espo class.)
 */
class FacebookSessionCallback implements android.view.View.OnClickListener{
	final Others2 others;

	FacebookSessionCallback( Others2 others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickOnlineHelp( v );
	}
}
