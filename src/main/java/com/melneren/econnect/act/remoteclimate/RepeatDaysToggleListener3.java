/*
 * Click listener that inverts dayCheckBox3 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener3 implements View.OnClickListener {

	final RepeatDaysActivity activity;

	RepeatDaysToggleListener3(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox3.setChecked(!this.activity.dayCheckBox3
				.isChecked());
	}
}
