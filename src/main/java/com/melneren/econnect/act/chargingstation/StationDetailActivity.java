/*
 * Shows one charging station's details inside the StationTabActivity host and offers actions on
 * it. onCreate picks a layout by screen width and binds views and click listeners; onResume reads
 * the selected station from the host, fills every label and resets the controls. Actions either
 * start intents (map directions, dialer, viewing a URI) or send the station to G-Memory through
 * SmartGBookLinkManager with this activity as listener. While that update runs, setViewState locks
 * the controls; onUpdateGMemory or onUpdateError unlock them and show a message, and onPause and
 * onResume cancel any pending update.
 */
package com.melneren.econnect.act.chargingstation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.ISmartGBookLinkListener;
import com.melneren.evphv.lib.api.SmartGBookLinkManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Of the listener callbacks, only the G-Memory result callbacks change the screen; the others only
 * log.
 */
public class StationDetailActivity extends Activity implements ICoreServiceListener, ISmartGBookLinkListener{
	private static final String TAG = StationDetailActivity.class.getName();
	
	/**
	 * Set from getParent in onCreate; dialogs, messages and tab switches all go through it.
	 */
	StationTabActivity tabActivity = null;
	/**
	 * Stays null until the first onResume, so every action handler needs onResume to have run.
	 */
	private StationMarker stationInfo = null;

    // Smart G-Book Service 関連
	private CoreServiceManager coreService = null;
	/**
	 * Taken from coreService in onCreate; onPause and onResume call it, so it must be set by then.
	 */
	private SmartGBookLinkManager linkManager = null;

	// UI 部品
	private ImageButton backButton = null;
	private ProgressBar progressBar = null;
	private TextView nicknameText = null;
	private TextView dateText = null;
	private Button destinationButton = null;
	private Button gMapButton = null;

	private ImageView stationImage = null;
	private TextView nameText = null;
	private TextView statusText = null;
	private TextView phoneText = null;
	private TextView urlText = null;
	private TextView addressText = null;
	private TextView hoursText = null;
	private TextView chargerText = null;
	private TextView noticeText = null;
	private TextView feeText = null;
	private TextView extraText = null;

	// < Back 押下
	final void onBackClick(View view) {
		AppLog.log("EVPHV_UI", TAG + ".back_OnClick ---------->>>");
		onBackEvent();
		AppLog.log("EVPHV_UI", TAG + ".back_OnClick <<<----------");
	}

	// G-Memory連携
	final void executeGMemoryLink() {
		AppLog.log("EVPHV_UI", TAG + ".executeGMemoryLink ---------->>>");

		// 文字数制限（名称は５０文字、住所は１００文字）
		String name = stationInfo.getStationName();
		// Values come from these getters as stored: getHours supplies the latitude, getConnector
		// the longitude, getPhone the address and getDistance the phone, matching how onResume and
		// executeGoogleMapLink read them.
		String latitude = stationInfo.getHours();
		String longitude = stationInfo.getConnector();
		String address = stationInfo.getPhone();
		String phone = stationInfo.getDistance();
		
		final int lengNameMax = 50;
		final int lengAddressDemoMax = 100;
		// A 62-character name is cut to its first 50 characters; addresses are capped at 100, and
		// the phone value is sent unchanged.
		name = name.length() > lengNameMax ? name.substring(0, lengNameMax) : name;
		address = address.length() > lengAddressDemoMax ? address.substring(0, lengAddressDemoMax) : address;

		// 緯度・経度の単位を変換する
		try {
			// If either conversion throws, both coordinates become empty, so a half-converted pair
			// is never sent.
			latitude = StationTabActivity.convertDegToDms(latitude);
			longitude = StationTabActivity.convertDegToDms(longitude);
		} catch (NumberFormatException e) {
			latitude = "";
			longitude = "";
		}

		// Only an OK result locks the controls; any other result returns quietly with everything
		// enabled, and an accepted request reports back later through onUpdateGMemory or
		// onUpdateError.
		ResultCode code = linkManager.gMemoryUpdate(name, latitude, longitude, address, phone, StationDetailActivity.this);
		if (code == ResultCode.OK) {
			setViewState(StationListState.UPDATING_SHOW);
		}
		AppLog.log("EVPHV_UI", TAG + ".executeGMemoryLink <<<----------");
	}

