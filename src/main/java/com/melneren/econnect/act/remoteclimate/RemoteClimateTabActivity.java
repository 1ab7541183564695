package com.melneren.econnect.act.remoteclimate;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote climate tab activity.
 */
public class RemoteClimateTabActivity extends TabActivity {

	/**
	 * The trailing space separates the class name from the method text in log lines.
	 */
	private static final String logTag = RemoteClimateTabActivity.class.getName() + " ";

	/**
	 * Tags identify the child tabs. Children switch tabs through these constants, so a tag and its
	 * addTab call in onCreate must stay paired.
	 */
	public static final String homeTag = RemoteClimateTabActivity.class.getName() + ".RemoteClimateHome";
	public static final String reserveListTag = RemoteClimateTabActivity.class.getName() + ".ReserveList";
	public static final String addReservationTag = RemoteClimateTabActivity.class.getName() + ".AddReservation";
	public static final String delReservationTag = RemoteClimateTabActivity.class.getName() + ".DelReservation";
	public static final String failedReservationTag = RemoteClimateTabActivity.class.getName() + ".FialedReservation";

	/**
	 * Holds the result of the caution activity, which is request code 0. It is reset to 0 in
	 * onCreate.
	 */
	private int resultCode = 0;
	/**
	 * A map shared by the child tabs. Each entry is a Map stored under a screen key such as
	 * "_ADD_RESERVATION_". It is created on first use.
	 */
	private Map params = null;

	/**
	 * Used when the caution activity is opened.
	 */
	public void openCautionActivity() {
		AppLog.info("EVPHV_UI", logTag + ".dispCautionActivity ---------->>>");
		Intent intent = new Intent(this, RemoteClimateCaution.class);
		intent.setAction(Intent.ACTION_VIEW);
		// Request code 0 is the only code that onActivityResult records.
		startActivityForResult(intent, 0);
		AppLog.info("EVPHV_UI", logTag + ".dispCautionActivity <<<----------");
	}

	/**
	 * Gets the result code.
	 * @return Result code.
	 */
	public int getResultCode() {
		return resultCode;
	}
	
	/**
	 * Gets parameter.
	 * @param name - Parameter name.
	 * @return Parameter.
	 */
	public Map getParams(String name) {
		if(params == null) {
			params = new HashMap();
		}
		// Returns null when nothing was stored under name. The cast holds because putParams stores
		// only Map values.
		return (Map)params.get(name);
	}
	
	/**
	 * Used when remove parameter.
	 * @param name - Parameter name.
	 */
	public void removeParams(String name) {
		// Does nothing if no params were ever stored.
		if(params != null) {
			params.remove(name);
		}
	}
	/**
	 * Sets the result code.
	 * @param code - Result code.
	 */
	public void setResultCode(int code) {
		this.resultCode = code;
	}
	
	/**
	 * Sets current tab.
	 * @param tag - Tag.
	 * @param activityName - Activity name.
	 */
	public void setCurrentTab(String tag, String activityName) {
		AppLog.info("EVPHV_UI", logTag + ".setCurrentTab ---------->>>");
		getTabHost().setCurrentTabByTag(tag); 
		AppLog.info("EVPHV_UI", logTag + ".setCurrentTab <<<----------");
	}
	
	/**
	 * Used when set parameter.
	 * @param name - Parameter name.
	 * @param params - Parameter.
	 */
	public void putParams(String name, Map params) {
		if(this.params == null){
			this.params = new HashMap();
		}
		// Replaces any earlier map under the same name. A null map reads back the same as an
		// absent one.
		this.params.put(name, params);
	}
	
	/**
	 * Used when the activity result is posted.
	 * @param requestCode - Request code.
	 * @param resultCode - Result code.
	 * @param data - Intent.
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.info("EVPHV_UI", logTag + ".onActivityResult ---------->>> " + resultCode);
		// Results of other request codes are ignored.
		if(requestCode == 0) {
			this.resultCode = resultCode;
		}
		AppLog.info("EVPHV_UI", logTag + ".onActivityResult <<<----------");
	}

	/**
	 * Called when the activity is created.
	 * @param savedInstanceState - Bundle.
	 * @see android.app.TabActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("EVPHV_UI", logTag + ".onCreate ---------->>>");
		setContentView(R.layout.activity_remote_climate_tab);
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent(this, RemoteClimate.class);
		// Indicators are empty, so tabs are switched only by code through setCurrentTab. Tab index
		// 0 is the home screen.
		spec = tabHost.newTabSpec(homeTag).setIndicator("").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, RemoteClimateReserveList.class);
		spec = tabHost.newTabSpec(reserveListTag).setIndicator("").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, RemoteClimateAddReservation.class);
		spec = tabHost.newTabSpec(addReservationTag).setIndicator("").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, RemoteClimateDelList.class);
		spec = tabHost.newTabSpec(delReservationTag).setIndicator("").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, RemoteClimateFailedList.class);
		spec = tabHost.newTabSpec(failedReservationTag).setIndicator("").setContent(intent);
		tabHost.addTab(spec);
		// Opens on the home tab.
		tabHost.setCurrentTab(0);
		resultCode = 0;
		AppLog.info("EVPHV_UI", logTag + ".onCreate <<<----------");
	}

	/**
	 * Called when the activity is destroyed.
	 * @see android.app.TabActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info("EVPHV_UI", logTag + ".onDestroy ---------->>>");
		System.gc();
		AppLog.info("EVPHV_UI", logTag + ".onDestroy <<<----------");
	}

	/**
	 * Called when the activity is paused.
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.info("EVPHV_UI", logTag + ".onPause ---------->>>");
		System.gc();
		AppLog.info("EVPHV_UI", logTag + ".onPause <<<----------");
	}
	
	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppLog.info("EVPHV_UI", logTag + ".onPostResume ----------");
	}

	/**
	 * Called when the activity is started or resumed.
	 * @see android.app.Activity#onResume()
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The parent must be Main. Returning here enables its tabs and destroys the charge
		// control, charging station, ESPO and config tabs.
		AppLog.info("EVPHV_UI", logTag + ".onResume ---------->>>");
		((Main) getParent()).setTabsEnabled(true);
		((Main) getParent()).destroyTab(Main.CHARGE_CONTROL_TAG_BASE);
		((Main) getParent()).destroyTab(Main.CHARGING_STATION_TAG_BASE);
		((Main) getParent()).destroyTab(Main.ESPO_TAG_BASE);
		((Main) getParent()).destroyTab(Main.CONFIG_TAG_BASE);
		AppLog.info("EVPHV_UI", logTag + ".onResume <<<----------");
	}
}
