/*
 * Hosts Others2 as the single tab of a nested TabActivity. Each time it resumes, it re-enables the
 * tabs of the enclosing Main activity and tells Main to destroy four of its tabs. onResume casts
 * getParent() to Main, so this host must itself run inside Main, just as Others2 must run inside
 * this host.
 */
package com.melneren.econnect.act.setting;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

public class OthersTabActivity extends TabActivity {

	/** String for tag logging. */
	private static final String logTag = OthersTabActivity.class.getName() + " ";

	/**
	 * Tag of the only tab; it is the value selectTab needs to bring Others2 forward.
	 */
	public static final String othersTabTag = OthersTabActivity.class.getName() + ".Others2";

	public void selectTab(final String tag, final String param) {
		AppLog.log("EVPHV_UI", logTag + ".setCurrentTab ---------->>>");

		// set current tab
		getTabHost().setCurrentTabByTag(tag);

		AppLog.log("EVPHV_UI", logTag + ".setCurrentTab <<<----------");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", logTag + ".onCreate ---------->>>");

		setContentView(R.layout.tab);
		TabHost tabHost = getTabHost();

		// Tab for Others
		TabHost.TabSpec othersSpec = tabHost.newTabSpec(othersTabTag);
		// setting Title to empty String
		othersSpec.setIndicator("");
		// Starting Others2 through the tab content intent is what makes Others2's getParent()
		// return this host.
		Intent eConnectorIntent = new Intent(this, Others2.class);
		othersSpec.setContent(eConnectorIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(othersSpec);
		// Index 0 is the one tab added above.
		tabHost.setCurrentTab(0);

		AppLog.log("EVPHV_UI", logTag + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", logTag + ".onDestroy ---------->>>");

		// System.gc only asks the VM to collect; the same request is made in onPause.
		System.gc();

		AppLog.log("EVPHV_UI", logTag + ".onDestroy <<<----------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", logTag + ".onPause ---------->>>");

		System.gc();

		AppLog.log("EVPHV_UI", logTag + ".onPause <<<----------");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppLog.log("EVPHV_UI", logTag + ".onPostResume ----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this host always unlocks Main's tabs. It also
		// discards the charge control, remote climate, charging station and ESPO tabs by their tag
		// bases.
		AppLog.log("EVPHV_UI", logTag + ".onResume ---------->>>");

		// Enable the tabs of the Main activity
		((Main) getParent()).setTabsEnabled(true);

		((Main) getParent()).destroyTab(Main.CHARGE_CONTROL_TAG_BASE);
		((Main) getParent()).destroyTab(Main.REMOTE_CLIMATE_TAG_BASE);

		((Main) getParent()).destroyTab(Main.CHARGING_STATION_TAG_BASE);
		((Main) getParent()).destroyTab(Main.ESPO_TAG_BASE);

		AppLog.log("EVPHV_UI", logTag + ".onResume <<<----------");
	}
}