	// Google Map連携
	final void executeGoogleMapLink() {
		AppLog.log("EVPHV_UI", TAG + ".executeGoogleMapLink ---------->>>");

		// Intent を発行する  
		String hours = stationInfo.getHours();
		String connector = stationInfo.getConnector();

		try {
			// The two coordinate values fill the destination pair, e.g. 35.1 and 136.9 give
			// "...destination=35.1,136.9".
			String url = String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=%s,%s", hours, connector, hours, connector);
			AppLog.log("EVPHV_UI", TAG + ".--GoogleMapURL." + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			((Main) tabActivity.getParent()).setOverlayVisible(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(tabActivity);
			builder.setMessage(getText(R.string.msg_ghp_no_google_map));
			builder.setPositiveButton(R.string.ghp_alert_ok, new DetailAlertCancelListener(this));
			builder.setCancelable(false);
			builder.show();
		}
		AppLog.log("EVPHV_UI", TAG + ".executeGoogleMapLink <<<----------");
	}

	// Detail/Map 押下
	final void onMapClick(View view) {
		AppLog.log("EVPHV_UI", TAG + ".map_OnClick ---------->>>");
		tabActivity.setLoaded(true);
		// Marks the host as loaded before switching to the map tab.
		tabActivity.setCurrentTab2(StationTabActivity.MAP_TAB, null);
		AppLog.log("EVPHV_UI", TAG + ".map_OnClick <<<----------");
	}

	private void onBackEvent() {
		AppLog.log("EVPHV_UI", TAG + ".onBackEvent ---------->>>");
		// Returns to whichever tab the host reports as selected, not a fixed tab.
		tabActivity.setCurrentTab2(tabActivity.getSelectedTag(), null);
		AppLog.log("EVPHV_UI", TAG + ".onBackEvent <<<----------");
	}
	
	final void onPhoneClick(View view) {
		AppLog.log("EVPHV_UI", TAG + ".phone_OnClick ---------->>>");
		// Uses the same getDistance value shown in phoneText; ACTION_DIAL only opens the dialer,
		// and a missing handler is just logged.
		Uri telUri = Uri.parse("tel:" + stationInfo.getDistance());
		Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.logException("EVPHV_UI", TAG, e);
		}
		AppLog.log("EVPHV_UI", TAG + ".phone_OnClick <<<----------");
	}

	final void onSetDestinationClick(View view) {
		AppLog.log("EVPHV_UI", TAG + ".setDestination_OnClick ---------->>>");

		int resId = 0;
		// Only "DCM" selects a different menu; "CAN-BT" and every other hardware type get the same
		// array.
		if (coreService.getVehicleInfo().getHardwareType().equals("DCM")) {
			resId = R.array.station_menu_dcm;
		} else if (coreService.getVehicleInfo().getHardwareType().equals("CAN-BT")) {
			resId = R.array.station_menu_exstd_2ws;
		} else {
			resId = R.array.station_menu_exstd_2ws;
		}
		((Main) tabActivity.getParent()).setOverlayVisible(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(tabActivity);
		builder.setItems(resId, new DetailDialogListener(this));
		builder.setNegativeButton(R.string.ghp_alert_cancel, new DetailDialogCancelListener(this));
		builder.setCancelable(false);
		builder.show();
		AppLog.log("EVPHV_UI", TAG + ".setDestination_OnClick <<<----------");
	}

	final void onUrlClick(View view) {
		AppLog.log("EVPHV_UI", TAG + ".url_OnClick ---------->>>");
		// The URI string is the getLongitude value, the same text shown in urlText.
		Uri uri = Uri.parse(stationInfo.getLongitude());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.logException("EVPHV_UI", TAG, e);
		}
		AppLog.log("EVPHV_UI", TAG + ".url_OnClick <<<----------");
	}

	// バックキー押下の処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");
		// Only the back key's down event is handled; returning true keeps it from super, and the
		// exit log below is skipped on this path.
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
		// Both layouts must contain every id looked up below, or findViewById returns null and the
		// later setters fail.
		if (EvUtils.isWidthAtLeast360Dp(metrics)) {
			AppLog.log("EVPHV_UI", TAG + ".--Width.360dp");
			setContentView(R.layout.charging_station_detail_ws);
		} else {
			AppLog.log("EVPHV_UI", TAG + ".--Width.320dp");
			setContentView(R.layout.charging_station_detail_ss);
		}

		// This activity must run inside a StationTabActivity; any other parent makes the cast
		// throw.
		tabActivity = (StationTabActivity) getParent();
		
		coreService = CoreServiceManager.getInstance(this);
		linkManager = coreService.getSmartGBookLinkManager();
		
		backButton = (ImageButton) findViewById(R.id.back_button);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		nicknameText = (TextView) findViewById(R.id.nickname);
		dateText = (TextView) findViewById(R.id.update_date);
		destinationButton = (Button) findViewById(R.id.station_button_destination);
		gMapButton = (Button) findViewById(R.id.station_button_gmap);
		stationImage = (ImageView) findViewById(R.id.img_map_marker);
		nameText = (TextView) findViewById(R.id.station_name);
		statusText = (TextView) findViewById(R.id.lbl_station_status);
		phoneText = (TextView) findViewById(R.id.lbl_station_phone);
		urlText = (TextView) findViewById(R.id.lbl_station_url);
		addressText = (TextView) findViewById(R.id.lbl_station_address);
		hoursText = (TextView) findViewById(R.id.lbl_station_hours);
		chargerText = (TextView) findViewById(R.id.lbl_station_charger);
		noticeText = (TextView) findViewById(R.id.lbl_station_notice);
		feeText = (TextView) findViewById(R.id.lbl_station_fee);
		extraText = (TextView) findViewById(R.id.lbl_station_extra);
		
		phoneText.setClickable(true);
		urlText.setClickable(true);
		
		// ボタンのリスナーを定義する
		backButton.setOnClickListener(new DetailClickListenerOne(this));
		gMapButton.setOnClickListener(new DetailClickListenerTwo(this));
		phoneText.setOnClickListener(new DetailClickListenerThree(this));
		urlText.setOnClickListener(new DetailClickListenerFour(this));
		destinationButton.setOnClickListener(new DetailClickListenerFive(this));
		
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
		
		AppLog.log("EVPHV_UI", TAG + ".onPause ---------->>>");
		
		// Cancelling and resetting here keeps a screen left mid-update from staying locked when it
		// returns.
		linkManager.cancelUpdate();
		setViewState(StationListState.INITIAL);
		
		AppLog.log("EVPHV_UI", TAG + ".onPause <<<----------");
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

		// Same reset as onPause, done before the station is reloaded.
		linkManager.cancelUpdate();
		setViewState(StationListState.INITIAL);
		
		// The station is re-read on each resume, so actions use whatever the host had selected at
		// the last resume.
		stationInfo = tabActivity.getSelectedStation();
		final List<StationInfo> ports = stationInfo.getPorts();
		final List<StationParam> chargers = stationInfo.getSlots();
		final Calendar updated = tabActivity.getUpdateTime();

		nicknameText.setText(coreService.getVehicleInfo().getNickname());
		if (updated == null) {
			dateText.setText("");
		} else {
			dateText.setText(EvUtils.formatUpdateTimestamp(updated.getTime()));
		}
		
		int resId = 0;
		// If no drawable has that name, getIdentifier returns 0 and getDrawable throws.
		resId = getResources().getIdentifier(stationInfo.getMarkerIcon(), "drawable", getPackageName());
		stationImage.setImageDrawable(getResources().getDrawable(resId));
		
		nameText.setText(stationInfo.getStationName());

		// チャージャーの状態を計算
		int chargerCount = 0;
		int chargerType1 = 0;
		int chargerType2 = 0;
		int statusType1 = 0;
		int chargerType3 = 0;
		int statusType2 = 0;
		int statusType3 = 0;
		// Every port adds to chargerCount; names "1", "2" and "3" pick a category, and "ON" adds
		// to that category's status tally. Example: names 1, 1, 3 with only the first "ON" give
		// count 3, type1 2, status1 1, type3 1, status3 0.
		for (int idx = 0; idx < ports.size(); idx++) {
			StationInfo station = ports.get(idx);
			chargerCount++;
			if (station.getName().equals("1")) {
				chargerType1++;
				if (station.getAddress().equals("ON")) {
					statusType1++;
				}
			} else if (station.getName().equals("2")) {
				chargerType2++;
				if (station.getAddress().equals("ON")) {
					statusType2++;
				}
			} else if (station.getName().equals("3")) {
				chargerType3++;
				if (station.getAddress().equals("ON")) {
					statusType3++;
				}
			}
		}

		// Status のリソース取得
		String statusType1Name = getText(R.string.lbl_station_status_type1).toString();
		String statusType2Name = getText(R.string.lbl_station_status_type2).toString();
		String statusType3Name = getText(R.string.lbl_station_status_type3).toString();
    	String statusCharging1 = getText(R.string.lbl_station_status_charging1).toString();
    	String statusCharging2 = getText(R.string.lbl_station_status_charging2).toString();
		// Spaces are added only around non-empty labels, so with both labels empty a count reads
		// "( 1 )" without extra gaps.
		if (statusCharging1.length() != 0) {
			statusCharging1 += " ";
		}
		if (statusCharging2.length() != 0) {
			statusCharging2 = " " + statusCharging2;
		}
		String status = "";
		String statusCount1 = getText(R.string.lbl_station_status_count1).toString();
		// The total-count line appears only when no port has category 1 to 3; an empty port list
		// yields the label followed by "0".
		if (chargerType1 == 0 && chargerType2 == 0 && chargerType3 == 0) {
			status = status + statusCount1 + String.valueOf(chargerCount);
		}
		if (chargerType1 > 0) {
			// A newline is inserted only when status already has text. Continuing the example:
			// type1 label + " 2 ( " + labels around "1" + " )", then a newline and the type3 line
			// with "1" and "0".
			status = status + (status.length() == 0 ? "" : "\n") + statusType1Name + " " + String.valueOf(chargerType1);
			status = status + " ( " + statusCharging1 + String.valueOf(statusType1) + statusCharging2 + " )";
		}
		if (chargerType2 > 0) {
			status = status + (status.length() == 0 ? "" : "\n") + statusType2Name + " " + String.valueOf(chargerType2);
			status = status + " ( " + statusCharging1 + String.valueOf(statusType2) + statusCharging2 + " )";
		}
		if (chargerType3 > 0) {
			status = status + (status.length() == 0 ? "" : "\n") + statusType3Name + " " + String.valueOf(chargerType3);
			status = status + " ( " + statusCharging1 + String.valueOf(statusType3) + statusCharging2 + " )";
		}
		
		statusText.setText(status);
		// Same getter-to-field mapping as executeGMemoryLink: getDistance is the phone,
		// getLongitude the URL, getPhone the address.
		phoneText.setText(stationInfo.getDistance());
		urlText.setText(stationInfo.getLongitude());
		addressText.setText(stationInfo.getPhone());
		hoursText.setText(stationInfo.getStationId());
		// Hidden when empty so no blank row is left; the charger, fee and extra labels follow the
		// same rule.
		if (hoursText.getText().length() > 0) {
			hoursText.setVisibility(View.VISIBLE);
		} else {
			hoursText.setVisibility(View.GONE);
		}
		
		String charger = "";
		// Each non-empty key and value goes on its own line; slots ("A","") and ("B","C") give
		// "A\nB\nC".
		for (int idx = 0; idx < chargers.size(); idx++) {
			StationParam param = chargers.get(idx);
			if (0 < param.getKey().length()) {
				String newline = charger.length() > 0 ? "\n" : "";
				charger = charger + newline + param.getKey();
			}
			if (0 < param.getValue().length()) {
				String newline = charger.length() > 0 ? "\n" : "";
				charger = charger + newline + param.getValue();
			}
		}
		chargerText.setText(charger);
		if (chargerText.getText().length() > 0) {
			chargerText.setVisibility(View.VISIBLE);
		} else {
			chargerText.setVisibility(View.GONE);
		}
		
		// The leading newline means the label is never empty, so visibility is judged on the raw
		// availability text instead.
		noticeText.setText("\n" + stationInfo.getAvailability());
		if (stationInfo.getAvailability().length() > 0) {
			noticeText.setVisibility(View.VISIBLE);
		} else {
			noticeText.setVisibility(View.GONE);
		}
		
		feeText.setText(stationInfo.getLatitude());
		if (feeText.getText().length() > 0) {
			feeText.setVisibility(View.VISIBLE);
		} else {
			feeText.setVisibility(View.GONE);
		}
		
		extraText.setText(stationInfo.getStatus());
		if (extraText.getText().length() > 0) {
			extraText.setVisibility(View.VISIBLE);
		} else {
			extraText.setVisibility(View.GONE);
		}
		AppLog.log("EVPHV_UI", TAG + ".onResume <<<----------");
	}

