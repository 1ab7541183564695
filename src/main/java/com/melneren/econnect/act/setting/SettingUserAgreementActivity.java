/*
 * Displays the user agreement page inside the settings tab host and returns the user to the
 * Setting page on request. The hardware back key ends in onBackBtn, which asks the parent
 * SettingTabActivity to select SETTING_TAG; the on-screen back button gets a
 * UserAgreementBackClickListener bound to this activity. The parent reference is captured in
 * onCreate, so the back path relies on creation having finished.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

public class SettingUserAgreementActivity extends Activity {
	private static final String LOG_TAG = SettingUserAgreementActivity.class.getName();

	private SettingTabActivity tabActivity = null;

	private ImageButton backButton = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final String methodName = LOG_TAG + ".dispatchKeyEvent";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		// Only the back key's key-down is handled here, and returning true marks it consumed;
		// every other event, including the back key's key-up, goes to the default dispatch.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			onBackBtn(null);
			return true;
    	}
		AppLog.log("EVPHV_UI",methodName + " <<<----------");

		return super.dispatchKeyEvent(event);
	}

	public void onBackBtn(View v){
		final String methodName = " onClick Back";
		AppLog.log("EVPHV_UI",LOG_TAG + methodName);
		// A null message is enough because selectTab switches by tag alone.
		tabActivity.selectTab(SettingTabActivity.SETTING_TAG, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String methodName = LOG_TAG + ".onCreate";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		// Must run before setContentView, because Android rejects window features that are
		// requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Choose the layout that fits the display width
        if(EvUtils.isWideScreenUnsupported(metrics)) {
        	AppLog.log("EVPHV_UI",methodName + " 360dp");
        	setContentView(R.layout.act_setting_user_aggrement_android1_layout);
        } else {
        	AppLog.log("EVPHV_UI",methodName + " 320dp");
        	setContentView(R.layout.act_setting_user_aggrement_layout);
        }

		// Assumes the parent is a SettingTabActivity, which holds when this page is opened as one
		// of that activity's tabs.
		tabActivity = (SettingTabActivity)getParent();

		backButton = (ImageButton)findViewById(R.id.user_aggrement_back_button);
		backButton.setOnClickListener(new UserAgreementBackClickListener(SettingUserAgreementActivity.this));

		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final String methodName = LOG_TAG + ".onDestroy";
		AppLog.log("EVPHV_UI",methodName + " ----------");
	}

	@Override
	protected void onPause() {
		super.onPause();

		final String methodName = LOG_TAG + ".onPause";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	@Override
	protected void onResume() {
		super.onResume();

		final String methodName = LOG_TAG + ".onResume";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

}
