/*
 * Hosts the app's screens inside a TabActivity, showing one embedded activity at a time and
 * choosing it from a radio-button bar rather than the built-in tab indicators. onCreate builds an
 * intent for each of six screens and adds the first tab: the charging station when the account is
 * a surrender target, charge control otherwise. It then sets which buttons are visible and how
 * they are labelled. After that, every checked-button change goes through TabSelectorListener to
 * onTabSelected, which empties the host and adds back only the chosen screen under that screen's
 * current tag. A tag is reused while the LocalActivityManager still holds its activity, and
 * renewed once destroyTab has discarded it. A per-tag key/value store lets hosted screens keep
 * data across these rebuilds, and the tab buttons are disabled during each switch and re-enabled
 * shortly after by EnableTabsHandler.
 */
package com.melneren.econnect.act;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost.TabSpec;

import com.melneren.econnect.R;
import com.melneren.econnect.act.chargecontrol.ChargeControl;
import com.melneren.econnect.act.chargingstation.StationTabActivity;
import com.melneren.econnect.act.espo.EspoTabActivity;
import com.melneren.econnect.act.remoteclimate.RemoteClimateTabActivity;
import com.melneren.econnect.act.setting.OthersTabActivity;
import com.melneren.econnect.act.setting.SettingTabActivity;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.PsuhHomeReceiver;
import com.melneren.evphv.lib.core.CoreServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Main
 */
public class Main extends TabActivity {

	/**
	 * LOG TAG
	 */
	private static final String	TAG	= Main.class.getName();

	/**
	 * Base names that callers pass to destroyTab to name a screen; each live tab tag is one of
	 * these followed by a millisecond timestamp.
	 */
	public static final String	CHARGE_CONTROL_TAG_BASE					= Main.class.getName() + ".ChargeControl";
	public static final String	REMOTE_CLIMATE_TAG_BASE					= Main.class.getName() + ".RemoteClimate";
	public static final String	CHARGING_STATION_TAG_BASE				= Main.class.getName() + ".ChargingStation";
	public static final String	ESPO_TAG_BASE							= Main.class.getName() + ".Espo";
	public static final String	CONFIG_TAG_BASE							= Main.class.getName() + ".Config";
	public static final String	OTHERS_TAG_BASE							= Main.class.getName() + ".Others";

	/**
	 * Storage tag of the screens that keep data in Main across tab rebuilds.
	 */
	public static final String	STORAGE_SCOPE							= Main.class.getName() + ".Storage";

	/**
	 * Current tag of each screen. It is empty until the screen is first shown, so the first lookup
	 * in onTabSelected finds no activity and a timestamped tag is made.
	 */
	private String				chargeControlTag						= "";
	private String				remoteClimateTag						= "";
	private String				chargingStationTag						= "";
	private String				espoTag									= "";
	private String				configTag								= "";
	private String				othersTag								= "";

	/**
	 * CoreServiceManager
	 */
	private CoreServiceManager	serviceManager							= null;

	/**
	 * storage
	 */
	private Map					storage									= null;

	/**
	 * intent
	 */
	private Intent				chargeControlIntent						= null;
	/**
	 * Built once in onCreate and reused on every tab rebuild; each intent names the activity class
	 * loaded into the tab.
	 */
	private Intent				remoteClimateIntent						= null;
	private Intent				chargingStationIntent						= null;
	private Intent				espoIntent								= null;
	private Intent				settingIntent							= null;
	private Intent				othersIntent							= null;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver	homeReceiver							= null;

	/**
	 * Found in onCreate; while setOverlayVisible shows it, its click listener consumes the clicks
	 * made on it.
	 */
	FrameLayout overlay = null;

	/** タブ有効化ハンドラ */
	private Handler				handler									= new EnableTabsHandler(this);

	/**
	 * ラジオボタン初期化(初回のみ)
	 */
	private void initRadioButtons() {
		AppLog.log("EVPHV_UI", TAG + ".initRadioButton()");
		// RadioGroup
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_radiogroup);

