/*
 * Click listener that hands each tap on its view to RegistrationNaviStartActivity.onGbookClick,
 * keeping only the activity reference it was built with.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class RegistrationNaviClickListener implements View.OnClickListener {
	final RegistrationNaviStartActivity activity;
	RegistrationNaviClickListener(RegistrationNaviStartActivity activity){
		this.activity = activity;

	}

	/**
	 * Event handler for the button tap.
	 */
	@Override
	public void onClick(View v) {
		this.activity.onGbookClick(v);
	}
}
