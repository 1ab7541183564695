/*
 * Shows two support mail addresses left in CoreServiceManager storage under "_SUPPORT_ADDRESS_",
 * and returns to SettingTabActivity's setting tab on OK. showSupportAddress runs from onResume
 * before the service is bound. It consumes the stored entry, so the addresses are filled in once
 * and later resumes keep the text already on screen. Binding is paired: bindService in onResume,
 * unbindService in onPause.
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
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

public class ResultSupportAddressActivity extends Activity implements ICoreServiceListener {

	private static final String className = ResultSupportAddressActivity.class.getName();

	private CoreServiceManager serviceManager = null;

	private SettingTabActivity tabActivity = null;

	private TextView mail02View = null;
	private TextView mail03View = null;

	private Button okButton = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int resID;

		if (EvUtils.isWideScreenUnsupported(metrics)) {
			resID = R.layout.app_result_supportaddress_360dp;
			AppLog.log("EVPHV_UI", className + " 360dp");
		} else {
			resID = R.layout.app_result_supportaddress;
			AppLog.log("EVPHV_UI", className + " 320dp");
		}
		setContentView(resID);

		// onOK needs this host, so the page must run as tab content of SettingTabActivity.
		tabActivity = (SettingTabActivity) this.getParent();

		// obtain serviceManager instance.
		serviceManager = CoreServiceManager.getInstance(this);

		okButton = (Button) findViewById(R.id.ResultNicknameButton01);

		// Both views start with the layout's text and change only when stored address data is
		// present.
		mail02View = (TextView) findViewById(R.id.TextViewMail02ContentsSetting);
		mail03View = (TextView) findViewById(R.id.TextViewMail03ContentsSetting);

		okButton.setOnClickListener(new StationInfo(this));

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", className + ".onDestroy ----------");
	}

	public void onOK(final View view) {
		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		tabActivity.selectTab(SettingTabActivity.SETTING_TAG, null);

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");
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

		// Runs before bindService, so it sees only what storage already holds at resume time.
		showSupportAddress();

		serviceManager.bindService(this);

		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");
	}

	/**
	 * Shows the stored support addresses and removes them from storage.
	 */
	private void showSupportAddress() {

		// getStorage's result is cast, so the entry under this key is expected to be a
		// SmartGBookSupportAddressData.
		SmartGBookSupportAddressData addressData = 
				(SmartGBookSupportAddressData)serviceManager.getStorage("_SUPPORT_ADDRESS_");
		
		// With no entry, the views keep what they already show: either the layout text or the
		// addresses set on an earlier resume.
		if(null == addressData) {
			return;
		}

		mail02View.setText(addressData.getMail02());
		mail03View.setText(addressData.getMail03());
		
		// Removing the entry after display makes this a one-time handoff: the next resume returns
		// early above.
		serviceManager.removeStorage("_SUPPORT_ADDRESS_");
	}
	
	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public void onServiceConnected() {
	}

}
