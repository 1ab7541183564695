/*
 * Drives the remote pre-air-conditioning screen: it asks the remote data manager to turn the car's
 * climate on or off, listens for the manager's callbacks, and redraws the buttons, timer, cabin
 * temperature images and a video to match. requestState records which command is in flight, so
 * callbacks and errors can be routed to the right dialog. preAirActive is computed by
 * checkPreAirActive from each record and chooses between the idle layout built by
 * resetRemoteClimate and the running layout built by showPreAirStarted. While running, a
 * single-thread scheduler fires pollRunnable every 5 seconds, and preAirUpdate supplies records to
 * refreshRecord. Video steps go through a Handler with delayed runnables, so each step that posts
 * one first removes the pending one. onCreate must run first to load the temperature table and
 * resource names; onResume creates the video view that onPause removes.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.ImageIntegrationView;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.DialogButtonWeightAdjuster;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.NoMuteVideoView;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.lib.api.IRemoteDataListener;
import com.melneren.evphv.lib.api.RemoteDataManager;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as both the core service listener and the remote data listener; every request to the remote
 * data manager passes this instance, so results come back through the on... callbacks near the end
 * of the class.
 */
public class RemoteClimate extends Activity implements ICoreServiceListener, IRemoteDataListener {

	/**
	 * Prefix for every log message: the class name followed by a space.
	 */
	static final String logTag = RemoteClimate.class.getName() + " ";

	private CoreServiceManager coreServiceManager = null;
	// remote data manager
	RemoteDataManager remoteDataManager = null;
	// update listener
	IRemoteDataListener remoteDataListener = null;
	// setting manager.
	private SettingManager settingManager = null;
	// tab activity.
	RemoteClimateTabActivity tabActivity = null;
	// video view layout.
	private FrameLayout videoContainer = null;
	// video.
	private NoMuteVideoView videoView = null;
	// button on/off
	Button turnOnOffButton = null;
	// button reserve
	Button reserveButton = null;
	// txt remaining time.
	private TextView remainingTimeText = null;
	// txt date time.
	private TextView dateTimeText = null;
	// txt nick name.
	private TextView nicknameText = null;
	// ImageIntegrationView
	ImageIntegrationView integrationView = null;
	// timer icon.
	private ImageView timerIconView = null;
	// timer soon icon.
	private ImageView timerSoonIconView = null;
	// back ground.
	private ImageView backgroundView = null;

	/**
	 * Unit read from the setting manager in onCreate; "F" selects the Fahrenheit background and
	 * lowers the displayed temperature by 2.
	 */
	private String temperatureUnit = "";
	// pre air.
	private boolean preAirActive = false;
	// request state.
	// 0:initialize, 1:air con on, 2:air con off.
	private int requestState = 0;
	// 表示時間(Unit:ms)
	private long timeoutMillis = 10 * 60 * 1000L;

	/**
	 * Blower code whose video was last scheduled; an empty string means none, and clearing it lets
	 * the next updateBlowerStatus call schedule a video even for an unchanged code.
	 */
	private String blowerStatus = "";
	// video 再生用

	private Handler handler = new Handler();
	/**
	 * The pending start-side video task, kept so it can be removed from handler before a new one
	 * is posted or when the screen pauses.
	 */
	private Runnable startMovieRunnable = null;
	/**
	 * The pending stop-side video task, removed and replaced in the same way.
	 */
	private Runnable stopMovieRunnable = null;
	/**
	 * Rows built by loadTemperatureTable; each is a SelectionState holding an elapsed-seconds
	 * threshold and its list of ErrorInfo entries, one per blower code.
	 */
	private List timeTable = null;
	/**
	 * Prefix added to every name looked up through getResourceId and to the temperature image
	 * names; set to "sb_" in onCreate.
	 */
	private String resourcePrefix = "";
	// キャビン温度
	String cabinTemperature = "";
	// ブロワ状態
	String blowerStatusCode = "";
	// プリエアコン開始時刻
	String preAcStartTime = "";
	// 車種
	private String vehicleType = "";
	/**
	 * Drawable name chosen from the temperature unit in onCreate.
	 */
	private String backgroundName = "";

	// CautionActivityからの戻りフラグ
	private boolean pendingTurnOn = false;

	/**
	 * Single background thread that runs pollRunnable; shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduler = null;
	/**
	 * Handle of the current 5-second polling schedule; cancelled on reset and when the request
	 * video starts.
	 */
	private ScheduledFuture pollFuture = null;

	private String resourceBaseUri = "";
	// 警告メッセージ設定
	String alertFlagKey = "";

	/**
	 * Task run on the scheduler thread every 5 seconds while pre-air is running.
	 */
	private Runnable pollRunnable = new RemoteClimatePollTask(this);

	/**
	 * Created during construction, so it is tied to the looper of the thread that built the
	 * activity; messages sent from refreshTemperature are handled there, not on the caller's
	 * thread.
	 */
	private Handler messageHandler = new UpdateHandler(this);

	/**
	 *
	 * @param blowerStatus
	 */
	private void updateBlowerStatus(String blowerStatus) {
		// The same code as the video already scheduled means nothing changes, so repeated polls
		// with an unchanged blower state leave the playing video alone.
		if (blowerStatus.equals(this.blowerStatus)) {
			return;
		}

		// バックグランドを表示する。
		this.backgroundView.setVisibility(View.VISIBLE);
		this.blowerStatus = blowerStatus;

		// まず初期化する。
		this.handler.removeCallbacks(this.startMovieRunnable);
		// The earlier pending start task was removed just above, so at most one start task from
		// this path is waiting; this one runs 400 ms later.
		this.startMovieRunnable = new RemoteClimateUpdateMovieTask(this);
		this.handler.postDelayed(this.startMovieRunnable, 400);
	}

	/**
	 * Shows the countdown in whole minutes, rounded up by one: 125000 ms gives 125000/1000 = 125
	 * s, 125/60 = 2, plus 1 = "3"; 60000 ms gives 60/60 + 1 = "2". refreshRecord only calls this
	 * for 60000 ms or more, so the smallest value shown is 2.
	 */
	private void showRemainingTime(long milliRemain) {
		try {
			AppLog.debug("EVPHV_UI", logTag + milliRemain);
			// 残り時間
			String remainingTime = String.valueOf(milliRemain / 1000 / 60 + 1);

			// 時計アイコンを表示する。
			this.setTimerIconVisible(true);

			// 「まもなく」アイコンを非表示にする。
			timerSoonIconView.setVisibility(View.INVISIBLE);

			remainingTimeText.setVisibility(View.VISIBLE);
			// 残り時間を表示する。
			remainingTimeText.setText(remainingTime);
		} catch (Exception e) {
			// A failure here is only logged; the views keep whatever state they had.
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
		}
	}

