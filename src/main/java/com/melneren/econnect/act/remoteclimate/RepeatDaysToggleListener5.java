/*
 * Click listener that inverts dayCheckBox5 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener5 implements View.OnClickListener {
	final RepeatDaysActivity activity;

	RepeatDaysToggleListener5(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox5.setChecked(!this.activity.dayCheckBox5
				.isChecked());
	}
}
