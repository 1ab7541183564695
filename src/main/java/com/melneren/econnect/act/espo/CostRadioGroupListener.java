/*
 * Passes a change in the cost radio group to the history activity's month selection, but only
 * while that activity's viewMode is 0.
 */
package com.melneren.econnect.act.espo;

import android.widget.RadioGroup;

import com.melneren.econnect.generic.AppLog;

class CostRadioGroupListener implements RadioGroup.OnCheckedChangeListener {
	final EspoHistoryActivity activity;

	CostRadioGroupListener(EspoHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AppLog.log("EVPHV_UI", EspoHistoryActivity.logPrefix + ": radioGroupCost.onCheckedChanged checkedId=" + checkedId);
		// The score group's listener acts only in viewMode 1, so in any other mode a check change
		// here is just logged.
		if (this.activity.viewMode == 0) {
			this.activity.selectMonth(checkedId);
		}
	}
}
