package com.melneren.econnect.act.setting;

import android.view.View;

/**
 * First row of Others2 (hidden for "_EV_", as the owner app row of Others): forwards each click to
 * Others2.onClickMyToyota.
 */
class MonthlyReport implements android.view.View.OnClickListener{
	final Others2 others;

	MonthlyReport( Others2 others){
		this.others = others;
	}

	@Override
	public void onClick(View v) {
		this.others.onClickMyToyota( v );
	}
}
