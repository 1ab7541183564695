/*
 * Passes a change in the score radio group to the history activity's month selection, but only
 * while that activity's viewMode is 1.
 */
package com.melneren.econnect.act.espo;

import android.widget.RadioGroup;

import com.melneren.econnect.generic.AppLog;

class ScoreCheckListener implements RadioGroup.OnCheckedChangeListener {
	final EspoHistoryActivity activity;

	ScoreCheckListener(EspoHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AppLog.log("EVPHV_UI", EspoHistoryActivity.logPrefix + ": radioGroupScore.onCheckedChanged checkedId=" + checkedId);
		// In viewMode 0 the cost group's listener does the selecting instead, so here the change
		// is only logged.
		if (this.activity.viewMode == 1) {
			this.activity.selectMonth(checkedId);
		}
	}
}
