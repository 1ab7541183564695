/*
 * Click listener that inverts the checked state of dayCheckBox1 on the repeat-days screen, no
 * matter which view was clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.view.View;

/**
 * CheckBox切り替えリスナー
 * 
 * 
 */
class RepeatDaysToggleListener1 implements View.OnClickListener {
	final RepeatDaysActivity activity;

	RepeatDaysToggleListener1(RepeatDaysActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.dayCheckBox1.setChecked(!this.activity.dayCheckBox1
				.isChecked());
	}
}
