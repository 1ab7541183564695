/*
 * Shows whether notification mail is enabled, as ON or OFF, on a result page inside
 * SettingTabActivity, and returns to the host's setting tab on OK. onCreate picks a layout from
 * the display metrics. onResume reads vehicle info and then binds CoreServiceManager, and onPause
 * unbinds it; the listener callbacks are empty.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

public class ResultNotificationMailActivity extends Activity implements ICoreServiceListener {

	private static final String className = ResultNotificationMailActivity.class.getName();

	private CoreServiceManager serviceManager = null;

	private SettingTabActivity tabActivity = null;

	private Button okButton = null;

	private TextView mailStatusView = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int resID;

		if (EvUtils.isWideScreenUnsupported(metrics)) {
			resID = R.layout.app_result_notificationmail_360dp;
			AppLog.log("EVPHV_UI", className + " 360dp");
		} else {
			resID = R.layout.app_result_notificationmail;
			AppLog.log("EVPHV_UI", className + " 320dp");
		}
		setContentView(resID);

		// onOK relies on this cast, so the page must run as tab content of SettingTabActivity.
		tabActivity = (SettingTabActivity) this.getParent();

		// obtain serviceManager instance.
		serviceManager = CoreServiceManager.getInstance(this);

		mailStatusView = (TextView) findViewById(R.id.ResultNotificationMailTable02);

		// The OK button id is looked up in this page's own layout, whichever of the two was set.
		okButton = (Button) findViewById(R.id.ResultNicknameButton01);
		okButton.setOnClickListener(new XmlGeneratorException(this));

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", className + ".onDestroy ----------");
	}

	/**
	 * Unlike the sibling pages, this handler logs nothing before switching to SETTING_TAG.
	 */
	public void onOK(final View view) {
		tabActivity.selectTab(SettingTabActivity.SETTING_TAG, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", className + ".onPause ---------->>>");

		serviceManager.unbindService();

		AppLog.log("EVPHV_UI", className + ".onPause <<<----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("EVPHV_UI", className + ".onResume ---------->>>");

		final String on = "ON";
		final String off = "OFF";

		// Maps the flag to text: true from getNotificationMail shows "ON" and false shows "OFF".
		// The flag is read before bindService.
		String status = serviceManager.getVehicleInfo().getNotificationMail() ? on : off;
		mailStatusView.setText(status);

		serviceManager.bindService(this);
		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");
	}

	/**
	 * Empty, so the status shown stays the one read in onResume.
	 */
	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public void onServiceConnected() {
	}

}