	/**
	 * 内気温度と内気温度の時間経過処理
	 */
	final void updateCabinTemperature(String cabinTemperature, String blowerStatus, String lasttime) {

		// 開始時間
		try {
			// This block only logs the start time, the current time and the elapsed seconds; a
			// missing or unparsable time is ignored here and met again inside
			// findTemperatureEntry.
			long startTime = EvUtils.parseUtcDate(lasttime).getTime();
			long currentTime = System.currentTimeMillis();

			AppLog.debug("EVPHV_UI", logTag + "startTime  :" + startTime);
			AppLog.debug("EVPHV_UI", logTag + "currentTime:" + currentTime);
			AppLog.debug("EVPHV_UI", logTag + "経過時間   :" + (currentTime - startTime) / 1000 + "秒");
		} catch (Exception ex) {

		}

		int temperature = 0;
		// An unparsable temperature clears the drawn images and returns before any image list is
		// built; a value such as "22.7" is truncated to 22.
		try {
			// 内気温度
			temperature = (int) Double.parseDouble(cabinTemperature);
		} catch (Exception e) {
			AppLog.debug("EVPHV_UI", logTag + "温度異常値");
			integrationView.clearImages();
			return;
		}

		// Fahrenheit readings are lowered by 2 before the image names are built.
		if (temperatureUnit.equals("F")) {
			temperature -= 2;
		}

		// Counts of extra images above and below the reading, taken from the table entry for the
		// blower code and elapsed time; with no entry both stay 0 and only the reading itself is
		// drawn.
		int preval = 0;
		int minusval = 0;
		// ブロア
		ErrorInfo eInfo = findTemperatureEntry(blowerStatus, lasttime);
		if (eInfo != null) {

			preval = eInfo.getKind();
			minusval = eInfo.getIndex();
		}

		AppLog.debug("EVPHV_UI", logTag + "プラス　:" + preval);
		AppLog.debug("EVPHV_UI", logTag + "マイナス:" + minusval);

		List<String> baseList = new ArrayList<String>();
		try {
			// Adds the reading plus preval higher values: a reading of 22 with preval 2 gives 22,
			// 23 and 24, named like "sb_temp_22_75"; a negative value such as -3 becomes "minus3".
			for (int i = 0; i < preval + 1; i++) {
				int t = temperature + i;
				String val = String.valueOf(t).replace("-", "minus");
				String fname = resourcePrefix + "temp_" + val + "_75";
				baseList.add(fname);
			}

			// Then adds minusval values just below the reading, in ascending order: 22 with
			// minusval 1 adds only 21, so the example list is 22, 23, 24, 21.
			for (int i = 0; i < minusval; i++) {
				int t = temperature - minusval + i;
				String val = String.valueOf(t).replace("-", "minus");
				String fname = resourcePrefix + "temp_" + val + "_75";
				baseList.add(fname);
			}
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
		}
		
		// The same container that onCreate added integrationView to is passed along with the name
		// list.
		FrameLayout lay = (FrameLayout) findViewById(R.id.main_remote_climate_integration_view_container);
		integrationView.drawImages(baseList,lay);
	}

