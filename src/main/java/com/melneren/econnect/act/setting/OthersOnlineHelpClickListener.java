package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Forwards each click to Others.onClickOnlineHelp with the clicked view.
 */
class OthersOnlineHelpClickListener implements android.view.View.OnClickListener{
	final Others others;

	OthersOnlineHelpClickListener( Others others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickOnlineHelp( v );
	}
}
