/*
 * Forwards a view click to UserAgreementActivity.onDisagreeClick, which opens the login screen and
 * finishes the agreement screen.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class UserAgreementDisagreeClickListener implements View.OnClickListener {
	final UserAgreementActivity activity;
	UserAgreementDisagreeClickListener(UserAgreementActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onDisagreeClick(v);
	}
}
