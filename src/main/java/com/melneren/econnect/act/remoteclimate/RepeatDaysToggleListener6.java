/*
 * Click listener that inverts dayCheckBox6 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener6 implements View.OnClickListener {

	final RepeatDaysActivity activity;

	RepeatDaysToggleListener6(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox6.setChecked(!this.activity.dayCheckBox6
				.isChecked());
	}
}
