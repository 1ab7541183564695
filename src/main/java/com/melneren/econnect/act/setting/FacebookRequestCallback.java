package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * Third row of Others2: forwards each click to Others2.onClickH2V. (Only the name is shared with the
 * espo class.)
 */
class FacebookRequestCallback implements android.view.View.OnClickListener{
	final Others2 others;

	FacebookRequestCallback( Others2 others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickH2V( v );
	}
}
