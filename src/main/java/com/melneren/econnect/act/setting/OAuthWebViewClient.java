package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * OK button of the nickname result screen: forwards each click to ResultNickNameActivity.onOK.
 * (Only the name is shared with the espo class; this one is a click listener.)
 */
class OAuthWebViewClient implements android.view.View.OnClickListener{
	final ResultNickNameActivity activity;

	OAuthWebViewClient( ResultNickNameActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.onOK( v );
	}
}