	/**
	 * Converts the UTC update time to local display text; if parsing or formatting throws, the
	 * text is hidden instead.
	 */
	private void showDateTime(String dateTime) {
		try {
			dateTimeText.setVisibility(View.VISIBLE);
			String locDataTime = EvUtils.formatUtcToLocalUpdateTime(dateTime);
			dateTimeText.setText(locDataTime);
		} catch (Exception e) {
			// 時刻情報が取得できないときは非表示にする。
			dateTimeText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Milliseconds since lasttime, negative if lasttime lies in the future; a ParseException goes
	 * to the caller.
	 */
	private long elapsedSince(String lasttime) throws ParseException {

		long currentTime = System.currentTimeMillis();
		// 前回最終コマンド
		long startTime = EvUtils.parseUtcDate(lasttime).getTime();
		// 表示経過時間
		return currentTime - startTime;
	}

	/**
	 * Picks the row first: the first row whose seconds threshold is greater than the elapsed
	 * seconds, or the last row when none is. Then picks the entry whose code equals kasa, or else
	 * the "00" entry of that row.
	 */
	private ErrorInfo findTemperatureEntry(String kasa, String lasttime) {

		boolean foundUNKNOWN = false;
		ErrorInfo unknownInfo = null;
		ErrorInfo selectedInfo = null;
		try {
			// 経過時間(秒)
			int elapsedSec = (int) elapsedSince(lasttime) / 1000;
			List table = null;
			// 表示時間をテーブルから検索する。
			for (int i = 0; i < timeTable.size(); i++) {

				SelectionState selection = (SelectionState) timeTable.get(i);

				if (elapsedSec < selection.getSelectedIndex()) {

					table = selection.getItems();
					break;
				}
			}

			// An elapsed time at or past every threshold falls back to the last row.
			if (table == null) {

				SelectionState selection = (SelectionState) timeTable.get(timeTable.size() - 1);
				table = selection.getItems();
			}

			Iterator iterator = table.iterator();

			// An exact code match is taken and stops the scan; until then, the last "00" entry
			// passed is kept as the fallback.
			while (iterator.hasNext()) {
				ErrorInfo errorInfo = (ErrorInfo) iterator.next();

				if (errorInfo.getCode().equals(kasa)) {
					selectedInfo = errorInfo;
					foundUNKNOWN = true;
					break;
				} else if (errorInfo.getCode().equals("00")) {
					unknownInfo = errorInfo;
				}
			}

		} catch (Exception e) {
			// Parse failures, a null lasttime, or an empty table (get(-1) throws) end up here; the
			// result is then the fallback found so far, or null.
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
		}

		// The flag is true only after an exact match; without one the "00" entry, possibly null,
		// is returned.
		if (!foundUNKNOWN) {
			// UNKNOWN
			selectedInfo = unknownInfo;
		}

		return selectedInfo;
	}

	/**
	 * Time left in the run is start + timeoutMillis - now: with a 10-minute timeout and a start 4
	 * minutes ago this is 600000 - 240000 = 360000 ms; zero or less means the run is over.
	 */
	private long remainingMillis(String lasttime) throws ParseException {

		long currentTime = System.currentTimeMillis();
		// 前回最終コマンド
		long startTime = EvUtils.parseUtcDate(lasttime).getTime();
		// 表示終了時間
		long milliRemain = (startTime + timeoutMillis) - currentTime;
		return milliRemain;
	}

	private boolean isCautionDismissed() {

		// Reads "unDispCautionFlg" from the default shared preferences; it is false when absent,
		// so the caution screen is shown until that key holds true.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unDispCautionFlg", false);
	}

	private int getResourceId(String name, String packageName) {

		// Looks up resourcePrefix + name in the given type within this package; getIdentifier
		// returns 0 when nothing matches. Example: "kutyo_haikei_a_75" with "drawable" looks up
		// "sb_kutyo_haikei_a_75".
		return getResources().getIdentifier(resourcePrefix + name, packageName, getBaseContext().getPackageName());
	}

	final int getMessageText(String messageCode) {

		// Resolves a message code to a string id for the current vehicle type through EvUtils;
		// coreServiceManager must already be set, so this works only after onCreate.
		return EvUtils.getTemplateStringId(this, messageCode, coreServiceManager.getVehicleInfo().getVehicleType());
	}

	final void resetRemoteClimate() {

		// Clearing requestState first makes setButtonLabel below pick the idle text colour.
		this.requestState = 0;

		ImageView eitherImage = (ImageView) findViewById(R.id.main_remote_climate_either_image);

		// Both the manager's update and the local poll schedule are stopped before the idle layout
		// is drawn.
		this.remoteDataManager.cancelUpdate();
		// ポーリングを停止
		if (this.pollFuture != null) {
			this.pollFuture.cancel(true);
		}

		AppLog.debug("EVPHV_UI", logTag + "initRemoteClimate");
		// ボタンレイアウト設定
		this.setButtonLayout(true);
		// リモートボタンを設定する。
		turnOnOffButton.setEnabled(true);
		// 予約ボタン
		reserveButton.setEnabled(true);

		setButtonLabel(turnOnOffButton, getMessageText("CTL03011"));

		// 時刻アイコン
		this.setTimerIconVisible(false);
		// 「まもなく」アイコン
		this.timerSoonIconView.setVisibility(View.INVISIBLE);
		// 残り分
		this.remainingTimeText.setVisibility(View.INVISIBLE);
		// Idle background; its lookup depends on resourcePrefix.
		int resId = getResourceId("kutyo_haikei_a_75", "drawable");
		this.backgroundView.setImageResource(resId);
		// init.
		backgroundView.setVisibility(View.VISIBLE);
		// integration view
		integrationView.setVisibility(View.INVISIBLE);
		// init.
		blowerStatus = "";
		// 時刻
		dateTimeText.setVisibility(View.INVISIBLE);

		eitherImage.setVisibility(View.INVISIBLE);

		AppLog.debug("EVPHV_UI", logTag + "停止中");
		// With preAirActive false, the stop-side task posted by resetPlayback goes on to post the
		// refresh task in showBackground.
		this.preAirActive = false;

		// video
		this.resetPlayback();
	}

	private void handleOffFailure() {

		// Off failure keeps the running layout and only shows the dialog before returning to state
		// 0.
		this.showOffFailedDialog();
		this.requestState = 0;
	}

	private void handleOnFailure() {

		// ボタンレイアウト設定
		this.setButtonLayout(true);
		this.showOnFailedDialog();
		this.requestState = 0;
	}

	private void showPreAirStarted(LatestDataRecord record) {
		// resetPlayback runs before refreshRecord so that blowerStatus is empty and
		// refreshRecord's call to updateBlowerStatus sees a change and schedules the blower video.
		this.requestState = 0;

		ImageView eitherImage = (ImageView) findViewById(R.id.main_remote_climate_either_image);

		this.resetPlayback();

		this.preAirActive = true;
		// ボタンレイアウト設定
		this.setButtonLayout(false);
		setButtonLabel(turnOnOffButton, getMessageText("CTL03016"));

		this.setTimerIconVisible(true);

		timerSoonIconView.setVisibility(View.VISIBLE);
		// 残り分
		this.remainingTimeText.setVisibility(View.VISIBLE);

		// リモートボタンを設定する。
		turnOnOffButton.setEnabled(true);
		// 予約ボタン
		reserveButton.setEnabled(true);
		// 背景
		int resId = getResourceId("kutyo_haikei_b_75", "drawable");
		this.backgroundView.setImageResource(resId);
		backgroundView.setVisibility(View.VISIBLE);
		eitherImage.setVisibility(View.VISIBLE);
		// integration view
		integrationView.setVisibility(View.VISIBLE);

		// Must come before updateCabinTemperature because it copies cabinTemperature,
		// blowerStatusCode and preAcStartTime from the record into the fields read next; if the
		// run has already expired it returns early and the earlier field values are used.
		this.refreshRecord(record);
		// 内気温度を表示する。
		this.updateCabinTemperature(cabinTemperature, blowerStatusCode, preAcStartTime);
		this.remoteDataManager.cancelUpdate();
		// The manager's current update was cancelled just before, so preAirUpdate starts the only
		// one, with this listener; polling then starts after a 5 s delay and repeats every 5 s on
		// the scheduler thread.
		ResultCode resultCode = this.remoteDataManager.preAirUpdate(this);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "空調開始 ポーリング開始 " + resultCode);
		// 5秒間隔で空調開始状態を ポーリング するスレッドを開始する。
		this.pollFuture = this.scheduler.scheduleAtFixedRate(this.pollRunnable, 5000, 5000, TimeUnit.MILLISECONDS);

	}

	/**
	 * Fills timeTable from the "extendTr.xml" asset: Time elements carry a "sec" attribute and
	 * hold BlowerType elements with a "type" attribute and PlusSide and MinusSide text. Values go
	 * into the current objects on start tags and are committed on end tags.
	 */
	private void loadTemperatureTable() {
		InputStream iFile = null;
		try {
			List currentList = new ArrayList();
			// The objects being filled; each is replaced with a fresh instance when committed, so
			// every row and entry is separate.
			ErrorInfo errorInfo = new ErrorInfo(this);
			SelectionState selection = new SelectionState(this);

			iFile = getResources().getAssets().open("extendTr.xml");
			AppLog.debug("EVPHV_UI", logTag + ":--Data Fields File Open <<<-----:" + iFile);

			AppLog.debug("EVPHV_UI", logTag + ":--Data Fields List Create ----->>>");

			XmlPullParserFactory mxlp = XmlPullParserFactory.newInstance();
			XmlPullParser xlp = mxlp.newPullParser();
			xlp.setInput(iFile, "UTF-8");
			int event = xlp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but name is only compared in the
				// START_TAG and END_TAG branches, where it is set.
				String name = xlp.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if (name.equals("Time")) {
						AppLog.debug("EVPHV_UI", logTag + "<Time>");
						AppLog.debug("EVPHV_UI", logTag + "sec:" + xlp.getAttributeValue(null, "sec"));
						selection.setSelectedIndex(Integer.parseInt(xlp.getAttributeValue(null, "sec")));
					}
					if (name.equals("BlowerType")) {
						AppLog.debug("EVPHV_UI", logTag + "<BlowerType>");
						AppLog.debug("EVPHV_UI", logTag + "type:" + xlp.getAttributeValue(null, "type"));
						errorInfo.setCode(xlp.getAttributeValue(null, "type"));
					}
					if (name.equals("PlusSide")) {
						AppLog.debug("EVPHV_UI", logTag + "<PlusSide>");
						// nextText reads the element text and leaves the parser on the PlusSide
						// end tag, which the next() call at the bottom of the loop steps over; the
						// value becomes the entry's kind, later used as the count of higher
						// images.
						errorInfo.setKind(Integer.parseInt(xlp.nextText()));
					}
					if (name.equals("MinusSide")) {
						AppLog.debug("EVPHV_UI", logTag + "<MinusSide>");
						// MinusSide becomes the entry's index, later used as the count of lower
						// images.
						errorInfo.setIndex(Integer.parseInt(xlp.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					// Closing a Time commits the row with the entries gathered since the previous
					// commit.
					if (name.equals("Time")) {
						selection.setItems(currentList);
						this.timeTable.add(selection);
						selection = new SelectionState(this);
						currentList = new ArrayList();
					}
					// Closing a BlowerType appends the entry to the current row's list.
					if (name.equals("BlowerType")) {
						currentList.add(errorInfo);
						errorInfo = new ErrorInfo(this);
					}
					break;
				}
				event = xlp.next();
			}
		} catch (Exception e) {
			// A malformed file or a non-numeric value stops parsing; rows committed before the
			// error stay in timeTable, and an empty table makes findTemperatureEntry return null
			// later.
			AppLog.exception("EVPHV_UI", "", e);
		} finally {
			// The asset stream is closed whether parsing finished or not.
			if (iFile != null) {
				try {
					iFile.close();
				} catch (IOException e) {
					AppLog.error("EVPHV_UI", logTag + e.getMessage());
				}
			}
		}
	}

	/**
	 * Updates the timer from the record, then stores its temperature, blower code and start time
	 * and shows its update time. If the run has expired, the method returns at once and leaves all
	 * of those unchanged; if the start time cannot be parsed, the timer widgets are hidden and the
	 * rest still runs.
	 */
	private void refreshRecord(LatestDataRecord record) {

		AppLog.debug("EVPHV_UI", logTag + "refresh");
		try {
			long milliRemain = this.remainingMillis(record.getPreAcInfoRecentlyPreAcStartTime());
			if (milliRemain <= 0) {
				return;
			}
			// Under one minute shows the "soon" icon instead of a number: 45000 ms shows the icon,
			// 90000 ms shows "2".
			if (60 * 1000 > milliRemain) {
				this.showTimerSoon();
			} else {
				this.showRemainingTime(milliRemain);
			}
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
			// 時計アイコンを非表示にする。
			this.setTimerIconVisible(false);
			this.remainingTimeText.setVisibility(View.INVISIBLE);
			// 「まもなく」アイコンを非表示にする。
			timerSoonIconView.setVisibility(View.INVISIBLE);
		}

		// 内気温度時間経過処理
		AppLog.debug("EVPHV_UI", logTag + record.getPreAcInfoCabinTemperature());
		this.cabinTemperature = record.getPreAcInfoCabinTemperature();
		this.blowerStatusCode = record.getPreAcInfoBlowerStatus();
		this.preAcStartTime = record.getPreAcInfoRecentlyPreAcStartTime();
		// Schedules a video change only when the blower code differs from the last one scheduled.
		updateBlowerStatus(this.blowerStatusCode);

		// 空調更新時刻
		this.showDateTime(record.getPreAcInfoDateTime());
	}

	final void setButtonLabel(Button button, int textId) {

		// The colour follows requestState: the "off" colour while a command is pending (1 or 2),
		// the "on" colour when idle, so callers set requestState before calling.
		button.setText(textId);

		if (this.requestState != 0) {
			button.setTextColor(getResources().getColor(R.color.common_text_btn_color_off));
		} else {
			button.setTextColor(getResources().getColor(R.color.common_text_btn_color_on));
		}
	}

	private void setTimerIconVisible(boolean visibled) {

		int visibleType = View.INVISIBLE;
		if (visibled) {
			visibleType = View.VISIBLE;
		}

		timerIconView.setVisibility(visibleType);
	}

	/**
	 * ボタンレイアウト設定
	 *
	 * @param uFlg
	 *            true：ON画面 false：OFF画面
	 */
	private void setButtonLayout(boolean uFlg) {

		int resourceId;
		int wResId;

		// The reserve button is shown in the idle layout and removed from layout (GONE) in the
		// running one.
		int visibled = View.GONE;
		DisplayMetrics dm = new DisplayMetrics();
		// ワイド幅を取得
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Idle layout uses the short width and long_button background; the running layout uses the
		// long width and left_button background. Each has a width variant for screens EvUtils
		// reports as unsupported wide.
		if (uFlg) {
			visibled = View.VISIBLE;

			if (EvUtils.isWideScreenUnsupported(dm)) {
				wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_short_for_360dp", "dimen");
			} else {
				wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_short", "dimen");
			}

			resourceId = R.drawable.long_button;
		} else {
			if (EvUtils.isWideScreenUnsupported(dm)) {
				wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_long_for_360dp", "dimen");
			} else {
				wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_long", "dimen");
			}

			resourceId = R.drawable.left_button;
		}

		// Converts the chosen dimension resource to whole pixels for setWidth.
		int width = getResources().getDimensionPixelSize(wResId);
		reserveButton.setVisibility(visibled);
		turnOnOffButton.setBackgroundResource(resourceId);
		turnOnOffButton.setWidth(width);
	}

	/**
	 * Turn off request confirmation dialog.<br>
	 * 停止空调开关
	 */
	private void confirmTurnOff() {

		// 演出前処理
		((Main) this.tabActivity.getParent()).setOverlayVisible(true);
		// create dialog builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.tabActivity);
		// The stop confirmation text depends on the vehicle type; the dialog is not cancelable, so
		// only one of its two buttons closes it.
		int messageId = this.getMessageText("MSG03001");
		// set message.
		builder.setMessage(messageId);
		// The positive slot shows the dialog_cancel string with OkClickListener and the negative
		// slot shows the close string with CancelClickListener2; both listeners receive this
		// activity.
		builder.setPositiveButton(R.string.dialog_cancel, new OkClickListener(this));
		builder.setNegativeButton(R.string.common_dialog_close, new CancelClickListener2(this));
		// not cancerable.
		builder.setCancelable(false);
		// create dialog.
		AlertDialog dialog = builder.create();
		// set BUTTON TEXT WEIGH.
		dialog.setOnShowListener(new DialogButtonWeightAdjuster());

		// show dialog.
		dialog.show();
	}

	/**
	 * Show update error.<br>
	 * 通信エラーメッセージを表示する。
	 */
	private void showUpdateError() {

		// 空調操作状態をreset.
		this.requestState = 0;
		// 演出前処理。
		((Main) this.tabActivity.getParent()).setOverlayVisible(true);
		// create dialog builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.tabActivity);
		// set message.
		builder.setMessage(R.string.common_error_communication_error_caption);
		// OKボタン押下
		builder.setPositiveButton(R.string.dialog_ok, new RemoteClimateOkListener(this));
		// not cancerable.
		builder.setCancelable(false);
		// create dialog.
		AlertDialog dialog = builder.create();
		// show dialog.
		dialog.show();
	}

	/**
	 * Show on off request result.<br>
	 * 显示空调请求结果
	 *
	 * @param uFlg
	 *            int 2:Turn on request result.<br>
	 *            3:Turn off request result.
	 */
	private void showClimateCommandAlert(int uFlg) {

		// 空調開始メッセージ
		String messageCode = "";

		// Only statuses 2 and 3 show anything; each picks a preference key and a message code, and
		// any other status returns silently. The key is kept in alertFlagKey, on this instance,
		// which both dialog listeners receive.
		switch (uFlg) {
		case 2:
			alertFlagKey = "_REMOTE_CLIMATE_TRUN_ON_CLIMATE_CMD_ALERT_FLAG_KEY_";
			messageCode = "MSG03004";
			break;
		case 3:
			alertFlagKey = "_REMOTE_CLIMATE_TRUN_OFF_CLIMATE_CMD_ALERT_FLAG_KEY_";
			messageCode = "MSG03005";
			break;
		default:
			return;
		}

		int msgId = this.getMessageText(messageCode);
		// 警告表示フラグ
		boolean svcStopFlg = false;
		// An absent key counts as true, so the alert appears until that key holds false.
		SharedPreferences sp = EvUtils.getAppPreferences(this);
		// 警告しない設定あるか判断
		svcStopFlg = sp.getBoolean(alertFlagKey, true);
		// When shown, the overlay is raised first, then a dialog with an OK button and a "don't
		// alert" button.
		if (svcStopFlg) {
			// 演出前処理。
			((Main) this.tabActivity.getParent()).setOverlayVisible(true);
			// create dialog builder.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.tabActivity);
			// set message.
			builder.setMessage(msgId);
			// not cancerable.
			builder.setCancelable(false);
			// 确定ボタン押下
			builder.setPositiveButton(R.string.dialog_ok, new RemoteClimateDialogCancelListener(this));
			// 次回の警告しない設定
			builder.setNegativeButton(R.string.remote_climate_dont_alert_explain_text, new RemoteClimateCancelListener2(
					this));

			// create dialog.
			AlertDialog dialog = builder.create();
			// set BUTTON TEXT WEIGH.
			dialog.setOnShowListener(new DialogButtonWeightAdjuster());
			// show dialog.
			dialog.show();
		}
	}

	/**
	 * Show air conditioner on failed dialog.<br>
	 * 显示空调开始失败的提示
	 */
	private void showOnFailedDialog() {

		((Main) this.tabActivity.getParent()).setOverlayVisible(true);
		// 初期化
		this.resetRemoteClimate();
		// create dialog builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.tabActivity);
		// set message.
		int messageId = this.getMessageText("MSG03002");
		// resetRemoteClimate has already run above, so the idle layout sits behind this dialog.
		builder.setMessage(messageId);
		// 确定ボタン押下
		builder.setPositiveButton(R.string.dialog_ok, new RemoteClimateCancelListener(this));
		// not cancelable.
		builder.setCancelable(false);
		// create dialog.
		AlertDialog dialog = builder.create();
		// show dialog.
		dialog.show();
	}

	/**
	 * Show air conditioner off failed dialog.<br>
	 * 空調停止失敗ダイアログ。
	 */
	private void showOffFailedDialog() {

		// 演出前処理
		((Main) this.tabActivity.getParent()).setOverlayVisible(true);
		// create dialog builder.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.tabActivity);
		// set message.
		int messageId = this.getMessageText("MSG03003");
		// No reset happens here, unlike the on-failure dialog; the running layout stays, and
		// PreAirUpdateClickListener receives this activity.
		builder.setMessage(messageId);
		// 确定ボタン押下
		builder.setPositiveButton(R.string.dialog_ok, new PreAirUpdateClickListener(this));
		// not cancelable.
		builder.setCancelable(false);
		// create dialog.
		AlertDialog dialog = builder.create();
		// show dialog.
		dialog.show();
	}

	/**
	 * Start movie.
	 */
	private void startMovie() {

		// Does nothing before onResume has created a video view or after onPause has removed it.
		if (this.videoView == null) {
			return;
		}

		// 停止中処理をキャンセル
		this.handler.removeCallbacks(this.startMovieRunnable);
		// Both pending video tasks and local polling are stopped, so no earlier task runs after
		// the request video starts.
		this.handler.removeCallbacks(this.stopMovieRunnable);
		// ポーリング停止
		if (this.pollFuture != null) {
			this.pollFuture.cancel(true);
		}

		// 進行状態バーを表示する。
		ProgressBar proc = (ProgressBar) this.findViewById(R.id.status_bar);
		// An indeterminate progress bar is shown while the request runs; resetPlayback hides it.
		proc.setVisibility(View.VISIBLE);
		proc.setIndeterminate(true);
		// mp4ファイルパス作成
		String ut = this.resourceBaseUri + this.getResourceId("kutyo_request_and", "raw");
		// The path is resourceBaseUri followed by the numeric raw id.
		this.videoView.setVideoPath(ut);
		// 動画START
		this.videoView.start();
		// callback
		this.videoView.setOnCompletionListener(new RemoteClimateCompletionReplayListener2(this));
		// 画面を非表示にする。
		integrationView.setVisibility(View.INVISIBLE);

		// One second later the request-movie task runs; the temperature images stay hidden until a
		// later step shows them.
		this.startMovieRunnable = new RemoteClimateRequestMovieTask(this);
		this.handler.postDelayed(this.startMovieRunnable, 1000);
	}

	/**
	 * Cancels both pending video tasks, shows the background, clears blowerStatus so the next
	 * blower code schedules a video, hides the progress bar, and posts the stop-side task one
	 * second later.
	 */
	final void resetPlayback() {

		this.handler.removeCallbacks(this.startMovieRunnable);
		this.handler.removeCallbacks(this.stopMovieRunnable);

		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "removeCallbacks");
		// 背景
		this.backgroundView.setVisibility(View.VISIBLE);
		// init.ブロア
		this.blowerStatus = "";

		// 進行状態バーを非表示にする。
		ProgressBar proc = (ProgressBar) this.findViewById(R.id.status_bar);
		proc.setVisibility(View.GONE);
		// video
		this.stopMovieRunnable = new RemoteClimateRunner(this);
		this.handler.postDelayed(this.stopMovieRunnable, 1000);
	}

	/**
	 * Request air conditioner off.<br>
	 * 空調停止
	 */
	final void requestAirConOff() {

		// プリエアコン停止中
		this.requestState = 2;

		// プロセスバー
		ProgressBar proc = (ProgressBar) this.findViewById(R.id.status_bar);
		proc.setVisibility(View.VISIBLE);
		proc.setIndeterminate(true);

		// ポーリング停止
		this.remoteDataManager.cancelUpdate();

		// requestState was set to 2 above, so the label gets the pending colour; both buttons stay
		// disabled until a callback resets the screen or reports failure.
		this.setButtonLabel(turnOnOffButton, getMessageText("CTL03015"));
		turnOnOffButton.setEnabled(false);
		reserveButton.setEnabled(false);

		ResultCode result = this.remoteDataManager.remoteAirConOff(this);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "remoteAirConOff");
		// A non-zero result means the request was refused at once: the failure dialog appears and
		// state returns to 0. A zero result waits for onUpdateRemoteControl or onUpdateError.
		if (result.getIntValue() != 0) {

			// 异常类响应时提示。
			this.handleOffFailure();
		}
	}

