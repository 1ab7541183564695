/*
 * Click listener that inverts dayCheckBox2 on the repeat-days screen each time a view it is
 * attached to is clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

class RepeatDaysToggleListener2 implements View.OnClickListener {
	final RepeatDaysActivity activity;

	RepeatDaysToggleListener2(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox2.setChecked(!this.activity.dayCheckBox2
				.isChecked());
	}
}
