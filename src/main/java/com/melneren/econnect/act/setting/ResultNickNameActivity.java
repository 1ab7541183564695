/*
 * Shows the vehicle nickname held by CoreServiceManager on a result page inside
 * SettingTabActivity, and returns to that host's setting tab on OK. onResume writes the nickname
 * and then binds the service; onPause unbinds, so each bind is paired with one unbind per visible
 * period. The ICoreServiceListener callbacks are empty, so the text is refreshed only on resume,
 * not when the connection comes up.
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

public class ResultNickNameActivity extends Activity implements ICoreServiceListener {

	private static final String className = ResultNickNameActivity.class.getName();

	private CoreServiceManager serviceManager = null;

	private SettingTabActivity tabActivity = null;

	private TextView nicknameView = null;

	private Button okButton = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int resID;

		// Here a true result picks the _360dp layout; otherwise the default layout is used.
		if (EvUtils.isWideScreenUnsupported(metrics)) {
			resID = R.layout.app_result_nickname_360dp;
			AppLog.log("EVPHV_UI", className + " 360dp");
		} else {
			resID = R.layout.app_result_nickname;
			AppLog.log("EVPHV_UI", className + " 320dp");
		}
		setContentView(resID);

		// onOK calls selectTab on this field, so the activity must be tab content of
		// SettingTabActivity.
		tabActivity = (SettingTabActivity) this.getParent();

		// obtain serviceManager instance.
		serviceManager = CoreServiceManager.getInstance(this);

		okButton = (Button) findViewById(R.id.ResultNicknameButton01);
		nicknameView = (TextView) findViewById(R.id.ResultNicknameTextView05);

		okButton.setOnClickListener(new OAuthWebViewClient(this));

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", className + ".onDestroy ----------");
	}

	public void onOK(final View view) {
		AppLog.log("EVPHV_UI", className + ".onOK ---------->>>");

		tabActivity.selectTab(SettingTabActivity.SETTING_TAG, null);

		AppLog.log("EVPHV_UI", className + ".onOK <<<----------");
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

		// This is read before bindService, so the nickname comes from whatever vehicle info the
		// manager already holds.
		nicknameView.setText(serviceManager.getVehicleInfo().getNickname());

		serviceManager.bindService(this);

		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");
	}

	/**
	 * Empty, so connection changes do not update the screen.
	 */
	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public void onServiceConnected() {
	}

}
