/*
 * Click listener that inverts dayCheckBox7 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener7 implements View.OnClickListener {

	final RepeatDaysActivity activity;

	RepeatDaysToggleListener7(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox7.setChecked(!this.activity.dayCheckBox7
				.isChecked());
	}
}
