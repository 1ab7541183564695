/*
 * Click listener that inverts dayCheckBox4 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener4 implements View.OnClickListener {

	final RepeatDaysActivity activity;

	RepeatDaysToggleListener4(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox4.setChecked(!this.activity.dayCheckBox4
				.isChecked());
	}
}