	// ICoreServiceListener の実装
	@Override
	public void onServiceConnected() {
		AppLog.log("EVPHV_UI", TAG + ".onServiceConnected ----------");
	}

	@Override
	public void onServiceDisconnected() {
		AppLog.log("EVPHV_UI", TAG + ".onServiceDisconnected ----------");
	}

	// ISmartGBookLinkListener の実装
	@Override
	public void onUpdate(String previousLink, int eventId, String eventName, SmartGBookLinkManager manager) {
		AppLog.log("EVPHV_UI", TAG + ".onUpdate ----------");
	}

	@Override
	public void onUpdateError(ResultCode resultCode, String errorType, String errorReason, SmartGBookLinkManager manager) {
		AppLog.log("EVPHV_UI", TAG + ".onUpdateError ---------->>>");

		setViewState(StationListState.UPDATING_HIDE);
		// The memory-full message needs both GDC_RESULT_ERROR and errorType "102001"; any other
		// combination gets the general G-Memory error.
		if (resultCode == ResultCode.GDC_RESULT_ERROR && errorType.equals("102001")) {
			showErrorMessage(R.string.dlg_error_gdc_memory_full);
		} else {
			showErrorMessage(R.string.dlg_error_gdc_memory);
		}
		AppLog.log("EVPHV_UI", TAG + ".onUpdateError <<<----------");
	}