	/**
	 * Request air conditioner on.<br>
	 * 空調開始
	 */
	private void requestAirConOn() {

		// プリエアコン開始中
		this.requestState = 1;

		// ボタンレイアウト
		this.setButtonLayout(false);
		// requestState 1 is set first so the label takes the pending colour, and the running
		// layout is applied before the outcome is known.
		setButtonLabel(turnOnOffButton, getMessageText("CTL03014"));
		// リモートボタンを設定する。
		turnOnOffButton.setEnabled(false);
		// 予約ボタン
		reserveButton.setEnabled(false);

		ResultCode result = this.remoteDataManager.remoteAirConOn(this);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "remoteAirConOn");
		// An immediate refusal goes through handleOnFailure back to idle; acceptance starts the
		// request video while onUpdateRemoteControl is awaited.
		if (result.getIntValue() != 0) {
			// 异常类响应时，提示相应错误
			this.handleOnFailure();
		} else {
			this.startMovie();
		}
	}

	/**
	 * Update movie.
	 */
	final void updateMovie() {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "updateMovie");
		// Does nothing when no video view exists.
		if (this.videoView == null) {
			return;
		}
		// ポーズ
		this.videoView.pause();
		// video
		try {
			// ブロアー状態
			if (blowerStatus.equals("00")) {
				// Blower code to clip: "00" white, "01" blue, "10" green, "11" orange except for
				// vehicle type "0", which gets white; any other code gets white.
				this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_white_and", "raw"));
			} else if (blowerStatus.equals("01")) {
				this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_blue_and", "raw"));
			} else if (blowerStatus.equals("10")) {
				this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_green_and", "raw"));
			} else if (blowerStatus.equals("11")) {
				// 車種から判断する。
				if ("0".equals(vehicleType)) {
					this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_white_and", "raw"));
				} else {
					this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_orange_and", "raw"));
				}
			} else {
				this.videoView.setVideoPath(this.resourceBaseUri + this.getResourceId("kutyo_white_and", "raw"));
			}

			// video start
			this.videoView.start();
		} catch (Exception e) {
			// A failed setVideoPath or start is only logged; the completion listener and the
			// follow-up task are still set below.
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
		}
		// callback
		this.videoView.setOnCompletionListener(new RemoteClimateCompletionReplayListener(this));
		// The follow-up blower-movie task runs one second later.
		this.startMovieRunnable = new RemoteClimateBlowerMovieTask(this);
		this.handler.postDelayed(this.startMovieRunnable, 1000);
	}

	final void hideBackground() {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "updateScreen");
		// Background
		backgroundView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 定时器记时，内气温度更新 UpdateHandlerで更新
	 */
	final void refreshTemperature() {

		AppLog.debug("EVPHV_UI", logTag + "温度更新");
		// Sends empty message 0 to messageHandler, so the temperature update runs on that
		// handler's thread, not on the calling thread.
		this.messageHandler.sendEmptyMessage(0);
	}

	/**
	 * プリエアコン動作中かどうかを判定する。
	 */
	private void checkPreAirActive(LatestDataRecord record) throws ParseException {

		// 预空调模式
		if (!record.getPreAcInfoPreAirConditioningMode().equals("0001")) {
			// The three record flags are checked in order, and any one of them marks the run
			// inactive without reading the start time.
			this.preAirActive = false;
			return;
		}

		// HVプリエアコン設定禁止信号
		if (record.getPreAcInfoHVPreAirConditioningInhibitSignal().equals("1")) {
			this.preAirActive = false;
			return;
		}

		// プリエアコン停止要求
		if (record.getPreAcInfoPreAirConditioningOffRequest().equals("1")) {
			this.preAirActive = false;
			return;
		}

		// プリエアコン最終開始日時
		String preAcLastStartTime = record.getPreAcInfoRecentlyPreAcStartTime();
		// 前回最終コマンド
		long startTime = EvUtils.parseUtcDate(preAcLastStartTime).getTime();
		// 処理時刻
		long currentTime = System.currentTimeMillis();
		// タイマOVER off
		if (currentTime >= startTime + this.timeoutMillis) {

			// Active only while now is before start + timeoutMillis: a start 9 minutes ago with a
			// 10-minute timeout is active, 10 minutes or more is not. An unparsable start time
			// throws ParseException to the caller, which shows the communication error.
			this.preAirActive = false;
		} else {
			this.preAirActive = true;
		}
	}

	final void stopMovie() {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "delayStopMovie");
		// Video
		if (videoView != null) {
			// Only pauses; nothing happens once onPause has removed the view.
			videoView.pause();
		}
	}

	/**
	 * 背景を表示する。
	 */
	final void showBackground() {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "delayVisibleBackground");
		// While pre-air is inactive, a refresh task is posted into the stop slot 400 ms later; the
		// background is shown in either case.
		if (!this.preAirActive) {

			this.stopMovieRunnable = new RemoteClimateRefreshTask(this);
			this.handler.postDelayed(this.stopMovieRunnable, 400);
		}
		// 背景を表示
		backgroundView.setVisibility(View.VISIBLE);
	}

	/**
	 * 「まもなく」アイコンを表示する。
	 */
	private void showTimerSoon() {

		// 時刻アイコンを非表示にする。
		this.setTimerIconVisible(false);

		// 残り分を非表示にする。
		this.remainingTimeText.setVisibility(View.INVISIBLE);

		// 時刻アイコンが「まもなく」を表示
		timerSoonIconView.setVisibility(View.VISIBLE);
	}

	/**
	 * 予約ボタン押下
	 */
	public void onClickReserve() {

		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onClickReserve ----->>>");
		// 予約タブ表示
		this.tabActivity.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onClickReserve <<<-----");
	}

	/**
	 * <h1>点击停止和开启空调</h1> <p>
	 * 空调开始つボタン ON OFFのチェック。<br>
	 * 停止空调的确认。
	 * </p>
	 */
	public void onClickTurnOnOff() {

		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onClickTurnOnOff ----->>>");

		// When not running: start at once if the caution flag is set, otherwise set pendingTurnOn
		// and open the caution screen, and onResume finishes the request if the tab activity
		// reports RESULT_OK. When running: ask to confirm the stop first.
		if (!this.preAirActive) {
			// 表示判断
			boolean disp = this.isCautionDismissed();
			if (disp) {
				// 空調開始
				this.requestAirConOn();
				return;
			} else {
				this.pendingTurnOn = true;
				// 注意画面を表示する
				this.tabActivity.openCautionActivity();
			}
		} else {
			this.confirmTurnOff();
		}

		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onClickTurnOnOff <<<-----");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onCreate");
		// タイトル表示を非表示にする。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, as Android requires.
		int resId;
		DisplayMetrics dm = new DisplayMetrics();
		// ワイド幅を取得
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Layout choice: EvUtils' unsupported-wide check selects remote_climate_short3, else its
		// aspect check selects remote_climate_short, else remote_climate_short2.
		if (EvUtils.isWideScreenUnsupported(dm)) {
			// ログ出力
			AppLog.debug("EVPHV_UI", logTag + " 360dp");
			resId = R.layout.remote_climate_short3;
		} else if (EvUtils.isModelAspectRatioShort2()) {
			// ログ出力
			AppLog.debug("EVPHV_UI", logTag + " Short");
			resId = R.layout.remote_climate_short;
		} else {
			// ログ出力
			AppLog.debug("EVPHV_UI", logTag + " 320dp");
			resId = R.layout.remote_climate_short2;
		}

		// 画面分岐
		setContentView(resId);
		// The managers come from the core service singleton; timeTable is created before
		// loadTemperatureTable because the loader adds rows to the existing list.
		this.coreServiceManager = CoreServiceManager.getInstance(this);
		// remote data manager
		this.remoteDataManager = this.coreServiceManager.getRemoteDataManager();
		// setting manager
		this.settingManager = this.coreServiceManager.getSettingManager();
		// listener
		this.remoteDataListener = this;
		// get tab activity.
		this.tabActivity = (RemoteClimateTabActivity) this.getParent();
		// time list
		this.timeTable = new ArrayList();
		// Create the data.
		loadTemperatureTable();
		// 视频控件
		this.videoContainer = (FrameLayout) this.findViewById(R.id.main_link_video_container);
		// These ids are looked up in whichever of the three layouts was set above, so each layout
		// must define them.
		this.turnOnOffButton = (Button) this.findViewById(R.id.ONOFF_BUTTON);
		this.reserveButton = (Button) this.findViewById(R.id.RESERVE_BUTTON);
		this.backgroundView = (ImageView) this.findViewById(R.id.main_remote_climate_background);
		this.remainingTimeText = (TextView) this.findViewById(R.id.remote_climate_remaining_time_text);
		this.dateTimeText = (TextView) this.findViewById(R.id.remote_climate_updtime);

		this.nicknameText = (TextView) this.findViewById(R.id.remote_climate_nick_text);

		this.timerIconView = (ImageView) this.findViewById(R.id.main_remote_climate_timer_img);
		this.timerSoonIconView = (ImageView) this.findViewById(R.id.main_remote_climate_timer_soon_img);
		// ImageIntegrationView
		integrationView = new ImageIntegrationView(this);
		// integrationView is added to this container in code; updateCabinTemperature later passes
		// the same container to drawImages.
		FrameLayout lay = (FrameLayout) findViewById(R.id.main_remote_climate_integration_view_container);
		lay.addView(integrationView);
		// 接頭辞
		this.resourcePrefix = "sb_";
		// リソース共通パス
		this.resourceBaseUri = "android.resource://" + this.getPackageName() + "/";
		// 車種
		nicknameText.setText(coreServiceManager.getVehicleInfo().getNickname());
		// vehicleType also decides the message templates, the clip for blower code "11" and the
		// timeout below.
		this.vehicleType = coreServiceManager.getVehicleInfo().getVehicleType();

		// Types "1" and "0" use 10 minutes and "2" uses 15; any other type keeps the 10-minute
		// default and the icons from the layout. "1" and "2" take the "_b" timer icons, "0" the
		// "_a" ones. The lookups rely on resourcePrefix already being "sb_".
		if ("1".equals(vehicleType)) {
			this.timeoutMillis = 10 * 60 * 1000L;
			// 车种选择
			this.timerSoonIconView.setBackgroundResource(this.getResourceId("timer_icon_soon_b", "drawable"));
			this.timerIconView.setBackgroundResource(this.getResourceId("timer_icon_b", "drawable"));
		} else if ("0".equals(vehicleType)) {
			this.timeoutMillis = 10 * 60 * 1000L;
			this.timerSoonIconView.setBackgroundResource(this.getResourceId("timer_icon_soon_a", "drawable"));
			this.timerIconView.setBackgroundResource(this.getResourceId("timer_icon_a", "drawable"));
		} else if ("2".equals(vehicleType)) {
			this.timeoutMillis = 15 * 60 * 1000L;
			this.timerSoonIconView.setBackgroundResource(this.getResourceId("timer_icon_soon_b", "drawable"));
			this.timerIconView.setBackgroundResource(this.getResourceId("timer_icon_b", "drawable"));
		}

		// ボタン文字列を設定する
		turnOnOffButton.setText(getMessageText("CTL03011"));
		reserveButton.setText(getMessageText("CTL03012"));
		// get setting memory.
		this.temperatureUnit = this.settingManager.getTemperatureUnit();

		// set image for temperature unit.
		this.backgroundName = "kutyo_c_75"; // デフォルトは摂氏の背景
		// Any unit other than "F" keeps the Celsius image.
		if (this.temperatureUnit.equals("F")) {

			this.backgroundName = "kutyo_f_75";
		}

		ImageView eitherImage = (ImageView) this.findViewById(R.id.main_remote_climate_either_image);
		resId = getResourceId(this.backgroundName, "drawable");
		// 設定単位(℃又は℉)から読み替え画像
		eitherImage.setBackgroundResource(resId);
		int wResId;
		// Same width choice as the idle branch of setButtonLayout, applied directly because
		// setButtonLayout is not called during creation.
		if (EvUtils.isWideScreenUnsupported(dm)) {
			wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_short_for_360dp", "dimen");
		} else {
			wResId = EvUtils.getSbResourceId(this, "remote_climate_button_width_short", "dimen");
		}

		int width = this.getResources().getDimensionPixelSize(wResId);
		turnOnOffButton.setWidth(width);
		// リモートボタンを設定する。
		turnOnOffButton.setOnClickListener(new RemoteClimateTurnOnOffClickListener(this));
		// 予約ボタン
		reserveButton.setOnClickListener(new RemoteClimateReserveClickListener(this));
		// Created last; pollFuture stays null until showPreAirStarted schedules polling.
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onDestroy");
		// Shuts down the polling thread; view drawables are released afterwards.
		if (this.scheduler != null) {
			this.scheduler.shutdown();
		}

		// 依存関係のviewを削除する。
		EvUtils.releaseViewDrawables(this.findViewById(R.id.Main_RemoteClimate));

		// clean.
		System.gc();
	}

	@Override
	public void onPause() {

		super.onPause();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onPause");
		// 停止中処理をキャンセル。
		this.handler.removeCallbacks(this.startMovieRunnable);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "removeCallbacks(runnableStart)");
		// 停止中処理をキャンセル。
		this.handler.removeCallbacks(this.stopMovieRunnable);
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "removeCallbacks(runnableStop)");
		// 初期化
		this.resetRemoteClimate();
		// ポーリング停止。
		this.remoteDataManager.cancelUpdate();

		// Unbinding here pairs with bindService in onResume; the idle reset above has already
		// stopped polling.
		this.coreServiceManager.unbindService();
		if (this.videoView != null) {
			this.videoView.setVisibility(View.GONE);
		}

		// The video view is removed and set to null, so startMovie, updateMovie and stopMovie skip
		// it until onResume builds a new one.
		this.videoContainer.removeView(this.videoView);
		this.videoView = null;
		// integration view
		if (this.integrationView != null) {
			this.integrationView.clearImages();
		}
		// system.gc
		System.gc();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onPostResume");
	}

	@Override
	public void onReceiveResponse(int status, RemoteDataManager rdm) {

		// The status passes straight through; only 2 and 3 produce an alert.
		this.showClimateCommandAlert(status);
	}

	@Override
	public void onResume() {

		super.onResume();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onResume");
		this.coreServiceManager.bindService(this);
		// remove child activity.
		this.tabActivity.removeParams("_ADD_RESERVATION_");
		// remove failed list data.
		this.tabActivity.removeParams("_FAILED_LIST_");
		// remove reserve list data.
		this.tabActivity.removeParams("_RESERVE_LIST_");

		// Returning from the caution screen: the flag is cleared first so a later resume takes the
		// normal path; only RESULT_OK creates the video view and sends the on request, and the
		// result code is reset to 0 so it is not reused. Any other result does nothing more on
		// this resume.
		if (this.pendingTurnOn) {

			this.pendingTurnOn = false;
			if (this.tabActivity.getResultCode() == RESULT_OK) {

				this.tabActivity.setResultCode(0);

				this.videoView = new NoMuteVideoView(this);

				this.videoContainer.addView(this.videoView);
				this.videoView.setVisibility(View.VISIBLE);

				this.requestAirConOn();
			}
		} else {
			// Normal path: fresh video view, buttons disabled, request video started, then
			// preAirStateCheck, whose answer arrives in onUpdatePreAirState and selects the
			// running or idle layout, each of which enables the buttons again.
			this.remoteDataManager.cancelUpdate();
			this.videoView = new NoMuteVideoView(this);

			this.videoContainer.addView(this.videoView);
			this.videoView.setVisibility(View.VISIBLE);

			// リモートボタンを設定する。
			turnOnOffButton.setEnabled(false);
			// 予約ボタン
			reserveButton.setEnabled(false);

			this.startMovie();

			// プリエアコン状態を確認する
			this.remoteDataManager.preAirStateCheck(this);
		}
	}

	@Override
	public void onServiceConnected() {

	}

	@Override
	public void onServiceDisconnected() {

	}

	@Override
	public void onStart() {

		super.onStart();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onStart");
	}

	@Override
	public void onStop() {

		super.onStop();
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onStop");
	}

	@Override
	public void onUpdate(LatestDataRecord record, RemoteDataManager rdm) {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onUpdate");
		// Poll result: an unparsable start time shows the communication error, an inactive run
		// resets to idle, and otherwise refreshRecord updates the timer, temperature values,
		// blower video and update time.
		try {
			// 「プリエアコン動作開始」を予測
			this.checkPreAirActive(record);
		} catch (Exception e) {
			// ログ出力
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
			this.showUpdateError();
			return;
		}

		if (!this.preAirActive) {
			// remote climate初期化。
			this.resetRemoteClimate();
			return;
		}

		this.refreshRecord(record);
	}

	@Override
	public void onUpdateError(ResultCode result, String message, String funcName, RemoteDataManager rdm) {

		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onUpdateError");
		// Routes by the command in flight: on-request failure, off-request failure, or the generic
		// communication error when idle; state is then cleared.
		switch (this.requestState) {

		case 1:
			this.handleOnFailure();
			break;
		case 2:
			this.handleOffFailure();
			break;
		default:
			this.showUpdateError();
			break;
		}

		this.requestState = 0;
	}

	@Override
	public void onUpdateIsCompleted(LatestDataRecord record, RemoteDataManager rdm) {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onUpdateIsCompleted");
		// remote climate初期化。
		this.resetRemoteClimate();
	}

	@Override
	public void onUpdatePreAirState(boolean autoFlag, LatestDataRecord record, RemoteDataManager rdm) {

		// ログ出力
		String TAG = logTag;
		AppLog.debug("EVPHV_UI", TAG + "onUpdatePreAirState");

		try {
			// 「プリエアコン動作開始」を予測
			this.checkPreAirActive(record);
		} catch (Exception e) {
			// ログ出力
			AppLog.error("EVPHV_UI", logTag + e.getMessage());
			this.showUpdateError();
			return;
		}

		// プリエアコン動作中
		if (!this.preAirActive) {
			// remote climate初期化。
			this.resetRemoteClimate();
			return;
		}

		// showPreAirStarted builds the running layout, starts preAirUpdate and the 5-second
		// schedule; the lines after it post the stop-side video task again, cancel that update and
		// start preAirUpdate once more.
		this.showPreAirStarted(record);

		this.resetPlayback();
		// ポーリング停止。
		this.remoteDataManager.cancelUpdate();

		ResultCode result = this.remoteDataManager.preAirUpdate(this);
		// ログ出力
		AppLog.debug("EVPHV_UI", TAG + "preAirUpdate:" + result);
	}

	@Override
	public void onUpdateRemoteControl(ResultCode status, LatestDataRecord record, RemoteDataManager rdm) {
		// ログ出力
		AppLog.debug("EVPHV_UI", logTag + "onUpdateRemoteControl");
		// 状態判断
		switch (this.requestState) {

		case 1:

			// On request: a non-zero status shows the failure dialog, which also resets to idle;
			// otherwise the record decides between running and idle as in onUpdatePreAirState.
			if (status.getIntValue() != 0) {

				this.showOnFailedDialog();
				return;
			}

			try {
				// プリエアコン動作開始を予期
				this.checkPreAirActive(record);
			} catch (Exception e) {
				AppLog.error("EVPHV_UI", logTag + e.getMessage());
				this.showUpdateError();
				return;
			}

			if (!this.preAirActive) {
				// remote climate初期化。
				this.resetRemoteClimate();
				return;
			}

			this.showPreAirStarted(record);
			break;
		// Off request: failure keeps the running layout behind a dialog, success resets to idle.
		case 2:
			if (status.getIntValue() != 0) {
				this.showOffFailedDialog();
			} else {

				this.resetRemoteClimate();
			}
			break;
		// With no command pending the callback changes nothing.
		default:
			break;
		}
	}
}