		// ラジオボタンのイベントリスナ登録
		group.setOnCheckedChangeListener(new TabSelectorListener(this));

		// CAN-BT の場合はリモートエアコンのボタンを非表示とする
		if (serviceManager.getVehicleInfo().getHardwareType().equals("CAN-BT")) {
			// The hardware type is read from the vehicle info, so serviceManager must already be
			// set when this runs.
			findViewById(R.id.main_tab_radiobutton2).setVisibility(View.GONE);
		}

		// サレンダー対象かどうか
		if (serviceManager.isSurrender()) {
			// サレンダー対象の場合は、非表示にする
			findViewById(R.id.main_tab_radiobutton1).setVisibility(View.GONE);
			findViewById(R.id.main_tab_radiobutton2).setVisibility(View.GONE);
			findViewById(R.id.main_tab_radiobutton4).setVisibility(View.GONE);
			RadioButton button5 = (RadioButton) findViewById(R.id.main_tab_radiobutton5);
			// Button 5 keeps its id, so onTabSelected still opens the setting screen through it;
			// only its label and top icon change.
			button5.setText(R.string.run_setting_menu_label);

			// settingアイコン変更
			Drawable drawable = getResources().getDrawable(R.drawable.tab_btn_config);
			// This MUST be done
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// setCompoundDrawables draws the drawable at the bounds it already has, which is why
			// the intrinsic size is set first.
			button5.setCompoundDrawables(null, drawable, null, null);

		} else {
			// サレンダー対象外の場合は、その他を非表示にする
			findViewById(R.id.main_tab_radiobutton6).setVisibility(View.GONE);
		}
	}

	/**
	 * Tab初期化(初回のみ)
	 * <P>
	 * サレンダー対象の場合と、サレンダー対象外の場合で、初期Tabを変える
	 * </P>
	 */
	private void initTabHost2() {
		AppLog.log("EVPHV_UI", TAG + ".initTabHost()");
		// サレンダー対象かどうか
		if (serviceManager.isSurrender()) {
			// The timestamp suffix gives this Main instance a fresh tag; onTabSelected keeps
			// reusing it while the station activity stays alive.
			chargingStationTag = CHARGING_STATION_TAG_BASE + String.valueOf(System.currentTimeMillis());
			// 充電スタンド
			TabSpec tabSpec = getTabHost().newTabSpec(chargingStationTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(chargingStationIntent);
			getTabHost().addTab(tabSpec);

			getTabHost().setCurrentTab(2);

			// 充電スタンドボタンセット
			RadioButton button3 = (RadioButton) findViewById(R.id.main_tab_radiobutton3);
			// The listener is not yet registered, because initRadioButtons runs after this method
			// in onCreate, so checking this button does not call onTabSelected.
			button3.setChecked(true);
		} else {
			chargeControlTag = CHARGE_CONTROL_TAG_BASE + String.valueOf(System.currentTimeMillis());
			// 充電制御
			TabSpec tabSpec = getTabHost().newTabSpec(chargeControlTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(chargeControlIntent);
			getTabHost().addTab(tabSpec);

			getTabHost().setCurrentTab(0);

			// 充電制御ボタンセット
			RadioButton button1 = (RadioButton) findViewById(R.id.main_tab_radiobutton1);
			// As in the other branch, this only marks the button; the tab was already added above.
			button1.setChecked(true);
		}
	}

	/**
	 * ラジオボタン変更リスナ定義
	 */
	final void onTabSelected(RadioGroup group, int checkedId) {
		// Runs on every checked-button change. The host holds only one tab at a time: all tabs are
		// cleared, and just the chosen screen is added back and selected. The buttons stay
		// disabled until the handler message sent at the end re-enables them.
		AppLog.log("EVPHV_UI", TAG + ".tabSelector_OnCheckedChanged()");

		// ユーザーの画面遷移抑止のための対応
		setTabsEnabled(false);

		// Tab初期化
		getTabHost().clearAllTabs();

		// An id that matches none of the six buttons leaves the host with no tab, but the buttons
		// are still re-enabled at the end.
		if (checkedId == R.id.main_tab_radiobutton1) {
			// ChargeControl
			if (null == getLocalActivityManager().getActivity(chargeControlTag)) {
				// Example: after destroyTab discards the charge-control activity, getActivity
				// returns null and a new base-plus-timestamp tag is made, so a new activity
				// starts. Otherwise the old tag is kept and the host picks up the activity that is
				// still running, together with its state.
				chargeControlTag = CHARGE_CONTROL_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(chargeControlTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(chargeControlIntent);
			getTabHost().addTab(tabSpec);
			// After clearAllTabs and a single addTab, this tab is the only one in the host.
			getTabHost().setCurrentTabByTag(chargeControlTag);
		} else if (checkedId == R.id.main_tab_radiobutton2) {
			// RemoteClimate
			if (null == getLocalActivityManager().getActivity(remoteClimateTag)) {
				remoteClimateTag = REMOTE_CLIMATE_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(remoteClimateTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(remoteClimateIntent);
			getTabHost().addTab(tabSpec);
			getTabHost().setCurrentTabByTag(remoteClimateTag);
		} else if (checkedId == R.id.main_tab_radiobutton3) {
			// ChargingStation
			if (null == getLocalActivityManager().getActivity(chargingStationTag)) {
				chargingStationTag = CHARGING_STATION_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(chargingStationTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(chargingStationIntent);
			getTabHost().addTab(tabSpec);
			getTabHost().setCurrentTabByTag(chargingStationTag);
		} else if (checkedId == R.id.main_tab_radiobutton4) {
			// Espo
			if (null == getLocalActivityManager().getActivity(espoTag)) {
				espoTag = ESPO_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(espoTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(espoIntent);
			getTabHost().addTab(tabSpec);
			getTabHost().setCurrentTabByTag(espoTag);
		} else if (checkedId == R.id.main_tab_radiobutton5) {
			// Setting
			if (null == getLocalActivityManager().getActivity(configTag)) {
				configTag = CONFIG_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(configTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(settingIntent);
			getTabHost().addTab(tabSpec);
			getTabHost().setCurrentTabByTag(configTag);
		} else if (checkedId == R.id.main_tab_radiobutton6) {
			// Others
			if (null == getLocalActivityManager().getActivity(othersTag)) {
				othersTag = OTHERS_TAG_BASE + String.valueOf(System.currentTimeMillis());
			}
			TabSpec tabSpec = getTabHost().newTabSpec(othersTag);
			tabSpec.setIndicator("");
			tabSpec.setContent(othersIntent);
			getTabHost().addTab(tabSpec);
			getTabHost().setCurrentTabByTag(othersTag);
		}

		// ユーザーの画面遷移抑止の解除
		// ハンドラで10ミリ秒後にタブを有効に戻す
		handler.sendEmptyMessageDelayed(0, 10);
	}

	/**
	 * ActivityをDestroyする
	 * 
	 * @param tag
	 *            Activityタグ
	 */
	public void destroyTab(String tag) {
		// Callers pass one of the *_TAG_BASE constants, not the timestamped tag; the constant is
		// mapped to the screen's current tag, and that activity is finished and dropped from the
		// manager. The next onTabSelected for that screen then sees null and creates a new tag and
		// activity. Any other string matches no branch, and tag must not be null.
		AppLog.log("EVPHV_UI", TAG + ".destroyActivity ---------->>>");
		if (tag.equals(CHARGE_CONTROL_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(chargeControlTag, true);
		} else if (tag.equals(REMOTE_CLIMATE_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(remoteClimateTag, true);
		} else if (tag.equals(CHARGING_STATION_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(chargingStationTag, true);
		} else if (tag.equals(ESPO_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(espoTag, true);
		} else if (tag.equals(CONFIG_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(configTag, true);
		} else if (tag.equals(OTHERS_TAG_BASE)) {
			getLocalActivityManager().destroyActivity(othersTag, true);
		}
		System.gc();
		AppLog.log("EVPHV_UI", TAG + ".destroyActivity <<<----------");
	}

	/**
	 * データ保存領域から値を取得する
	 * <P>
	 * データ保存領域から、KeyとTagによって一致するデータを取得する。
	 * </P>
	 * 
	 * @param key
	 *            取り出したいデータのKey
	 * @param tag
	 *            Activity識別用のTag
	 * @return 一致するデータ
	 */
	public Object getStorage(String key, String tag) {
		// Two-level lookup: tag picks the inner map and key picks the value. It returns null when
		// the tag has no map, when the key is absent, or when null was stored. It must run after
		// onCreate has created storage.
		AppLog.log("EVPHV_UI", TAG + ".getStorage ---------->>>");
		Object retObject = null;
		Map map = (Map) storage.get(tag);
		if (null != map) {
			retObject = (Object) map.get(key);
		}
		
		AppLog.log("EVPHV_UI", TAG + ".getStorage <<<----------");
		return retObject;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");
		// Only the key-down half of a back press stops the core service, and only when the
		// resident-service setting is off. The event is then passed on unchanged, so back keeps
		// its normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Service停止
				CoreServiceManager service = CoreServiceManager.getInstance(this);
				if (!service.getSettingManager().getResidentService()) {
					// 停止
					AppLog.log("EVPHV_UI", TAG + ".CoreServiceManager.stopService()." + service.stopService());
				}
			}
		}
		AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
		return super.dispatchKeyEvent(event);
	}

	/**
	 * オーバレイ表示・非表示切り替え
	 * <ul>
	 * <li>true...表示
	 * <li>false...非表示
	 * </ul>
	 */
	public void setOverlayVisible(final boolean visible) {
		// GONE takes the overlay out of the layout instead of only hiding it. The method needs
		// onCreate to have found the overlay.
		AppLog.log("EVPHV_UI", TAG + ".setDisabled " + visible);
		// 表示・非表示切り替え
		final int visbilitiy = visible ? View.VISIBLE : View.GONE;
		overlay.setVisibility(visbilitiy);
	}

	/**
	 * タブの有効・無効切り替え
	 * <P>
	 * Mainクラスにて表示するタブを無効/有効切り替えにする
	 * </P>
	 * 
	 * @param enabled
	 *            true：有効(タッチ可能)、false:無効(タッチ不可能)
	 */
	public void setTabsEnabled(boolean enabled) {
		// ログ出力
		AppLog.log("EVPHV_UI", TAG + ".setEnabledTab()." + enabled);
		// All six buttons are switched, including any hidden by initRadioButtons; their visibility
		// is left unchanged here.
		findViewById(R.id.main_tab_radiobutton1).setEnabled(enabled);
		findViewById(R.id.main_tab_radiobutton2).setEnabled(enabled);
		findViewById(R.id.main_tab_radiobutton3).setEnabled(enabled);
		findViewById(R.id.main_tab_radiobutton4).setEnabled(enabled);
		findViewById(R.id.main_tab_radiobutton5).setEnabled(enabled);
		findViewById(R.id.main_tab_radiobutton6).setEnabled(enabled);
	}

	/**
	 * データ保存領域へデータを保存する
	 * <P>
	 * データ保存領域へデータを保存する。Tagの値で領域を分け、同じKeyの場合はデータを上書きします。
	 * </P>
	 * 
	 * @param key
	 *            キー
	 * @param data
	 *            データ
	 * @param tag
	 *            領域を分けるためのタグ
	 */
	public void setStorage(String key, Object data, String tag) {
		// The inner map for a tag is created on first use, and putting it back into storage each
		// time is harmless when it already exists. Example: after setStorage("a", 1, "X"),
		// getStorage("a", "X") gives 1 and getStorage("a", "Y") gives null. Writing the same key
		// again under "X" overwrites the value.
		AppLog.log("EVPHV_UI", TAG + ".setStorage ---------->>>");
		Map map = (Map) storage.get(tag);
		if (null == map) {
			map = new HashMap();
		}
		map.put(key, data);
		storage.put(tag, map);
		AppLog.log("EVPHV_UI", TAG + ".setStorage <<<----------");
	}

	/**
	 * onCreate()
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature below must come before setContentView, because Android rejects
		// window features requested after content is set.
		AppLog.log("EVPHV_UI", TAG + ".onCreate ---------->>>");

		// タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// layout
		setContentView(R.layout.main);

		// CoreServiceManager
		serviceManager = CoreServiceManager.getInstance(this);

		// K-VのMap
		storage = new HashMap();

		// activity
		chargeControlIntent = new Intent(this, ChargeControl.class);
		remoteClimateIntent = new Intent(this, RemoteClimateTabActivity.class);
		chargingStationIntent = new Intent(this, StationTabActivity.class);
		espoIntent = new Intent(this, EspoTabActivity.class);
		settingIntent = new Intent(this, SettingTabActivity.class);
		// serviceManager and every intent must exist before initTabHost2 reads isSurrender and
		// adds the first tab. initRadioButtons follows it, so the button checked during tab setup
		// does not reach onTabSelected.
		othersIntent = new Intent(this, OthersTabActivity.class);
		// タブ初期化
		initTabHost2();
		// ラジオボタン初期化
		initRadioButtons();

		// ホームキー対応
		IntentFilter filter = new IntentFilter();
		// A home-key press broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, so listening for this action is
		// how the press is noticed.
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeReceiver = new PsuhHomeReceiver();
		registerReceiver(homeReceiver, filter);

		// オーバーレイを取得して、クリック可能に設定する
		overlay = (FrameLayout) findViewById(R.id.overlay);
		// Being clickable with a listener makes the overlay consume each click made on it.
		overlay.setClickable(true);
		overlay.setOnClickListener(new OverlayClickListener(this));

		AppLog.log("EVPHV_UI", TAG + ".**************************************************.");
		AppLog.log("EVPHV_UI", TAG + ".UserId       ." + serviceManager.getUserId());
		// The password and the assertion are printed as fixed asterisks and are never read from
		// the manager.
		AppLog.log("EVPHV_UI", TAG + ".UserPassword ." + "****");
		AppLog.log("EVPHV_UI", TAG + ".SamlAssertion." + "****");
		AppLog.log("EVPHV_UI", TAG + ".Vin          ." + serviceManager.getVehicleInfo().getVin());
		AppLog.log("EVPHV_UI", TAG + ".CarName      ." + serviceManager.getVehicleInfo().getCarName());
		AppLog.log("EVPHV_UI", TAG + ".Nickname     ." + serviceManager.getVehicleInfo().getNickname());
		AppLog.log("EVPHV_UI", TAG + ".HardwareType ." + serviceManager.getVehicleInfo().getHardwareType());
		AppLog.log("EVPHV_UI", TAG + ".VehicleType  ." + serviceManager.getVehicleInfo().getVehicleType());
		AppLog.log("EVPHV_UI", TAG + ".ActivatedFlag." + serviceManager.getVehicleInfo().getActivatedFlag());
		AppLog.log("EVPHV_UI", TAG + ".**************************************************.");

		AppLog.log("EVPHV_UI", TAG + ".onCreate <<<----------");
	}

	/**
	 * onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", TAG + ".onDestroy ---------->>>");
		// The null check skips unregistering when onCreate stopped before the receiver was
		// registered.
		if (null != homeReceiver) {
			unregisterReceiver(homeReceiver);
		}
		AppLog.log("EVPHV_UI", TAG + ".onDestroy <<<----------");
	}
}
