/*
 * Drives a charge-status screen. It asks a core service for the latest vehicle record over
 * Bluetooth or HTTP, keeps that record in latestRecord, and redraws from it the battery image, a
 * five-percent gauge mask, a range text and a timer or remaining-time line, plus a video while
 * charging or while a request is in flight. Lifecycle calls set the order of work: onCreate picks
 * a layout and loads the SOC table from assets, onResume redraws from the cache and binds the
 * service, and onServiceConnected starts a request. The update and error callbacks then hand their
 * result to applyRecordDelayed, which posts a short-delayed screen update on handler. The single
 * pendingRunnable field holds whichever delayed task was posted last, and the callbacks remove it
 * before posting another. Dialogs for charge start, the fallback request, location permission and
 * the completion alert raise an overlay on the parent Main activity, and separate listener objects
 * handle their buttons.
 */
package com.melneren.econnect.act.chargecontrol;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melneren.econnect.R;
import com.melneren.econnect.act.ImageIntegrationView;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.CommonUtil;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.NoMuteVideoView;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.lib.api.ILatestDataListener;
import com.melneren.evphv.lib.api.IRemoteDataListener;
import com.melneren.evphv.lib.api.LatestDataManager;
import com.melneren.evphv.lib.api.RemoteDataManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChargeControl extends Activity implements ICoreServiceListener, ILatestDataListener, IRemoteDataListener,
        Animation.AnimationListener {

    /**
     * Preference key for whether the fallback-request dialog may still be shown. It is
     * package-visible, so other classes in this package can read or write the same flag.
     */
    static String TSC_POPUP_FLAG_KEY = "_TSC_POPUP_FLG_";
    /**
     * Preference key for the background-location dialog. checkBackgroundLocation stores false
     * under it right after showing the dialog, so the dialog appears at most once for the stored
     * preferences.
     */
    private static String BACKGROUND_LOCATION_FLAG_KEY = "_BACKGROUND_LOCATION_POPUP_FLG_";
    /**
     * Assigned in onCreate. The methods that use it dereference it without a null check, so none
     * of them may run before onCreate.
     */
    private CoreServiceManager coreService = null;
    /**
     * Non-null only while a latest-data request may be outstanding. requestLatestData assigns it;
     * onUpdate, the latest-data error path and a refused request set it back to null. onPause and
     * onResume use it to decide whether there is anything to cancel.
     */
    private LatestDataManager latestDataManager = null;
    /**
     * Fetched once in onCreate. It serves the charge-state check on reload and is cancelled on
     * pause and resume.
     */
    RemoteDataManager remoteDataManager = null;
    /**
     * Main-thread handler for the short screen-refresh tasks. removeCallbacks on it only cancels
     * the task currently held in pendingRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Each schedule method overwrites this field, so an earlier task that is still queued can no
     * longer be removed through it.
     */
    private Runnable pendingRunnable = null;
    /**
     * Recreated for each request or charging video, and the old one is removed from the alarm
     * layout before the new one is added. onPause removes it and sets it to null.
     */
    private NoMuteVideoView videoView = null;
    private ImageIntegrationView integrationView = null;
    /**
     * onCreate sets this to the android.resource scheme plus the package name, so appending a raw
     * resource id gives a playable resource URI.
     */
    private String videoPathPrefix = "";
    /**
     * The record behind every redraw. updateScreen2 stores a non-null argument here and falls back
     * to this value when given null. It is cleared when the record fails the SOC check.
     */
    LatestDataRecord latestRecord = null;
    /**
     * True from a Bluetooth request until its result arrives. An error while it is true switches
     * to the HTTP fallback instead of showing a server error. While it is set, the update time is
     * also greyed and a requesting note is appended.
     */
    private boolean btRequestPending = false;
    /**
     * Once this holds a dialog, showTscPopup returns before building another.
     */
    AlertDialog tscDialog = null;
    /**
     * Once this holds a dialog, checkBackgroundLocation returns at once.
     */
    AlertDialog locationDialog = null;
    /**
     * Set to INITIAL_VIEW in onResume and to RELOADBTN by the reload button. The remote error
     * callback uses it to pick the timeout message.
     */
    private ChargeControlViewMode screenMode = null;
    /**
     * Read by showCharging and showStatusText. updateScreen2 clears it at the end of each update,
     * and the remote error path clears it too.
     */
    boolean reservationPending = false;
    /**
     * A separate handler for the 18-second reload task, so removing pendingRunnable from handler
     * never cancels that task.
     */
    Handler delayHandler = new Handler();

    /**
     * Filled by loadSocTable in XML order, and findSocRange returns the first entry whose bounds
     * hold the SOC. If parsing fails partway, the list keeps the entries added before the failure.
     */
    private List<SocRange> socRanges = null;

    /**
     * Puts the screen into the no-data state, used when there is no record or its SOC fails
     * isSocValid.
     */
    private void resetDisplay() {
        // For vehicle type "0" an SOC of "0" gives level 0, which hides the battery image. For
        // type "1" the level comes from the SOC table instead.
        showPlugInInfoDisplayValue("0", "");

        TextView updateTimeText = (TextView) findViewById(R.id.ChargeControl_tv_updated_time_value);
        updateTimeText.setText("");

        // EZインジケータを非表示
        ImageView imageHybrid = (ImageView) findViewById(R.id.ChargeControl_iv_EZ);
        imageHybrid.setVisibility(View.INVISIBLE);

        // 充電完了時の注意喚起コメントを非表示
        TextView completedCaution = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution);
        completedCaution.setVisibility(View.GONE);

        // Selecting the "none" id hides every other status view and shows only the no-status text.
        showStatusText(R.id.ChargeControl_tv_status_none, null);

        TextView availableDistance = (TextView) findViewById(R.id.ChargeControl_tv_available_distance);
        availableDistance.setVisibility(View.GONE);

        TextView dummyAvailable = (TextView) findViewById(R.id.ChargeControl_tv_dummy_available_distance);
        dummyAvailable.setVisibility(View.VISIBLE);

        TextView evRangeKmUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_km_unit);
        evRangeKmUnit.setVisibility(View.GONE);

        TextView evRangeMileUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_mile_unit);
        evRangeMileUnit.setVisibility(View.GONE);

        // Hides all status texts and buttons. For DCM hardware the charge-start button is shown
        // again below, so this call must come before that block.
        showVisibleView(0);

        if (coreService.getVehicleInfo().getHardwareType().equals("DCM")) {
            Button chargeStart = (Button) findViewById(R.id.ChargeControl_bn_charge_start);
            chargeStart.setVisibility(View.VISIBLE);
            chargeStart.setEnabled(true);
        }
    }

    /**
     * 要求中の動画を表示します。
     * @param isStartCharge 充電開始要求の場合true
     */
    final void showRequestVideo(boolean isStartCharge) {
        // インジケータ開始
        ProgressBar progress = findViewById(R.id.ChargeControl_pb_indicator);
        // The indeterminate spinner takes the place of the reload button while the request runs.
        // updateScreen2 reverses this only when it finds the spinner visible.
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);

        // 再読込ボタンを非表示
        ImageButton reload = (ImageButton) findViewById(R.id.ChargeControl_bn_reload);
        reload.setVisibility(View.GONE);

        // SOCゲージを非表示
        integrationView.clearImages();

        FrameLayout battGauge = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_gauge);
        battGauge.setVisibility(View.INVISIBLE);

        // 充電完了時の注意喚起コメントを非表示
        TextView completedCaution = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution);
        completedCaution.setVisibility(View.GONE);

        // 要求中アニメーションの設定
        if (videoView != null) {
            // The old view is detached before the new one is added, so at most one video view sits
            // in the alarm layout at a time.
            videoView.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.ChargeControl_rl_alarm)).removeView(videoView);
            System.gc();
        }
        RelativeLayout su = (RelativeLayout) findViewById(R.id.ChargeControl_rl_alarm);

        videoView = new NoMuteVideoView(this);
        su.addView(videoView);

        // VideoViewのレイアウトを再設定
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        // The view was added without explicit params, so RelativeLayout supplied its own
        // LayoutParams type, which makes the cast above valid. These rules stretch the view
        // between the parent's left and right edges.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        videoView
                .setOnPreparedListener(new ChargeSoundPreparedListener(this));
        // The raw resource id appended to the prefix forms the URI. scheduleDelayedRefresh then
        // queues DisplayFadeRunnable one second later.
        videoView.setVideoPath(videoPathPrefix + CommonUtil.getResourceId(this, "batt_request_and", "raw"));
        videoView.start();
        videoView.setVisibility(View.VISIBLE);
        // ディレイ処理
        scheduleDelayedRefresh();

        // A start-charge request shows the requesting text. A data refresh keeps the current
        // status texts and only disables the charge-start button, which stays disabled until
        // showVisibleView or resetDisplay enables it again.
        if (isStartCharge) {
            showVisibleView(R.id.ChargeControl_tv_request);
        } else {
            Button chargeStart = (Button) findViewById(R.id.ChargeControl_bn_charge_start);
            chargeStart.setEnabled(false);
        }
    }

    /**
     * ステータスメッセージの表示・非表示の切り替えを行います。
     * @param viewId 表示するメッセージのリソースID
     */
    private void showStatusText(int viewId, String timeString) {
        // All status views are hidden first, so at most one status line shows after each call.
        // timeString is used only for the remaining-time id and the two estimated-time ids; the
        // other ids ignore it.
        TextView startEstimated = (TextView) findViewById(R.id.ChargeControl_tv_status_start_estimated_time);
        startEstimated.setVisibility(View.GONE);
        TextView endEstimated = (TextView) findViewById(R.id.ChargeControl_tv_status_end_estimated_time);
        endEstimated.setVisibility(View.GONE);
        TextView startTime = (TextView) findViewById(R.id.ChargeControl_tv_status_start_time);
        startTime.setVisibility(View.GONE);
        TextView none = (TextView) findViewById(R.id.ChargeControl_tv_status_none);
        none.setVisibility(View.GONE);
        TextView timeValue = (TextView) findViewById(R.id.ChargeControl_tv_status_time_value);
        timeValue.setVisibility(View.GONE);

        if (viewId == R.id.ChargeControl_tv_time_remaining_charge) {
            TextView remainPrefix = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge_prefix);
            remainPrefix.setVisibility(View.VISIBLE);
            TextView remainTime = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge);
            remainTime.setText(timeString);
            remainTime.setVisibility(View.VISIBLE);
            // While a reservation is pending, this call does not show the hour suffix, and the
            // suffix keeps whatever visibility an earlier call left.
            if (!reservationPending) {
                TextView remainUnit = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge_suffix);
                remainUnit.setText(R.string.ChargeControl_hour_label);
                remainUnit.setVisibility(View.VISIBLE);
            }
        } else {
            TextView remainPrefix = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge_prefix);
            remainPrefix.setVisibility(View.GONE);
            TextView remainTime = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge);
            remainTime.setVisibility(View.GONE);
            TextView remainUnit = (TextView) findViewById(R.id.ChargeControl_tv_time_remaining_charge_suffix);
            remainUnit.setVisibility(View.GONE);

            // Only the two estimated-time ids reach the time value below. The start-time label and
            // the "none" text return without it, and any other id, 0 included, leaves every status
            // view hidden.
            if (viewId == R.id.ChargeControl_tv_status_start_estimated_time) {
                startEstimated.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.ChargeControl_tv_status_end_estimated_time) {
                endEstimated.setVisibility(View.VISIBLE);
            } else {
                if (viewId == R.id.ChargeControl_tv_status_start_time) {
                    startTime.setVisibility(View.VISIBLE);
                    return;
                }
                if (viewId == R.id.ChargeControl_tv_status_none) {
                    // ステータスなし（予約なしの時のみ通過する）
                    none.setVisibility(View.VISIBLE);
                }
                return;
            }
            // 予定時刻を表示
            timeValue.setText(timeString);
            timeValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 最新Data情報から、開始・終了予定時刻を計算、表示する。
     */
    private void updateTimerText(LatestDataRecord d) {
        // Timer status "0011" gives an estimated start time and "1011" an estimated end time. Any
        // other non-empty status gives the plain start-time label with an empty string, and a null
        // or empty status gives the "none" text.
        String timerText = "";
        int id = 0;
        if (d.getChargeInfoTimerSettingStatus() != null
                && !d.getChargeInfoTimerSettingStatus().equals("")) {
            if (d.getChargeInfoTimerSettingStatus().equals("0011")) {
                timerText = formatChargeTime(
                        d.getChargeInfoDateTime(),
                        d.getChargeInfoTimeToStart(), "");
                id = R.id.ChargeControl_tv_status_start_estimated_time;
            } else if (d.getChargeInfoTimerSettingStatus().equals("1011")) {
                String anticipatedTime = "";
                // Completion minutes are added only when the AC power status is "01". Otherwise
                // formatChargeTime gets an empty string and rounds to the nearest ten minutes
                // instead of truncating.
                if (d.getChargeInfoACPowerSupplyStatus().equals("01")) {
                    anticipatedTime = d
                            .getChargeInfoAnticipatedTimeToComplete();
                }
                timerText = formatChargeTime(
                        d.getChargeInfoDateTime(),
                        d.getChargeInfoTimeToStart(), anticipatedTime);

                id = R.id.ChargeControl_tv_status_end_estimated_time;
            } else {
                id = R.id.ChargeControl_tv_status_start_time;
            }
        } else {
            // Timer予約設定をしていない場合
            timerText = null;
        }

        if (timerText == null) {
            showStatusText(R.id.ChargeControl_tv_status_none, timerText);
        } else {
            showStatusText(id, timerText);
        }
    }

    /**
     * 充電ゲージの表示を行います。
     * @param soc              表示するSOC残量
     * @param plugInInfo       プラグイン情報
     */
    private void drawBatteryGauge(String soc, String plugInInfo) {
        int level = calcBatteryLevel(soc, plugInInfo);

        // calcBatteryLevel can return values outside 0..100, for example a negative SOC on vehicle
        // type "0", so the level is clamped first.
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }

        // SOCが100でないとき、表示処理を行う。
        if (level != 100) {
            // Adds one mask image per five percent from the current level up to 100. For example,
            // level 35 adds masks 35, 40 and so on up to 95, thirteen in all. At level 100 nothing
            // is drawn, and the gauge stays hidden from the clear done by the caller.
            List<String> idList = new ArrayList<>();
            int levelLim = 100;
            int batteryLevelSt = level;
            // 充電ゲージ画像をfor文で繰り返し設定する
            for (int i1 = batteryLevelSt; i1 < levelLim; i1 += 5) {
                String imgID = "sb_batt_musk_" + i1 + "_75";
                idList.add(imgID);
            }
            FrameLayout ly = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_mask);
            integrationView.drawImages(idList, ly);

            FrameLayout battGauge = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_gauge);
            battGauge.setVisibility(View.VISIBLE);
        }
        AppLog.debug("EVPHV_UI", "ChargeControl: battery=" + level);
    }

    private void showPlugInInfoDialog(String plugInInfo) {
        int plugInInfoMsgId = 0;
        // Null or empty codes return without a dialog, and "0000" gets no dialog either. Each
        // listed code maps to its own message, and any other code gets the generic
        // take-action-later message.
        if (EvUtils.isNullOrEmpty(plugInInfo)) {
            // 初期値の場合はすぐにreturn;
            AppLog.debug("EVPHV_UI", "ChargeControl: plugInInformationDisplayData is empty.");
            return;
        } else if (plugInInfo.equals("0000")) {
            // 何もしない
        } else if (plugInInfo.equals("0011")) {
            plugInInfoMsgId = R.string.ChargeControl_plug_in_waiting_time;
        } else if (plugInInfo.equals("0100")) {
            plugInInfoMsgId = R.string.ChargeControl_charging_servicing;
        } else if (plugInInfo.equals("0101")) {
            plugInInfoMsgId = R.string.ChargeControl_standby_charge_servicing;
        } else if (plugInInfo.equals("0110")) {
            plugInInfoMsgId = R.string.ChargeControl_charge_lid_open;
        } else if (plugInInfo.equals("0111")) {
            plugInInfoMsgId = R.string.ChargeControl_plug_disconnect;
        } else if (plugInInfo.equals("1000")) {
            plugInInfoMsgId = R.string.ChargeControl_power_mode_on;
        } else if (plugInInfo.equals("1001")) {
            plugInInfoMsgId = R.string.ChargeControl_charge_no_start;
        } else if (plugInInfo.equals("1110")) {
            plugInInfoMsgId = R.string.ChargeControl_charge_plug_disconect;
        } else {
            plugInInfoMsgId = R.string.ChargeControl_take_action_later;
        }

        // errorの場合のみダイアログポップアップ
        if (!plugInInfo.equals("0000")) {
            EvUtils.showMessageResource(this,
                    plugInInfoMsgId);
        }
    }

    final void refreshScreen(LatestDataRecord rec) {
        // Entry point for redraws that may raise the plug-in dialog. Passing null redraws from
        // latestRecord.
        updateScreen2(rec, true);
    }

    /**
     * statePopup decides whether a stopped state may raise the plug-in dialog. onResume passes
     * false, so its redraw from the cache shows no popup.
     */
    private void updateScreen2(LatestDataRecord rec, boolean statePopup) {
        AppLog.debug("EVPHV_UI", "ChargeControl.updateScreen() start.");
        // A null argument means use the cache. Until a record has arrived both are null, and the
        // screen resets.
        if (rec == null) {
            AppLog.debug("EVPHV_UI", "ChargeControl: DataStorage.getLatestData()");
            rec = latestRecord;
        } else {
            latestRecord = rec;
        }

        FrameLayout battery = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt);
        battery.setVisibility(View.VISIBLE);

        ImageButton reload = (ImageButton) findViewById(R.id.ChargeControl_bn_reload);
        reload.setEnabled(true);

        // SOCを非表示とする
        integrationView.clearImages();
        FrameLayout battGauge = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_gauge);
        battGauge.setVisibility(View.INVISIBLE);
        // 充電完了時の注意喚起コメントを非表示
        TextView completedCaution = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution);
        completedCaution.setVisibility(View.GONE);
        // EZインジケータを非表示
        ImageView imageHybrid = (ImageView) findViewById(R.id.ChargeControl_iv_EZ);
        imageHybrid.setVisibility(View.INVISIBLE);

        LatestDataRecord r = rec;
        if (r == null) {
            AppLog.debug("EVPHV_UI", "ChargeControl: LatestDataRecord is null.");
            resetDisplay();
        } else {
            // A record that fails isSocValid also clears the cache, so later redraws with a null
            // argument reset the screen instead of reusing it.
            if (!isSocValid(r)) {
                AppLog.debug("EVPHV_UI", "ChargeControl: SOCforDisplay is invalid.");
                resetDisplay();
                latestRecord = null;
            } else {
                r.dump("EVPHV_UI");

                // 更新時刻
                TextView timeText = (TextView) findViewById(R.id.ChargeControl_tv_updated_time_value);

                // 通常時は黒色、BT要求中の場合は灰色
                int timeColor = this.getResources().getColor(R.color.Common_text_color);

                String timeStr;
                // A conversion failure leaves an empty time instead of aborting the redraw.
                try {
                    timeStr = EvUtils.formatUtcToLocalUpdateTime(r.getChargeInfoDateTime());
                } catch (Exception e) {
                    AppLog.exception("EVPHV_UI", ": updateScreen() Date Conversion Error.", e);
                    timeStr = "";
                }

                // BT要求中の場合
                if (btRequestPending) {
                    timeColor = this.getResources().getColor(R.color.LightGray);
                    timeStr += " " + this.getString(R.string.Common_remote_requesting_message);
                }

                timeText.setTextColor(timeColor);
                timeText.setText(timeStr);

                // 航続可能距離の表示
                TextView availableDistance = (TextView) findViewById(R.id.ChargeControl_tv_available_distance);
                availableDistance.setText(formatEvRange(r));
                availableDistance.setVisibility(View.VISIBLE);

                TextView dummyAvailable = (TextView) findViewById(R.id.ChargeControl_tv_dummy_available_distance);
                dummyAvailable.setVisibility(View.GONE);

                // 1．走行可能距離の表示を判断
                if (r.getChargeInfoPlugInEVRangeUnit() != null
                        && r.getChargeInfoPlugInEVRangeUnit().equals("Mile")) {
                    TextView mileUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_mile_unit);
                    mileUnit.setVisibility(View.VISIBLE);

                    TextView kmUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_km_unit);
                    kmUnit.setVisibility(View.GONE);

                } else if (r.getChargeInfoPlugInEVRangeUnit() != null
                        && r.getChargeInfoPlugInEVRangeUnit().equals("Km")) {
                    TextView mileUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_mile_unit);
                    mileUnit.setVisibility(View.GONE);

                    TextView kmUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_km_unit);
                    kmUnit.setVisibility(View.VISIBLE);
                } else {
                    availableDistance.setVisibility(View.GONE);

                    dummyAvailable.setVisibility(View.VISIBLE);

                    TextView mileUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_mile_unit);
                    mileUnit.setVisibility(View.GONE);

                    TextView kmUnit = (TextView) findViewById(R.id.ChargeControl_tv_available_distance_km_unit);
                    kmUnit.setVisibility(View.GONE);
                }

                // 2．LONG_LIFE_MODEの場合、EZインジケータを表示する
                if (coreService.getVehicleInfo().getVehicleType().equals("1")) {
                    // EZインジケーターを表示するか否かを判断
                    if (r.getChargeInfoLongLifeMode() != null
                            && r.getChargeInfoLongLifeMode().equals("01")) {
                        ImageView imageEZ = (ImageView) findViewById(R.id.ChargeControl_iv_EZ);
                        imageEZ.setVisibility(View.VISIBLE);
                    }
                }
                AppLog.debug("EVPHV_UI", "ChargeControl: record.getChargeInfoPlugInInformationDisplayData()" + "=" + r.getChargeInfoPlugInInformationDisplayData());

                // プラグイン情報を補正する
                normalizePlugInStatus(r);

                // "0001" leads to the completed display and "0010" to the charging display. Every
                // other code, "0000" included, leads to the stopped display, which is the only one
                // that may raise the plug-in dialog.
                if (r.getChargeInfoPlugInInformationDisplayData() != null
                        && r.getChargeInfoPlugInInformationDisplayData().equals("0001")) {
                    // 充電完了時の表示
                    AppLog.debug("EVPHV_UI", "ChargeControl: charge completed.");
                    showChargeCompleted(r);
                } else if (r.getChargeInfoPlugInInformationDisplayData() != null
                        && r.getChargeInfoPlugInInformationDisplayData().equals("0010")) {
                    // 充電中の表示
                    AppLog.debug("EVPHV_UI", "ChargeControl: charging.");
                    showCharging(r);
                } else {
                    // 充電停止時の表示
                    AppLog.debug("EVPHV_UI", "ChargeControl: charge stop.");
                    showChargeStopped(r);

                    if (statePopup) {
                        showPlugInInfoDialog((r.getChargeInfoPlugInInformationDisplayData()));
                    }
                }
            }
        }

        // 充電予約待ち状態解除
        reservationPending = false;

        // インジケータ停止
        ProgressBar progress = findViewById(R.id.ChargeControl_pb_indicator);
        // A visible spinner means a request was in flight. Hiding it brings back the reload button
        // that showRequestVideo hid.
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
            // 再読込ボタンを表示
            ImageButton recharge = (ImageButton) findViewById(R.id.ChargeControl_bn_reload);
            recharge.setVisibility(View.VISIBLE);
        }
        AppLog.debug("EVPHV_UI", "ChargeControl.updateScreen() end.");
    }

    /**
     * An SOC parse failure or a negative SOC counts as 0, and a range parse failure leaves the
     * range at 0. Only contract labels "_PHV_" and "_EV_" can give true, and both apply the same
     * test. Any SOC other than 60 is valid. At exactly 60, validity needs a range of at least 6.7
     * in Km or at least 4.1 in Mile, so 60 with 6.6 Km, or with an unknown unit, is invalid.
     */
    private boolean isSocValid(LatestDataRecord r) {
        int soc = 0;
        double evRange = 0;

        boolean isValid = false;
        try {

            soc = Integer.valueOf(r.getChargeInfoSOCforDisplay());
            if (soc < 0) {
                soc = 0;
            }
        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "Parse Error.", e);
            soc = 0;
        }
        AppLog.debug("EVPHV_UI", "ChargeControlSOCforDisplay = " + soc);

        try {
            evRange = Double.parseDouble(r.getChargeInfoPlugInEVRange());
            AppLog.debug("EVPHV_UI", "ChargeControlPlugInEVRange = " + evRange);
        } catch (NumberFormatException e) {
            AppLog.exception("EVPHV_UI", "ChargeControl", e);
        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "ChargeControl", e);
        }

        // The label returned by getNoDataLabel selects the branch; any other label leaves isValid
        // false.
        String contractCd = EvUtils.getNoDataLabel(getApplicationContext());
        // PHVの場合
        if (contractCd.equals("_PHV_")) {
            // SOCが60以外、または航続可能距離が6.7Km以上もしくは4.1Mile以上の場合は有効とする。
            if (soc == 60) {
                if (r.getChargeInfoPlugInEVRangeUnit() != null && r.getChargeInfoPlugInEVRangeUnit().equals("Km")) {
                    isValid = 6.7 <= evRange;
                } else if (r.getChargeInfoPlugInEVRangeUnit() != null
                        && r.getChargeInfoPlugInEVRangeUnit().equals("Mile")) {
                    isValid = 4.1 <= evRange;
                }
            } else {
                isValid = true;
            }
            // EVの場合
        } else if (contractCd.equals("_EV_")) {
            // SOCが60以外、または航続可能距離が6.7Km以上もしくは4.1Mile以上の場合は有効とする。
            if (soc == 60) {
                if (r.getChargeInfoPlugInEVRangeUnit() != null && r.getChargeInfoPlugInEVRangeUnit().equals("Km")) {
                    isValid = 6.7 <= evRange;
                } else if (r.getChargeInfoPlugInEVRangeUnit() != null
                        && r.getChargeInfoPlugInEVRangeUnit().equals("Mile")) {
                    isValid = 4.1 <= evRange;
                }
            } else {
                isValid = true;
            }
        }

        AppLog.debug("EVPHV_UI", "ChargeControlvalidateLatestDataForSOCforDisplay() = " + isValid);
        return isValid;
    }

    /**
     * 位置情報アプリの「常に許可」のチェックを行います。
     */
    final void checkBackgroundLocation() {
        // Shows the location dialog only when fine or coarse location is already granted, and only
        // while the stored flag is true; with neither permission granted it does nothing. The
        // dialog text and buttons depend on the API level.
        AppLog.debug("EVPHV_UI", "ChargeControl.checkBackgroundLocation() start.");

        if (locationDialog != null) return;

        // 位置情報の許可状態を取得します。
        int fineResultCode = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseResultCode = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION);

        if ((fineResultCode == PackageManager.PERMISSION_GRANTED)
                || (coarseResultCode == PackageManager.PERMISSION_GRANTED)) {
            // 位置情報が許可されている場合
            // アプリの共有領域を取得します。
            final SharedPreferences app_pref = EvUtils.getAppPreferences(this);

            // 位置情報POPUPの表示要否を確認します。
            boolean isShowLocation = app_pref.getBoolean(BACKGROUND_LOCATION_FLAG_KEY, true);
            if (isShowLocation) {
                // Modal画面を表示する
                ((Main) this.getParent()).setOverlayVisible(true);

                AppLog.debug("EVPHV_UI", "ChargeControlbackgroundLocation dialog");

                DialogInterface.OnClickListener listner = null;
                // OSのバージョン情報を取得します。
                int version = android.os.Build.VERSION.SDK_INT;

                AppLog.debug("EVPHV_UI", "ChargeControlVERSION = " + version);

                AlertDialog.Builder locationDialogBuilder = new AlertDialog.Builder(this);
                // From API 30 up, a missing background permission gives a non-cancellable dialog
                // with OK and Later buttons. A granted one gives a cancellable no-change notice
                // with OK only.
                if (version > 29) {
                    // OSバージョンがAndroid 11 (API 30) 以降の場合
                    // バックグラウンド位置情報の設定状態を確認します。
                    if (ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 位置情報許可が「常に許可」以外の場合
                        // 位置情報の許可設定を促す
                        locationDialogBuilder.setMessage(getString(R.string.Common_location_background_permission_message));
                        locationDialogBuilder.setCancelable(false);

                        // Okクリック処理
                        listner = new BackgroundLocationPermissionListener(this);
                        locationDialogBuilder.setPositiveButton(R.string.Common_ok_btn_msg, listner);
                        // Laterクリック処理
                        locationDialogBuilder.setNegativeButton(R.string.Common_later_btn_msg,
                                new ChargeControlLaterListener(this));
                    } else {
                        // 位置情報許可が「常に許可」の場合
                        locationDialogBuilder.setMessage(getString(R.string.Common_location_no_change));
                        locationDialogBuilder.setCancelable(true);
                        // Okクリック処理
                        listner = new ChargeControlSkipListener(this);
                        locationDialogBuilder.setPositiveButton(R.string.Common_ok_btn_msg, listner);
                    }

                } else if (version == 29) {
                    // OSバージョンがAndroid 10 (API 29) の場合

                    // メッセージを決定する
                    String message;
                    if (ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // バックグラウンド位置情報が未許可の場合
                        // 位置情報の許可設定を促す
                        message = getString(R.string.Common_location_more_permission_message);
                    } else {
                        // バックグラウンド位置情報が許可された場合
                        message = getString(R.string.Common_location_no_change);
                    }

                    locationDialogBuilder.setMessage(message);
                    locationDialogBuilder.setCancelable(true);

                    // Okクリック処理
                    listner = new BackgroundLocationGrantListener(this);
                    locationDialogBuilder.setPositiveButton(R.string.Common_ok_btn_msg, listner);

                } else {
                    // OSバージョンがAndroid 9 (API 28) 以前の場合
                    locationDialogBuilder.setMessage(getString(R.string.Common_location_no_change));
                    locationDialogBuilder.setCancelable(true);

                    // Okクリック処理
                    listner = new ChargeControlNotNowListener(this);
                    locationDialogBuilder.setPositiveButton(R.string.Common_ok_btn_msg, listner);
                }

                // The flag is stored as false right after the dialog is shown, so later calls skip
                // it even in a new activity instance.
                locationDialog = locationDialogBuilder.show();

                // アプリの共有領域にPOPUP表示済みをセットします。
                SharedPreferences.Editor editor = app_pref.edit();
                editor.putBoolean(BACKGROUND_LOCATION_FLAG_KEY, false);
                editor.apply();
            }
        }
        AppLog.debug("EVPHV_UI", "ChargeControl.checkBackgroundLocation() end.");

    }

    /**
     * An empty or null unit returns "", and an out-of-range or unparsable value returns "-.-". The
     * allowed ranges are 0 to 254.5 for Mile and 0 to 409.4 for Km.
     */
    private String formatEvRange(LatestDataRecord rec) {
        String compEvRange = "";
        String plugInEVRangeUnit = rec.getChargeInfoPlugInEVRangeUnit();
        String tempCompEvRange = "-.-";

        if (plugInEVRangeUnit == null || plugInEVRangeUnit.equals("")) {
            return compEvRange;
        }

        try {
            double evRange = Double.parseDouble(rec.getChargeInfoPlugInEVRange());
            if (plugInEVRangeUnit.equals("Mile")) {
                if (evRange < 0
                        || evRange > 254.5) {
                    return tempCompEvRange;
                }
            } else if (plugInEVRangeUnit.equals("Km")) {
                if (evRange < 0
                        || evRange > 409.4) {
                    return tempCompEvRange;
                }
            } else {
                // 単位が不明な場合、空文字を返却
                return compEvRange;
            }

            // 車両種別がPHVだったら
            if (coreService.getVehicleInfo().getVehicleType().equals("1")) {
                if (plugInEVRangeUnit.equals("Km")) {
                    if (evRange >= 10) {
                        // Km単位の整数部表示
                        compEvRange = String.valueOf((int) evRange);
                    } else if (evRange > 0) {
                        compEvRange = String.valueOf(evRange);
                    } else {
                        // 上記以外
                        compEvRange = tempCompEvRange;
                    }
                } else if (plugInEVRangeUnit.equals("Mile")) {
                    if (evRange >= 10) {
                        // Mile単位の整数部表示
                        compEvRange = String.valueOf((int) evRange);
                    } else if (evRange > 0) {
                        // Mile単位の小数点第一位表示
                        compEvRange = String.valueOf((((int) (evRange * 10)) / (double) 10));
                    } else {
                        // 上記以外
                        compEvRange = tempCompEvRange;
                    }
                }
                // 車両種別がEVだったら
            } else if (coreService.getVehicleInfo().getVehicleType().equals("0")) {
                if (plugInEVRangeUnit.equals("Km")) {
                    // Km単位の表示
                    compEvRange = String.valueOf(evRange);
                } else if (plugInEVRangeUnit.equals("Mile")) {
                    // Mile単位の整数部表示
                    compEvRange = String.valueOf((int) evRange);
                }
            } else {
                // 車両種別が不明な場合、ダミー文字を返却
                return tempCompEvRange;
            }
        } catch (NumberFormatException e) {
            AppLog.exception("EVPHV_UI", "compPlugInEVRange() NumberFormat Error.", e);
            return tempCompEvRange;
        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "compPlugInEVRange() failed.", e);
            return tempCompEvRange;
        }

        return compEvRange;
    }

    /**
     * 1秒のディレイ処理
     */
    private void scheduleDelayedRefresh() {
        // Overwrites pendingRunnable, so a reload or an update callback arriving during the
        // one-second wait removes this task before it runs.
        pendingRunnable = new DisplayFadeRunnable(this);
        // 1000ミリ秒待つ
        handler.postDelayed(pendingRunnable, 1000);
    }

    /**
     * 画面書換用クイック処理
     */
    private void scheduleQuickRefresh() {
        // Used after a successful charge-state check to show the requesting display 50 ms later.
        // It can be cancelled through pendingRunnable in the same way.
        pendingRunnable = new SetDisplayRequestingRunnable(this);
        // 50ミリ秒待つ
        final int wait_time = 50;
        handler.postDelayed(pendingRunnable, wait_time);
    }

    // Set a pending update method to the handler.
    private void applyRecordDelayed(LatestDataRecord record) {
        // The battery frame is made visible at once, and the rest of the redraw waits for
        // UpdateScreenRunnable.
        FrameLayout b = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt);
        b.setVisibility(View.VISIBLE);

        // A null record keeps the cached one, so the error callbacks redisplay the last stored
        // state.
        if (record != null) {
            latestRecord = record;
        }

        // 0.05秒後に画面を更新する
        pendingRunnable = new UpdateScreenRunnable(this);
        final int wait_time = 50;
        handler.postDelayed(pendingRunnable, wait_time);
    }

    private void requestLatestData(boolean isTSC) {
        AppLog.debug("EVPHV_UI", "ChargeControl.getLatestData() start.");

        // Fetched anew for each request, so it replaces any manager left from a previous request.
        latestDataManager = coreService.getLatestDataManager();
        ResultCode result = ResultCode.OK;
        AppLog.debug("EVPHV_UI", "ChargeControl.HardWareType:" + coreService.getVehicleInfo().getHardwareType());
        AppLog.debug("EVPHV_UI", "ChargeControl.TSC_FLG     :" + isTSC);
        // With isTSC set or DCM hardware, the HTTP request is sent; otherwise a Bluetooth request
        // is tried first. If the Bluetooth request is refused, showTscPopup re-enters here with
        // isTSC true, which takes the HTTP path, so the recursion goes one level deep.
        if (isTSC || coreService.getVehicleInfo().getHardwareType().equals("DCM")) {
            result = latestDataManager.reqestUpdateHTTP(this);
        } else {
            // Set before the call, so that an error callback for this request takes the fallback
            // path.
            btRequestPending = true;
            result = latestDataManager.reqestUpdateBT(this);
            if (result != ResultCode.OK) {
                btRequestPending = false;
                showTscPopup();
                return;
            }
            // 位置情報パーミッションPOPUP
            checkBackgroundLocation();
        }

        AppLog.debug("EVPHV_UI", "ChargeControl: ResultCode=" + result);

        // On OK, the request video is shown with isStartCharge false, which disables the
        // charge-start button. On failure, the manager is dropped and the screen is redrawn from
        // the cache with the dialog allowed.
        if (result == ResultCode.OK) {
            // 要求中の動画を表示する
            showRequestVideo(false);
            AppLog.debug("EVPHV_UI", "ChargeControl.getLatestData() end.");
        } else {
            latestDataManager = null;
            refreshScreen(null);
        }
    }

    private void showTscPopup() {
        // TSC要求
        requestLatestData(true);

        // ポップアップ表示済の場合
        if (tscDialog != null) return;
        // アプリの共有領域を取得します。
        final SharedPreferences app_pref = EvUtils.getAppPreferences(this);

        // ポップアップ表示済の場合
        boolean isShowTscPopup = app_pref.getBoolean(TSC_POPUP_FLAG_KEY, true);
        // With the stored flag false, the dialog is skipped but the location check still runs.
        // When tscDialog already holds a dialog, neither runs.
        if (!isShowTscPopup) {
            // 位置情報パーミッションPOPUP
            checkBackgroundLocation();
            return;
        }
        // Modal画面を表示する
        ((Main) this.getParent()).setOverlayVisible(true);

        AppLog.debug("EVPHV_UI", "ChargeControldisp data get from TSC dialog");
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(getString(R.string.Common_data_sync_available_fail_message_cg));
        b.setCancelable(false);
        b.setPositiveButton(R.string.Common_ok_btn_msg, new ChargeControlOkListener(this));
        b.setNegativeButton(R.string.Common_not_show_btn_msg,
                new ChargeControlCancelListener(this));
        b.setOnDismissListener(new ChargeControlDismissListener(this));
        tscDialog = b.show();
    }

    /**
     * 引数で与えられたSOCとPlugInInformationDisplayDataの値からSOC Rangeを返却する
     * @param soc 現在のSOC残量
     * @param plugInInfo PlugInInformationDisplayData
     * @return 一致したrange
     */
    private SocRange findSocRange(int soc, String plugInInfo) {

        // The plug-in code "0000" selects the reduction-side bounds and any other code the
        // increase-side bounds. Both bounds are inclusive, and the first range in table order that
        // holds the SOC wins. No match, an empty table, or an exception such as a null code or a
        // null list returns null.
        boolean findFlg = false;
        AppLog.debug("EVPHV_UI", "ChargeControl:"
                + "plugInInformationDisplayData=" + plugInInfo);

        SocRange targetRange = null;
        try {
            for (int i = 0; i < socRanges.size(); i++) {

                targetRange = socRanges.get(i);
                // Evaluated for each range, so one table entry can give different percents for the
                // same SOC depending on the code.
                if (!plugInInfo.equals("0000")) {
                    // 現在のSOCが範囲内の場合、ループを抜ける
                    if (soc >= targetRange.getIncreaseMin()
                            && soc <= targetRange.getIncreaseMax()) {
                        findFlg = true;
                        break;
                    }
                } else {
                    // 現在のSOCが範囲内の場合、ループを抜ける
                    if (soc >= targetRange.getReductionMin()
                            && soc <= targetRange.getReductionMax()) {
                        findFlg = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error("EVPHV_UI", "ChargeControl" + e.getMessage());
        }

        SocRange rtnRange = null;
        if (findFlg) {
            AppLog.debug("EVPHV_UI", "ChargeControl:"
                    + "soc=" + targetRange.getPercent());
            rtnRange = targetRange;
        }

        return rtnRange;
    }

    private static String formatChargeTime(String startTime, String timeToStart,
                                           String anticipatedTime) {
        // Parses startTime as UTC in the form "yyyy MM dd 'T'HH:mm:ss", then adds timeToStart and,
        // when present, anticipatedTime. Both must lie in 0..1440, and timeToStart must be
        // present. The result is rounded and formatted as "h:mm AM/PM" in the device's default
        // zone; any failure returns "-.-".
        String compTime = "-.-";

        try {
            String timeZoneId = TimeZone.getDefault().getID();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd 'T'HH:mm:ss");
            TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
            sdf.setTimeZone(gmtTimeZone);
            sdf.parse(startTime);

            Calendar targetTime;
            targetTime = sdf.getCalendar();

            long startTimeMs = targetTime.getTimeInMillis();
            int minToStartInt = 0;

            int minToComplete = 0;
            int minToCompleteInt = 0;

            if (timeToStart != null
                    && !timeToStart.equals("")) {
                minToStartInt = Integer.parseInt(timeToStart);
                if (minToStartInt < 0
                        || minToStartInt > 1440) {
                    return compTime;
                }
            } else {
                return compTime;
            }

            if (anticipatedTime != null && !anticipatedTime.equals("")) {
                minToCompleteInt = Integer.parseInt(anticipatedTime);
                if (minToCompleteInt < 0
                        || minToCompleteInt > 1440) {
                    return "-.-";
                }
            }
            // The arithmetic works in whole minutes since the epoch, so the seconds of startTime
            // are dropped. Because 60 and 1440 are multiples of ten, the value mod 10 is the units
            // digit of the UTC minute.
            long pluginStartTimeMs = (startTimeMs / (60 * 1000) + minToStartInt + minToCompleteInt);

            minToComplete = (int) (pluginStartTimeMs % 10);

            // 10分単位に丸める（終了予定時刻は切り捨て）
            if ((anticipatedTime != null && !anticipatedTime.equals(""))
                    || minToComplete < 5) {
                pluginStartTimeMs -= minToComplete;
            } else {
                pluginStartTimeMs += 10 - minToComplete;
            }

            targetTime.setTimeInMillis(pluginStartTimeMs * 60 * 1000);

            // The zone id was captured at entry, so parsing uses UTC while output uses the
            // device's zone.
            SimpleDateFormat fm = new SimpleDateFormat("h:mm aaa", Locale.ENGLISH);
            fm.setTimeZone(TimeZone.getTimeZone(timeZoneId));

            compTime = fm.format(targetTime.getTime());

        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "ChargeControl", e);
        }

        return compTime;
    }

    private int calcBatteryLevel(String soc, String plugInInfo) {
        // An SOC above 100, or one that cannot be parsed, gives 0. Vehicle type "1" takes the
        // table percent from findSocRange; if that returns null, getPercent throws and the catch
        // leaves the level at the raw SOC. Other types round down to a multiple of five, so 47
        // becomes 45, while -7 gives -5, which drawBatteryGauge clamps.
        int level = 0;
        try {
            int val = Integer.valueOf(soc);
            if (val <= 100) {
                level = val;

                if (coreService.getVehicleInfo().getVehicleType().equals("1")) {
                    SocRange targetRange = null;
                    targetRange = findSocRange(val, plugInInfo);
                    level = targetRange.getPercent();

                } else {
                    level = val / 5 * 5;
                }
            }
        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "drawBattery() failed.", e);
        }
        return level;
    }

    /**
     * バッテリ残量変換テーブルのデータを読み込みます。
     */
    private void loadSocTable() {
        // Each SOCforDisplay element yields one SocRange. Its Percent attribute and the Min and
        // Max attributes of its IncreaseSide and ReductionSide children fill the same object, and
        // the end tag appends it and starts a fresh one. A missing or non-numeric attribute
        // throws, which ends the parse and keeps the ranges added so far.
        InputStream file_is = null;
        try {
            // インスタンス化します。
            socRanges = new ArrayList<>();

            SocRange soc = new SocRange(this);

            file_is = this.getResources().getAssets().open("converseSoc.xml");

            AppLog.debug("EVPHV_UI", "ChargeControl:" + "--Data Fields File Open <<<-----:" + file_is);
            AppLog.debug("EVPHV_UI", "ChargeControl:" + "--Data Fields List Create ----->>>");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser workPP = factory.newPullParser();
            workPP.setInput(file_is, "UTF-8");
            int eventType = workPP.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // The name is only dereferenced in the two tag cases, where element tags always
                // carry a name.
                String tag = workPP.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 開始タグの場合の処理
                        // SOCforDisplayタグの開始
                        if (tag.equals("SOCforDisplay")) {
                            AppLog.debug("EVPHV_UI", "ChargeControl" + "<SOCforDisplay>");
                            AppLog.debug("EVPHV_UI", "ChargeControl" + " Percent" +
                                    ":" + workPP.getAttributeValue(null, "Percent"));
                            soc.setPercent(Integer.parseInt(workPP.getAttributeValue(null, "Percent")));
                        }
                        if (tag.equals("IncreaseSide")) {
                            AppLog.debug("EVPHV_UI", "ChargeControl" + "<IncreaseSide>");
                            AppLog.debug("EVPHV_UI", "ChargeControl" + " Max" +
                                    ":" + workPP.getAttributeValue(null, "Max"));
                            soc.setIncreaseMax(Integer.parseInt(workPP.getAttributeValue(null, "Max")));
                            AppLog.debug("EVPHV_UI", "ChargeControl" + " Min" +
                                    ":" + workPP.getAttributeValue(null, "Min"));
                            soc.setIncreaseMin(Integer.parseInt(workPP.getAttributeValue(null, "Min")));
                        }
                        if (tag.equals("ReductionSide")) {
                            AppLog.debug("EVPHV_UI", "ChargeControl" + "<ReductionSide>");
                            AppLog.debug("EVPHV_UI", "ChargeControl" + " Max" +
                                    ":" + workPP.getAttributeValue(null, "Max"));
                            soc.setReductionMax(Integer.parseInt(workPP.getAttributeValue(null, "Max")));
                            AppLog.debug("EVPHV_UI", "ChargeControl" + " Min" +
                                    ":" + workPP.getAttributeValue(null, "Min"));
                            soc.setReductionMin(Integer.parseInt(workPP.getAttributeValue(null, "Min")));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equals("SOCforDisplay")) {
                            // The same object has gathered the children's attributes since the
                            // start tag, so child elements must sit inside their SOCforDisplay
                            // element.
                            socRanges.add(soc);
                            soc = new SocRange(this);
                        }
                        break;
                    default:
                        break;
                }

                eventType = workPP.next();
            }
        } catch (Exception e) {
            AppLog.exception("EVPHV_UI", "", e);
            // 処理を中止しない
        } finally {
            if (file_is != null) {
                try {
                    file_is.close();
                } catch (Exception e) {
                    AppLog.exception("EVPHV_UI", "", e);
                }
            }
        }
    }

    /**
     * Rewrites the plug-in code in place. Empty, "0000" and "0001" stay as they are. "0010"
     * becomes "0000" under timer status "0011" or "1011"; otherwise it stays when the AC status is
     * "01" or the HV control mode is "0011", and becomes "0000" in any other case. "0111" and
     * "1110" become "0000" only with AC status "01" and one of those timer states.
     */
    private void normalizePlugInStatus(LatestDataRecord rec) {
        AppLog.debug("EVPHV_UI", "ChargeControl.replaceLatestDataRecord()");

        if (rec == null) {
            return;
        }

        if (EvUtils.isNullOrEmpty(rec.getChargeInfoPlugInInformationDisplayData())
                || rec.getChargeInfoPlugInInformationDisplayData().equals("0000")
                || (rec.getChargeInfoPlugInInformationDisplayData() != null
                && rec.getChargeInfoPlugInInformationDisplayData()
                .equals("0001"))) {
            // プラグイン情報が初期値、0000、0001の場合は処理しない
            return;
        } else if (rec.getChargeInfoPlugInInformationDisplayData() != null
                && rec.getChargeInfoPlugInInformationDisplayData().equals("0010")) {
            if (rec.getChargeInfoTimerSettingStatus().equals("0011")
                    || rec.getChargeInfoTimerSettingStatus().equals("1011")) {
                // タイマー予約中の場合はプラグイン情報をクリアする
                rec.setChargeInfoPlugInInformationDisplayData("0000");
                return;
            } else if (rec.getChargeInfoACPowerSupplyStatus()
                    .equals("01")
                    || rec.getChargeInfoHVControlMode()
                    .equals("0011")) {
                // AC電源供給中またはHV制御モードが0011の場合はそのまま
                return;
            } else {
                // 上記以外の場合はプラグイン情報をクリアする
                rec.setChargeInfoPlugInInformationDisplayData("0000");
                return;
            }
        } else if (rec.getChargeInfoPlugInInformationDisplayData() != null
                && rec.getChargeInfoPlugInInformationDisplayData().equals("0111")
                || rec.getChargeInfoPlugInInformationDisplayData().equals("1110")) {
            // AC電源供給中かつタイマー予約中の場合はプラグイン情報をクリアする
            if (rec.getChargeInfoACPowerSupplyStatus().equals("01")
                    && (rec.getChargeInfoTimerSettingStatus().equals("0011")
                    || rec.getChargeInfoTimerSettingStatus().equals("1011"))) {
                rec.setChargeInfoPlugInInformationDisplayData("0000");
                return;
            }
        } else if (!rec.getChargeInfoACPowerSupplyStatus().equals("01")) {
            // 上記以外の場合でAC電源供給中信号が01以外の場合はプラグなし状態とする
            rec.setChargeInfoPlugInInformationDisplayData("0111");
        } else if (rec.getChargeInfoTimerSettingStatus().equals("0011")
                || rec.getChargeInfoTimerSettingStatus().equals("1011")) {
            // タイマー予約中の場合はプラグイン情報をクリアする
            rec.setChargeInfoPlugInInformationDisplayData("0000");
            return;
        }
    }

    private void showPlugInInfoDisplayValue(String soc, String plugInInfo) {
        AppLog.debug("EVPHV_UI", "ChargeControl.setBatteryImage() value=" + soc);

        FrameLayout batteryLayout = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt);
        // Clears any running animation on the frame before showing it.
        batteryLayout.clearAnimation();
        batteryLayout.setVisibility(View.VISIBLE);

        ImageView batteryImageView = (ImageView) findViewById(R.id.ChargeControl_iv_batt);

        // Level 0 hides the image. Otherwise the drawable name is "batt_" plus the level, then
        // "_sml" for vehicle type "1" at 25 or below, then "_75". For example, level 20 on type
        // "1" gives "batt_20_sml_75".
        int level = calcBatteryLevel(soc, plugInInfo);
        if (level == 0) {
            // 電池が空のときは非表示
            batteryImageView.setVisibility(View.GONE);

        } else {
            String imageID = "batt_" + level;

            if (coreService.getVehicleInfo().getVehicleType() != null
                    && coreService.getVehicleInfo().getVehicleType().equals("1")) {
                if (level <= 25
                        && level > 0) {
                    imageID += "_sml";
                }
            }
            imageID += "_75";
            AppLog.debug("EVPHV_UI", "ChargeControl: image ID=" + imageID);
            batteryImageView.setBackgroundResource(CommonUtil.getResourceId(this, imageID, "drawable"));
            batteryImageView.setVisibility(View.VISIBLE);
        }
    }

    private void showVisibleView(int viewID) {
        // Hides the request text, both caution texts, the charge-start button and the long reload
        // button, then shows only what viewID selects. The button is made INVISIBLE rather than
        // GONE, so its space stays reserved. An id of 0, or any unlisted id, leaves all five
        // hidden.
        TextView requestTxt = (TextView) findViewById(R.id.ChargeControl_tv_request);
        requestTxt.setVisibility(View.GONE);
        TextView chargeProgTxt = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution_Start);
        chargeProgTxt.setVisibility(View.GONE);
        TextView chargeCompTxt = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution_Fin);
        chargeCompTxt.setVisibility(View.GONE);
        Button chargeStartBtn = (Button) findViewById(R.id.ChargeControl_bn_charge_start);
        chargeStartBtn.setVisibility(View.INVISIBLE);
        ImageView reloadLongBtn = (ImageView) findViewById(R.id.ChargeControl_bn_reload_long);
        reloadLongBtn.setVisibility(View.GONE);

        if (viewID == R.id.ChargeControl_tv_request) {
            requestTxt.setVisibility(View.VISIBLE);

        } else if (viewID == R.id.ChargeControl_tv_long_battery_caution_Start) {
            chargeProgTxt.setVisibility(View.VISIBLE);

        } else if (viewID == R.id.ChargeControl_tv_long_battery_caution_Fin) {
            chargeCompTxt.setVisibility(View.VISIBLE);

        } else if (viewID == R.id.ChargeControl_bn_charge_start) {
            chargeStartBtn.setVisibility(View.VISIBLE);
            chargeStartBtn.setEnabled(true);
        } else if (viewID == R.id.ChargeControl_bn_reload_long) {
            // The long reload id also shows and enables the charge-start button.
            chargeStartBtn.setVisibility(View.VISIBLE);
            chargeStartBtn.setEnabled(true);

            reloadLongBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showChargeStopped(LatestDataRecord rec) {
        // Shows the battery image and timer line and hides the video. DCM hardware then shows the
        // charge-start button, or, with AC status "01", the long reload together with that button;
        // other hardware shows neither.
        showPlugInInfoDisplayValue(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());
        updateTimerText(rec);
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        if (coreService.getVehicleInfo().getHardwareType().equals("DCM")) {
            int keyId = R.id.ChargeControl_bn_charge_start;
            if (rec.getChargeInfoACPowerSupplyStatus() != null
                    && rec.getChargeInfoACPowerSupplyStatus().equals("01")) {
                keyId = R.id.ChargeControl_bn_reload_long;
            }
            showVisibleView(keyId);
        } else {
            // 特に表示なし
            showVisibleView(0);
        }
    }

    private void showCharging(LatestDataRecord rec) {
        // Shows the battery image, the gauge, the remaining-time line, a freshly created charging
        // video and the charging caution.
        AppLog.debug("EVPHV_UI", "ChargeControl: now charging.");
        // バッテリ画像表示
        showPlugInInfoDisplayValue(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());

        // 充電ゲージ表示
        drawBatteryGauge(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());

        // 残り時間表示があるかの判定
        String time = "-.-";

        // While a reservation is pending and the range check yields no remaining time, a "calculating"
        // text is shown and ReloadTimerTask is posted on delayHandler after 18 seconds.
        if (reservationPending && EvUtils.getIntInRangeOrDefault(rec
                .getChargeInfoPlugInChargeRemainingTime(), 0, 0xFFFE, null) == null) {

            showStatusText(R.id.ChargeControl_tv_time_remaining_charge,
                    getString(R.string.ChargeControl_calculating));

            // 計算中のタイマー設定
            ReloadTimerTask reloadTask = new ReloadTimerTask(this);
            // 18000L is 18 seconds. The task goes on delayHandler, so removing pendingRunnable
            // does not cancel it.
            delayHandler.postDelayed(reloadTask, 18000L);
            reservationPending = false;
            AppLog.debug("EVPHV_UI", "ChargeControl: setDisplayReservationTimer(計算中)");

        } else {
            time = EvUtils.getIntInRangeOrDefault(rec
                    .getChargeInfoPlugInChargeRemainingTime(), 0, 0xFFFE, null);
            AppLog.debug("EVPHV_UI", "ChargeControl: RemainingTime=" + time);

            if (time != null) {
                // 残り時間（分）を時間単位に変換する
                DecimalFormat df = new DecimalFormat("0.0");
                try {
                    int minutes = Integer.parseInt(time);
                    if (minutes == 0) {
                        time = "-.-";
                    } else {
                        // Minutes become hours rounded up to a tenth. For example, 95 minutes
                        // gives 950 / 60 = 15.83, whose ceiling is 16, so "1.6" is shown; 0
                        // minutes shows "-.-".
                        time = df.format(Math.ceil(minutes * 10 / (double) 60) / 10);
                    }
                } catch (Exception e) {
                    // On a parse failure the error is logged and the raw minute string is left as
                    // the shown value.
                    AppLog.error("EVPHV_UI", "ChargeControl: RemainingTime=" + time);
                }
            } else {
                time = "-.-";
            }
            reservationPending = false;

            // 残り時間表示・通常時
            showStatusText(R.id.ChargeControl_tv_time_remaining_charge, time);
        }

        // 充電中の動画を表示
        if (videoView != null) {
            // The previous video view is hidden and removed from the layout here; onPause removes
            // the current one.
            videoView.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.ChargeControl_rl_alarm)).removeView(videoView);
            System.gc();
        }
        RelativeLayout su = (RelativeLayout) findViewById(R.id.ChargeControl_rl_alarm);

        videoView = new NoMuteVideoView(this);
        su.addView(videoView);

        // SurfaceViewの幅などを再設定
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Unlike the request video, the adjusted params are also set back on the view explicitly.
        videoView.setLayoutParams(params);

        videoView
                .setOnPreparedListener(new ChargeAlarmPreparedListener(this));
        // Vehicle type "1" at level 25 or below uses the small charging video, matching the "_sml"
        // battery image.
        int batteryLevel = calcBatteryLevel(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());
        if (coreService.getVehicleInfo().getVehicleType() != null
                && coreService.getVehicleInfo().getVehicleType().equals("1")) {
            if (batteryLevel <= 25) {
                videoView.setVideoPath(videoPathPrefix + CommonUtil.getResourceId(this, "batt_charge_sml_and", "raw"));
            } else {
                videoView.setVideoPath(videoPathPrefix + CommonUtil.getResourceId(this, "batt_charge_and", "raw"));
            }
        } else {
            videoView.setVideoPath(videoPathPrefix + CommonUtil.getResourceId(this, "batt_charge_and", "raw"));
        }
        videoView.start();
        videoView.setVisibility(View.VISIBLE);
        // ディレイ処理
        scheduleDelayedRefresh();

        // Called last, because showVisibleView hides the other status texts and the charge-start
        // button before showing the charging caution.
        showVisibleView(R.id.ChargeControl_tv_long_battery_caution_Start);
    }

    private void showChargeCompleted(LatestDataRecord rec) {
        // Shows the battery image, the completion caution and the timer line, hides the video, and
        // shows the finished caution text.
        showPlugInInfoDisplayValue(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());

        // 充電完了時の注意喚起コメントを表示
        TextView completedCaution = (TextView) findViewById(R.id.ChargeControl_tv_long_battery_caution);
        completedCaution.setVisibility(View.VISIBLE);
        updateTimerText(rec);
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        showVisibleView(R.id.ChargeControl_tv_long_battery_caution_Fin);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onAnimationEnd()");
        FrameLayout batteryLayout = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing to do.
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // nothing to do.
    }

    public void onChargeStartBtn(View view) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onChargeStartBtn() start.");
        // Modal画面を表示
        ((Main) this.getParent()).setOverlayVisible(true);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        CharSequence message = getText(R.string.ChargeControl_start_charge_msg);
        b.setMessage(message.toString());
        b.setCancelable(false);
        b.setPositiveButton(R.string.Common_ok_btn_msg,
                new ChargeRequestListener(this));
        b.setNegativeButton(R.string.Common_cancel_btn_msg,
                new ChargeControlCancelChargeListener(this));
        b.show();
        AppLog.debug("EVPHV_UI", "ChargeControl.onChargeStartBtn() end.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug("EVPHV_UI", "ChargeControl.onCreate()");

        //-- Remove Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //-- Switch screen layout according screen size
        int layoutId = 0;
        // Four layouts are checked in order and the first match wins. The title feature was
        // requested before setContentView, as Android requires.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // >360dp
        if (EvUtils.isWidthOver360Dp(metrics)) {
            AppLog.debug("EVPHV_UI", "ChargeControl > 360dp");
            layoutId = R.layout.charge_control_wide;
        } else if (EvUtils.isWidthAtLeast360Dp(metrics)) {
            AppLog.debug("EVPHV_UI", "ChargeControl 360dp");
            layoutId = R.layout.charge_control_normal;
        } else if (EvUtils.isModelAspectRatioShort2()) {
            AppLog.debug("EVPHV_UI", "ChargeControl Short");
            layoutId = R.layout.charge_control_short;
        } else {
            AppLog.debug("EVPHV_UI", "ChargeControl 320dp");
            layoutId = R.layout.charge_control_small;
        }

        // Views are looked up only after this call. loadSocTable runs before any display, so the
        // table is ready for calcBatteryLevel.
        this.setContentView(layoutId);

        coreService = CoreServiceManager.getInstance(this);
        remoteDataManager = coreService.getRemoteDataManager();

        // SOCテーブルのロード
        loadSocTable();

        FrameLayout battLayout = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_gauge);
        // The gauge images drawn by drawBatteryGauge go through this view, which lives inside the
        // gauge frame.
        integrationView = new ImageIntegrationView(this);
        battLayout.addView(integrationView);

        // Starts with no cache, so the first redraw in onResume resets the screen.
        latestRecord = null;

        {
            TextView modelText = (TextView) findViewById(R.id.ChargeControl_model_name);
            String vName = coreService.getVehicleInfo().getNickname();
            modelText.setText(vName);
        }

        {
            ProgressBar p = (ProgressBar) findViewById(R.id.ChargeControl_pb_indicator);
            p.setVisibility(View.GONE);
        }

        videoPathPrefix = "android.resource://" + getPackageName() + "/";

        // "CAN-BT" hardware hides the whole button area, the reload button included.
        if (coreService.getVehicleInfo().getHardwareType().equals("CAN-BT")) {
            // CAN-BTの場合はボタン領域を非表示
            FrameLayout ly = (FrameLayout) findViewById(R.id.ChargeControl_bn_ly_reload);
            ly.setVisibility(View.INVISIBLE);
        }

        // 車両種別ごとの走行可能距離の無効文字列
        TextView unavailable = (TextView) findViewById(R.id.ChargeControl_tv_unavailable);
        // The unavailable-range text comes from a template chosen by vehicle type.
        unavailable.setText(EvUtils.getTemplateStringId(this,
                "CTL02003", coreService.getVehicleInfo().getVehicleType()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.debug("EVPHV_UI", "ChargeControl.onDestroy()");

        FrameLayout battMask = (FrameLayout) findViewById(R.id.ChargeControl_fl_batt_mask);
        // Releases the drawables held by the gauge mask images.
        EvUtils.releaseViewDrawables(battMask);
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug("EVPHV_UI", "ChargeControl.onPause()");

        // Cancels any outstanding requests and unbinds the service, pairing with bindService in
        // onResume.
        if (latestDataManager != null) {
            latestDataManager.cancelUpdate();
        }
        if (remoteDataManager != null) {
            remoteDataManager.cancelUpdate();
        }

        coreService.unbindService();

        // The view is removed and nulled, so the next request or charging display starts with a
        // fresh one.
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            RelativeLayout su = (RelativeLayout) findViewById(R.id.ChargeControl_rl_alarm);
            su.removeView(videoView);
            videoView = null;
        }

        if (integrationView != null) {
            integrationView.clearImages();
        }

        System.gc();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppLog.debug("EVPHV_UI", "ChargeControl.onPostResume()");

    }

    // Received to Remote control
    @Override
    public void onReceiveResponse(int actionId, RemoteDataManager manager) {
        // 返却値を判定します。
        switch (actionId) {
            // Action id 1 shows the charge-start completion alert unless its stored flag is false.
            // Other ids are ignored.
            case 1:
                // 充電開始完了アラートの表示要否を取得します。
                SharedPreferences app_pref = EvUtils.getAppPreferences(this);
                boolean isShowAlert = app_pref
                        .getBoolean(
                                "_CHARGE_CONTROL_CHARGE_START_CMD_ALERT_FLAG_KEY_",
                                true);

                if (isShowAlert) {
                    // Modal画面を表示する
                    ((Main) this.getParent()).setOverlayVisible(true);

                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setMessage(R.string.ChargeControl_charge_start_req_completed);
                    b.setCancelable(false);
                    b.setPositiveButton(R.string.Common_ok_btn_msg,
                            new ChargeControlCloseListener(this));
                    b.setNegativeButton(R.string.Common_not_show_btn_msg,
                            new ChargeControlAlertSuppressListener(this));
                    b.show();
                }
                break;
            default:
                break;
        }
    }

    public void onReloadBtn(View view) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onReloadBtn()");
        // Marks the reload as the source, so a later timeout picks the reload message.
        screenMode = ChargeControlViewMode.RELOADBTN;

        // Cancels the last queued refresh before redrawing the battery from the cache, or from SOC
        // "0" when there is none.
        handler.removeCallbacks(pendingRunnable);
        LatestDataRecord rec = latestRecord;
        if (rec != null) {
            showPlugInInfoDisplayValue(rec.getChargeInfoSOCforDisplay(), rec.getChargeInfoPlugInInformationDisplayData());
        } else {
            showPlugInInfoDisplayValue("0", "");
        }

        // DCM hardware runs a charge-state check through remoteDataManager: a failure redraws from
        // the cache, and success schedules the quick requesting display. Other hardware goes
        // through requestLatestData.
        if (coreService.getVehicleInfo().getHardwareType().equals("DCM")) {
            remoteDataManager.cancelUpdate();
            ResultCode result = remoteDataManager.chargeStateCheck(this);
            if (result != ResultCode.OK) {
                refreshScreen(null);
            } else {
                // 要求中表示への画面書換
                scheduleQuickRefresh();
            }
        } else {
            requestLatestData(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.debug("EVPHV_UI", "ChargeControl.onResume()");

        // Marks the initial view, so a timeout before any reload picks the initial-view message.
        screenMode = ChargeControlViewMode.INITIAL_VIEW;

        // Clears any Bluetooth flag left over from before the pause.
        btRequestPending = false;

        // The cast needs Main as the host. Its other tabs are destroyed each time this screen
        // resumes.
        Main acy = (Main) getParent();
        acy.destroyTab(Main.REMOTE_CLIMATE_TAG_BASE);
        acy.destroyTab(Main.CHARGING_STATION_TAG_BASE);
        acy.destroyTab(Main.ESPO_TAG_BASE);
        acy.destroyTab(Main.CONFIG_TAG_BASE);

        if (latestDataManager != null) {
            latestDataManager.cancelUpdate();
        }
        if (remoteDataManager != null) {
            remoteDataManager.cancelUpdate();
        }

        // Redraws from the cache with the popup suppressed. The fresh request starts only after
        // the service connects.
        updateScreen2(null, false);

        coreService.bindService(this);
    }

    @Override
    public void onServiceConnected() {
        AppLog.debug("EVPHV_UI", "ChargeControl.onServiceConnected()");

        // Each connection starts a request on the Bluetooth-first path, or on HTTP for DCM
        // hardware.
        requestLatestData(false);
    }

    @Override
    public void onServiceDisconnected() {
        AppLog.debug("EVPHV_UI", "ChargeControl.onServiceDisconnected()");
    }

    @Override
    public void onUpdate(LatestDataRecord rec, LatestDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdate() latest data.");

        // The manager is cancelled and dropped, so onPause and onResume have nothing left to
        // cancel for this request.
        latestDataManager.cancelUpdate();
        latestDataManager = null;

        handler.removeCallbacks(pendingRunnable);
        applyRecordDelayed(rec);

    }

    @Override
    public void onUpdate(LatestDataRecord rec, RemoteDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdate() remote data.");

        // Leaves latestDataManager alone; only the latest-data callbacks reset it.
        handler.removeCallbacks(pendingRunnable);
        applyRecordDelayed(rec);
    }

    @Override
    public void onUpdateError(ResultCode resultCode, String errorCode,
                              String errorMessage, LatestDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdateError() latest data.");

        AppLog.debug("EVPHV_UI", "ChargeControl: errorCode=" + resultCode);
        AppLog.debug("EVPHV_UI", "ChargeControl: errorMessage=" + errorCode);

        // BT要求中のエラーの場合はTSCポップアップを表示。
        if (btRequestPending) {
            btRequestPending = false;
            // TSCダイアログPOPUP
            showTscPopup();
            return;
        }

        latestDataManager = null;
        handler.removeCallbacks(pendingRunnable);

        int messageId;
        // Only TSC_BAD_STATUS_CODE gets the bad-status message. Every other code,
        // TSC_NO_CONNECTION included, gets the generic server message.
        if (resultCode == ResultCode.TSC_NO_CONNECTION || resultCode != ResultCode.TSC_BAD_STATUS_CODE) {
            messageId = R.string.Common_server_error_message;
        } else {
            // HTTPのステータスエラーの場合
            messageId = R.string.Common_server_error_message_bad_status_code;
        }
        EvUtils.showMessageResource(this, messageId);

        // After the message, the cached record is redisplayed.
        applyRecordDelayed(null);
    }

    @Override
    public void onUpdateError(ResultCode resultCode, String errorCode,
                              String errorMessage, RemoteDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdateError() remote data.");

        AppLog.debug("EVPHV_UI", "ChargeControl: errorCode=" + resultCode);
        AppLog.debug("EVPHV_UI", "ChargeControl: errorMessage=" + errorCode);

        handler.removeCallbacks(pendingRunnable);

        // The reservation flag is cleared before the redraw, so showCharging takes the normal
        // remaining-time path.
        reservationPending = false;
        int message = 0;
        // A timeout message depends on screenMode; a bad status code and any other error get fixed
        // server messages.
        if (resultCode == ResultCode.TSC_REMOTE_COMMAND_TIMEOUT) {
            AppLog.debug("EVPHV_UI", "ChargeControl: requesting time out.");
            // 充電コントロールを初期画面から実行した場合
            if (screenMode == ChargeControlViewMode.INITIAL_VIEW) {
                message = R.string.Common_remote_request_frc_message;
            } else {
                // 充電コントロールを再読込ボタンから実行した場合
                message = R.string.Common_remote_request_cg_ts_over_message;
            }

            // TSCからBAD STATUS Codeを受け取った場合はHTTPのエラー
        } else if (resultCode == ResultCode.TSC_BAD_STATUS_CODE) {
            message = R.string.Common_server_error_message_bad_status_code;
        } else {
            message = R.string.Common_server_error_message;
        }

        EvUtils.showMessageResource(this, message);

        // After the message, the cached record is redisplayed.
        applyRecordDelayed(null);
    }

    @Override
    public void onUpdateIsCompleted(LatestDataRecord rec,
                                    RemoteDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdateIsCompleted()");
        // Nothing to do.
    }

    @Override
    public void onUpdatePreAirState(boolean isDefoggerPreAir,
                                    LatestDataRecord rec, RemoteDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdatePreAirState()");
        // Nothing to do.
    }

    @Override
    public void onUpdateRemoteControl(ResultCode resultCode,
                                      LatestDataRecord rec, RemoteDataManager manager) {
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdateRemoteControl() start.");

        AppLog.debug("EVPHV_UI", "ChargeControl: resultCode=" + resultCode);
        AppLog.debug("EVPHV_UI", "ChargeControl: record=" + rec);

        handler.removeCallbacks(pendingRunnable);

        // プラグイン情報が0000の場合
        if (rec.getChargeInfoPlugInInformationDisplayData() != null
                && rec.getChargeInfoPlugInInformationDisplayData().equals("0000")) {
            AppLog.debug("EVPHV_UI", "ChargeControl: no info.");
            EvUtils.showMessageResource(this, R.string.Common_remote_request_frc_message);
        }
        applyRecordDelayed(rec);
        AppLog.debug("EVPHV_UI", "ChargeControl.onUpdateRemoteControl() end.");
    }

}
