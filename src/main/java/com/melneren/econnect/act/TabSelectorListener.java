/*
 * Forwards each radio-group checked change to Main.onTabSelected, which rebuilds the tab host for
 * the chosen button.
 */
package com.melneren.econnect.act;

import android.widget.RadioGroup;

class TabSelectorListener implements RadioGroup.OnCheckedChangeListener {

	final Main mainActivity;

	TabSelectorListener(Main activity) {
		mainActivity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 処理はMainのメソッドへ委譲
		mainActivity.onTabSelected(group, checkedId);
	}
}
