/*
 * Shows an information page inside the StationTabActivity host. onCreate picks a layout by screen
 * width, hides rows according to the surrender flag from CoreServiceManager and wires the back
 * button; the hardware back key leads to onBackEvent, which switches the host to the map tab. The
 * remaining lifecycle methods only log.
 */
package com.melneren.econnect.act.chargingstation;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.CoreServiceManager;

public class StationInfomationActivity extends Activity {
	private static final String TAG = StationInfomationActivity.class.getName();
	
	private StationTabActivity tabActivity = null;

	// Smart G-Book Service 関連
	private CoreServiceManager coreService = null;

	// UI 部品
	private ImageButton backButton = null;

	// < Back 押下
	final void onBackEvent() {
		AppLog.log("EVPHV_UI", TAG + ".onBackEvent ---------->>>");
		// Always returns to the map tab, not to whichever tab the host last selected.
		tabActivity.setCurrentTab2(StationTabActivity.MAP_TAB, null);
		AppLog.log("EVPHV_UI", TAG + ".onBackEvent <<<----------");
	}
	
	// バックキー押下の処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");
		// Only the back key's down event is consumed; returning true keeps it from super.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_DOWN) {
			onBackEvent();
			return true;
		}
		AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
		return super.dispatchKeyEvent(ev);
	}

	// Activity ライフサイクルの処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLog.log("EVPHV_UI", TAG + ".onCreate ---------->>>");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (EvUtils.isWidthAtLeast360Dp(metrics)) {
			AppLog.log("EVPHV_UI", TAG + ".--Width.360dp");
			setContentView(R.layout.charging_station_infomation_ws);
		} else {
			AppLog.log("EVPHV_UI", TAG + ".--Width.320dp");
			setContentView(R.layout.charging_station_infomation_ss);
		}
		
		// The parent must be a StationTabActivity, or this cast throws.
		tabActivity = (StationTabActivity) getParent();
		
		backButton = (ImageButton) findViewById(R.id.back_button);
		coreService = CoreServiceManager.getInstance(this);

		// サレンダー状態に応じて表示する行を切り替える
		if (coreService.isSurrender()) {
			View view = findViewById(R.id.row_content);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.lbl_station_info);
			view.setVisibility(View.GONE);
		} else {
			View view = findViewById(R.id.row_content_other);
			view.setVisibility(View.GONE);
		}
		
		// ボタンのリスナーを定義する
		backButton.setOnClickListener(new StationInfoClickListener(this));
		
		AppLog.log("EVPHV_UI", TAG + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", TAG + ".onDestroy ----------");
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", TAG + ".onPause ----------");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppLog.log("EVPHV_UI", TAG + ".onPostResume ----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("EVPHV_UI", TAG + ".onResume ---------->>>");
		AppLog.log("EVPHV_UI", TAG + ".onResume <<<----------");
	}
}