	@Override
	public void onUpdateGMemory(SmartGBookLinkManager manager) {
		AppLog.log("EVPHV_UI", TAG + ".onUpdateGMemory ---------->>>");
		// Controls are unlocked before the success message is shown through tabActivity.
		setViewState(StationListState.UPDATING_HIDE);
		showSuccessMessage(R.string.msg_ghp_gmemory);
		AppLog.log("EVPHV_UI", TAG + ".onUpdateGMemory <<<----------");
	}

	// Widget の状態を設定する
	private void setViewState(StationListState state) {
		AppLog.log("EVPHV_UI", TAG + ".setViewState ---------->>>");
		// INITIAL and UPDATING_HIDE enable everything; UPDATING_SHOW disables the back button,
		// both action buttons and the phone and URL clicks, and shows a spinning progress bar.
		switch (state) {
		case INITIAL:
		case UPDATING_HIDE:
			backButton.setEnabled(true);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setIndeterminate(false);
			destinationButton.setEnabled(true);
			gMapButton.setEnabled(true);
			phoneText.setClickable(true);
			urlText.setClickable(true);
			break;
		case UPDATING_SHOW:
			backButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			destinationButton.setEnabled(false);
			gMapButton.setEnabled(false);
			phoneText.setClickable(false);
			urlText.setClickable(false);
			break;
		}
		AppLog.log("EVPHV_UI", TAG + ".setViewState <<<----------");
	}
	
    // エラーメッセージを表示する
	private void showErrorMessage(int resourceId) {
		// Both message helpers use tabActivity as the context, not this activity.
		EvUtils.showMessageResource(tabActivity, resourceId);
	}
	
    // 正常メッセージを表示する
	private void showSuccessMessage(int resourceId) {
		EvUtils.showEvenButtonMessageResource(tabActivity, resourceId);
	}

}
