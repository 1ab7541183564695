/*
 * Calls cancel on the RemoteClimateCaution held from construction whenever the view it listens to
 * is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class CautionClickListener implements View.OnClickListener {

	final RemoteClimateCaution caution;

	CautionClickListener(RemoteClimateCaution caution) {
		this.caution = caution;
	}

	public void onClick(View view) {
		caution.cancel();
	}
}
