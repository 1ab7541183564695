/*
 * View click listener that forwards every click to the caution screen's confirm method and ignores
 * the clicked view.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RemoteClimateCautionClickListener implements View.OnClickListener {
	final RemoteClimateCaution caution;

	RemoteClimateCautionClickListener(RemoteClimateCaution caution) {
		this.caution = caution;
	}

	@Override
	public void onClick(View view) {
		this.caution.confirm();
	}
}
