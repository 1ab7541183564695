/*
 * Runs the add, edit and delete screen for a remote climate timer reservation inside
 * RemoteClimateTabActivity. onResume reads the params the tab stored under "_ADD_RESERVATION_" and
 * loads the selected reservation into the weekday flags, the ids and the date and time fields. It
 * then picks a screen mode and redraws the labels. The date, time and weekday dialogs open on
 * those same fields and hand this activity to their listener objects. A submit or delete builds an
 * XML request and sends it through HttpsConnectionManager, records requestMode, and lets onUpdate
 * or onUpdateError hide the progress bar and choose the dialog to show. onPause cancels any update
 * and unbinds the core service, and onResume binds it again.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.DialogButtonWeightAdjuster;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.HttpsConnectionManager;
import com.melneren.evphv.lib.api.IHttpsConnectionListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements both listener interfaces so that the core service and the HTTPS manager can call back
 * here; every request method passes this as its listener.
 */
public class RemoteClimateAddReservation extends Activity
	implements ICoreServiceListener, IHttpsConnectionListener {

	/**
	 * The fully qualified class name, placed at the start of every log line written by this class.
	 */
	static final String TAG = RemoteClimateAddReservation.class.getName();
    
	/**
	 * Set in onCreate from CoreServiceManager.getInstance; it supplies the user id, SAML assertion
	 * and vehicle info for every request, and the lifecycle methods bind and unbind it.
	 */
	private CoreServiceManager coreService = null;
    private HttpsConnectionManager httpsManager = null;
    
    /**
     * The hosting tab from getParent(). Every dialog is built on it, and it carries the params
     * maps and the result code between tabs.
     */
    RemoteClimateTabActivity parentTab = null;
    
    private ImageButton backButton = null;
    private Button submitButton = null;
    
    private FrameLayout dateLayout = null;
    private LinearLayout repetitionLayout = null;
    private LinearLayout timeLayout = null;
    
    TextView repetitionText = null;
    TextView timeText = null;
    private TextView titleText = null;
    TextView dateText = null;
    private Button deleteButton = null;
    private ProgressBar progressBar = null;
    
    /**
     * Entries for the delete menu. Only the edit modes of setScreenMode fill it: one entry for
     * EDIT_ONETIME and two for EDIT_REPEAT, matching indices 0 and 1 in handleDeleteChoice.
     */
    private CharSequence[] repetitionItems = null;
    
    private TextView summaryText = null;
    
    /**
     * Checked on each resume. When true, that resume skips loading params and submits only if the
     * parent's result code is RESULT_OK.
     */
    boolean pendingResume = false;
    
    /**
     * Starts as null, so the first setScreenMode call is never skipped by its same-mode check.
     */
    private ReservationMode screenMode = null;
    /**
     * Assigned only after a request method returns OK, so onUpdate always reads the mode of the
     * request that was actually started.
     */
    RemoteClimateRequestType requestMode = null;
    
    /**
     * One flag per weekday, index 0 for Monday through 6 for Sunday, the same order as the dialog
     * in onClickRepetition and the reservation getters read in onResume. All false means a
     * one-time reservation.
     */
    boolean[] repetitionFlags = new boolean[] {
    	false
    	, false
    	, false
    	, false
    	, false
    	, false
    	, false
    };
    
    // 画面モードに関連付けられるリソースID
    private int titleRes;
    /**
     * Text of the single confirm item in onClickComplete, chosen per mode by setScreenMode.
     */
    private int menuTitleRes;
    /**
     * Either a vehicle-type template resource (add modes) or a fixed string (edit modes), shown in
     * summaryText.
     */
    private int summaryRes;
    
    /**
     * month is 1-based here, so January is 1. Every handoff to Calendar or DatePickerDialog
     * subtracts 1, and every read from Calendar adds 1. hour is 0 to 23.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    
    /**
     * Both ids are empty for a new reservation and are filled from the selected one. They name the
     * target of the remove and replace requests, and an empty repetitionId is what
     * resolveScreenMode treats as one-time.
     */
    private String timerSettingId = "";
    private String repetitionId = "";

    /**
     * Coming from the add button, or having no reservation, gives ADD_ONETIME even when days were
     * loaded. ADD_REPEAT is never returned here; validateRepetition reaches it when days are
     * chosen.
     */
    private ReservationMode resolveScreenMode(ReservationData reservation, boolean fromAddButton) {
    	ReservationMode resolvedMode;
    	if(fromAddButton || reservation == null) {
    		resolvedMode = ReservationMode.ADD_ONETIME;
    	} else {
    		if("".equals(reservation.getRepetitionId())) {
    			resolvedMode = ReservationMode.EDIT_ONETIME;
    		} else {
    			resolvedMode = ReservationMode.EDIT_REPEAT;
    		}
    	}
    	return resolvedMode;
    }
    
    /**
     * Builds a local wall-clock time from the five fields and formats that instant in UTC.
     * cal.clear() zeroes the seconds and milliseconds, so the output always ends in :00. For
     * example, hour 7 and minute 30 in a UTC+9 default zone give T22:30:00 on the previous day's
     * date.
     */
    final String getUtcDateTime() {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd 'T'HH:mm:ss");
    	Calendar cal = Calendar.getInstance();
    	cal.clear();
    	cal.set(year, month - 1, day, hour, minute);
    	df.setTimeZone(TimeZone.getTimeZone("UTC"));
    	return df.format(cal.getTime());
    }

    /**
     * Defaults to today at 00:00. EDIT_ONETIME takes the reservation's UTC completion time as is.
     * EDIT_REPEAT keeps only the local hour and minute of that completion time and joins them to
     * reservation.getDate() in the "yyyyMMdd HHmm" form that parseDateTime expects.
     */
    private void initDateTime(ReservationData reservation) {
		// 年月日時の初期値
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = 0;
		minute = 0;
		if(reservation != null) {
			try {
				Date date = null;
		    	switch(screenMode) {
		    	case EDIT_ONETIME:
		    		date = EvUtils.parseUtcDate(reservation.getCompletionDateTime());
		    		break;
		    	case EDIT_REPEAT:
		    		cal.setTime(EvUtils.parseUtcDate(reservation.getCompletionDateTime()));
			    	// %02d pads each part, so hour 7 and minute 5 add " 0705" after the date
			    	// string.
			    	date = parseDateTime(
			    		String.format("%1$s %2$02d%3$02d"
			    			, reservation.getDate(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
						);
		    		break;
	    		default:
	    			break;
		    	}
		    	// In the add modes date is still null here, and the resulting exception goes to
		    	// the catch. The five fields are assigned only after setTime succeeds, so any
		    	// failure leaves all of them at the defaults above.
		    	cal.setTime(date);
		    	year = cal.get(Calendar.YEAR);
		    	month = cal.get(Calendar.MONTH) + 1;
		    	day = cal.get(Calendar.DAY_OF_MONTH);
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
			} catch (Exception e) {
				AppLog.error("EVPHV_UI", TAG, e);
			}
		}
    }
    
    /**
     * Returns to a blank new reservation with no days, no ids, and today at 00:00. onResume calls
     * it before loading a selection, so values from an earlier reservation do not carry over.
     */
    private void resetSelection() {
		repetitionFlags[0] = false;
		repetitionFlags[1] = false;
		repetitionFlags[2] = false;
		repetitionFlags[3] = false;
		repetitionFlags[4] = false;
		repetitionFlags[5] = false;
		repetitionFlags[6] = false;
		timerSettingId = "";
		repetitionId = "";
		initDateTime(null);
    }
    
    /**
     * getDateText can rewrite the date fields, and in ADD_ONETIME also hour and minute, so it runs
     * after the time label is built. Title and date are set here as well because setScreenMode
     * skips its redraw when the mode is unchanged.
     */
    private void refreshDisplay() {
        repetitionText.setText(getRepetitionText());
		timeText.setText(getTimeText());
		titleText.setText(titleRes);
		dateText.setText(getDateText());
    }
    
	/**
	 * Offers one item whose text is menuTitleRes. Picking it goes to
	 * AddReservationConfirmListener2, and Cancel goes to AddReservationNoOpListener.
	 */
	final void onClickComplete(View v) {
		AppLog.info("EVPHV_UI", TAG + " onClickComplete ----->>>");
		
		CharSequence[] items = { getText(menuTitleRes) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentTab);
		builder.setItems(items, new AddReservationConfirmListener2(this));
		builder.setNegativeButton(getText(R.string.str_Dialog_Cancel), new AddReservationNoOpListener(this));
		builder.show();

		AppLog.info("EVPHV_UI", TAG + " onClickComplete <<<-----");
	}
    
    final void onClickDateSetting(View v) {
    	AppLog.info("EVPHV_UI", TAG + " onClickDateSetting ----->>>");

    	AddReservationDateListener listener = new AddReservationDateListener(this);
    	
		// DatePickerDialog takes a 0-based month, hence month - 1.
		DatePickerDialog dialog = new DatePickerDialog(parentTab, listener, year, month - 1, day);
    	dialog.setOnShowListener(new DialogButtonWeightAdjuster());
		dialog.show();

		AppLog.info("EVPHV_UI", TAG + " onClickDateSetting <<<-----");
	}
    
    /**
     * The delete button is visible only in the two edit modes, which are also the only modes that
     * fill repetitionItems.
     */
    final void onClickDelReservation(View v) {
		AppLog.info("EVPHV_UI", TAG + " onClickDelReservation ----->>>");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parentTab);
		
    	builder.setItems(repetitionItems, new AddReservationDialogListener(this));
		builder.setNegativeButton(getText(R.string.str_Dialog_Cancel), new AddReservationEmptyListener(this));
		builder.show();

		AppLog.info("EVPHV_UI", TAG + " onClickDelReservation <<<-----");
	}
	
	final void onClickRepetition(View v) {
		AppLog.info("EVPHV_UI", TAG + " onClickRepetition ----->>>");
		
		// Monday first, in the order of repetitionFlags.
		CharSequence[] items = new CharSequence[]{
				getString(R.string.str_Remote_AC_Monday)
				, getString(R.string.str_Remote_AC_Tuesday)
				, getString(R.string.str_Remote_AC_Wednesday)
				, getString(R.string.str_Remote_AC_Thursday)
				, getString(R.string.str_Remote_AC_Friday)
				, getString(R.string.str_Remote_AC_Saturday)
				, getString(R.string.str_Remote_AC_Sunday)
		};
		
		// 現在の選択状態をコピー
		boolean[] chosen = repetitionFlags.clone();
		
        // The dialog works on a clone, so repetitionFlags stays as it was when Cancel, which has
        // no listener, dismisses it. The change listener and the OK listener share the same clone.
        new AlertDialog.Builder(parentTab)
        	.setMultiChoiceItems(items, chosen, new RemoteClimateMultiChoiceListener(this, chosen))
        	.setPositiveButton(R.string.str_Dialog_OK, new AddReservationRepeatDaysListener(this, chosen))
            .setNegativeButton(R.string.str_Dialog_Cancel, null)
            .show();

		AppLog.info("EVPHV_UI", TAG + " onClickRepetition <<<-----");
	}
	
	final void onClickTimeSetting(View v) {
		AppLog.info("EVPHV_UI", TAG + " onClickTimeSetting ----->>>");
		
		AddReservationTimeListener listener = new AddReservationTimeListener(this);
		// false selects the 12-hour picker, in line with the 12-hour label from getTimeText.
		TimePickerDialog dialog = new TimePickerDialog(parentTab, listener, hour, minute, false);
    	dialog.setOnShowListener(new DialogButtonWeightAdjuster());
		dialog.show();

		AppLog.info("EVPHV_UI", TAG + " onClickTimeSetting <<<-----");
	}
	
	/**
	 * Parses in the default time zone with a new formatter on each call. Input that does not fit
	 * the pattern throws ParseException.
	 */
	public static Date parseDateTime(String dateTime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmm");
		return format.parse(dateTime);
	}

	/**
	 * The six request methods share one shape. Each builds XML from the user id, SAML assertion
	 * and VIN plus its own arguments, passes it to requestUpdate with this as the listener, and
	 * turns any exception into NG. OK only means the request was started; the outcome arrives in
	 * onUpdate or onUpdateError.
	 */
	private ResultCode requestAddOneTime(String completionDateTime) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerAddOneTime ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerAddOneTime(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					completionDateTime);
			result = httpsManager.requestUpdate(
					"/remoteservices/AddPreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			// Generator failures return NG without a log entry; any other exception is logged
			// first.
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerAddOneTime <<<----------");
		return result;
	}

	/**
	 * Uses the same endpoint as the one-time add but sends the repetition key and the whole list
	 * of UTC completion times.
	 */
	private ResultCode requestAddRepetition(String repetitionId, List<String> completionDateTimeList) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerAddRepetition ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerAddRepetition(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					repetitionId, completionDateTimeList);
			result = httpsManager.requestUpdate(
					"/remoteservices/AddPreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerAddRepetition <<<----------");
		return result;
	}

	/**
	 * Uses the remove endpoint with the single timer id.
	 */
	private ResultCode requestRemoveOneTime(String timerSettingId) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerRemoveOneTime ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerRemoveOneTime(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					timerSettingId);
			result = httpsManager.requestUpdate(
					"/remoteservices/RemovePreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerRemoveOneTime <<<----------");
		return result;
	}

	/**
	 * Same remove endpoint, but addressed by repetitionId instead of one timer id.
	 */
	private ResultCode requestRemoveRepetition(String repetitionId) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerRemoveRepetition ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerRemoveRepetition(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					repetitionId);
			result = httpsManager.requestUpdate(
					"/remoteservices/RemovePreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerRemoveRepetition <<<----------");
		return result;
	}

	/**
	 * Replacement goes to the add endpoint and carries the existing settingId together with the
	 * new UTC time.
	 */
	private ResultCode requestReplaceOneTime(String settingId, String completionDateTime) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerReplaceOneTime ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerReplaceOneTime(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					settingId,
					completionDateTime);
			result = httpsManager.requestUpdate(
					"/remoteservices/AddPreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerReplaceOneTime <<<----------");
		return result;
	}

	/**
	 * currentRepetitionId names the series being replaced, and repetitionId is the key newly built
	 * from the current flags and fields.
	 */
	private ResultCode requestReplaceRepetition(String currentRepetitionId, String repetitionId, List<String> completionDateTimeList) {
		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerReplaceRepetition ---------->>>");

		ResultCode result = ResultCode.OK;

	    XmlGenerator2 generator = new XmlGenerator2();
	    String xmlRequest;
		try {
			xmlRequest = generator.generateAirConTimerReplaceRepetition(
					coreService.getUserId(),
					coreService.getSamlAssertion(),
					coreService.getVehicleInfo().getVin(),
					currentRepetitionId,
					repetitionId,
					completionDateTimeList);
			result = httpsManager.requestUpdate(
					"/remoteservices/AddPreACTimerSettings",
					xmlRequest, 10,
					RemoteClimateFlags.enabled, this);
		} catch (XmlGeneratorException e) {
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			result = ResultCode.NG;
		}

		AppLog.info("EVPHV_UI", TAG + ".requestAirConTimerReplaceRepetition <<<----------");
		return result;
	}

	/**
	 * Choice 0 removes the single timer by timerSettingId, choice 1 removes the whole series by
	 * repetitionId. onUpdate shows the deletion message either way.
	 */
	final void handleDeleteChoice(int choice) {
		// If a request returns NG, neither requestMode nor the progress bar changes, so the screen
		// stays as it was.
		if(choice == 0) {
	    	// 単独の予約を削除
	       	if(ResultCode.OK == requestRemoveOneTime(timerSettingId)) {
		        requestMode = RemoteClimateRequestType.REQUEST_DEL_ONETIME;
	       		setProgressVisible(true);
	    	}
		} else if(choice == 1) {
			// 全ての予約を削除
	       	if(ResultCode.OK == requestRemoveRepetition(repetitionId)) {
		        requestMode = RemoteClimateRequestType.REQUEST_DEL_REPEAT;
	       		setProgressVisible(true);
	       	}
		}
	}

    /**
     * Dispatches on screenMode. The one-time modes send getUtcDateTime directly, while the repeat
     * modes first build a key and a list of completion times.
     */
    @SuppressWarnings("unchecked")

    private void submitReservation() {

		// リクエスト
		List<String> completionDateTimeList = new ArrayList<String>();

		switch(screenMode) {
		case ADD_ONETIME:
			if(ResultCode.OK == requestAddOneTime(getUtcDateTime())) {
				requestMode = RemoteClimateRequestType.REQUEST_ADD_ONETIME;
				setProgressVisible(true);
			}
			break;
		case ADD_REPEAT:
			try {
				// The empty list passed in is filled with UTC completion times derived from the
				// flags and fields, and the returned key becomes the new repetition id.
				String newRepetitionId = ReservationData.buildReservationKey(repetitionFlags, hour, minute, year, month, day, completionDateTimeList);
				// An empty list shows MSG03048 and sends nothing, so no progress bar appears.
				if(completionDateTimeList.isEmpty()) {
					EvUtils.showMessageResource(parentTab, R.string.MSG03048);
					return;
				}
				AppLog.info("EVPHV_UI", TAG + ".**********.completionDateTimeList.>>>");
				for(int i = 0; i < completionDateTimeList.size(); i++) {
					AppLog.info("EVPHV_UI", TAG + ".***." + completionDateTimeList.get(i));
				}
				AppLog.info("EVPHV_UI", TAG + ".**********.completionDateTimeList.<<<");
		       	if(ResultCode.OK == requestAddRepetition(newRepetitionId, completionDateTimeList)) {
			        requestMode = RemoteClimateRequestType.REQUEST_ADD_REPEAT;
		       		setProgressVisible(true);
		       	}
			} catch(Exception e) {
				// A failure while building the key is only logged: no message appears and the
				// submit button stays visible.
				AppLog.error("EVPHV_UI", TAG, e);
			}
			break;
		case EDIT_ONETIME:
	       	// Replaces by timerSettingId, the id loaded from the selected reservation in onResume.
	       	if(ResultCode.OK == requestReplaceOneTime(timerSettingId, getUtcDateTime())) {
		        requestMode = RemoteClimateRequestType.REQUEST_EDIT_ONETIME;
	       		setProgressVisible(true);
	       	}
			break;
		case EDIT_REPEAT:
			try {
				String newRepetitionId = ReservationData.buildReservationKey(repetitionFlags, hour, minute, year, month, day, completionDateTimeList);
				if(completionDateTimeList.isEmpty()) {
					EvUtils.showMessageResource(parentTab, R.string.MSG03048);
					return;
				}
				AppLog.info("EVPHV_UI", TAG + ".**********.completionDateTimeList.>>>");
				for(int i = 0; i < completionDateTimeList.size(); i++) {
					AppLog.info("EVPHV_UI", TAG + ".***." + completionDateTimeList.get(i));
				}
				AppLog.info("EVPHV_UI", TAG + ".**********.completionDateTimeList.<<<");
		       	if(ResultCode.OK == requestReplaceRepetition(repetitionId, newRepetitionId, completionDateTimeList)) {
			        requestMode = RemoteClimateRequestType.REQUEST_EDIT_REPEAT;
		       		setProgressVisible(true);
		       	}
			} catch(Exception e) {
				AppLog.error("EVPHV_UI", TAG, e);
			}
			break;
		default:
			break;
    	}
		
    }
    
    /**
     * Cannot be cancelled, so the only way out is OK, which goes to AddReservationConfirmListener.
     * onUpdate stores the failed list under "_FAILED_LIST_" before calling this.
     */
    private void showFailedDialog() {
   		AlertDialog.Builder builder = new AlertDialog.Builder(parentTab);
   		builder.setMessage(R.string.MSG03009);
   		builder.setCancelable(false);
   		builder.setPositiveButton(getString(R.string.str_Dialog_OK), new AddReservationConfirmListener(this));
   		builder.show();
    }

    /**
     * resultId is a template key resolved for the vehicle type. The dialog cannot be cancelled,
     * and OK goes to AddReservationTabListener.
     */
    private void showResultDialog(String resultId) {
   		AlertDialog.Builder builder = new AlertDialog.Builder(parentTab);
   		builder.setMessage(
   				EvUtils.getTemplateStringId(parentTab, resultId
   						, coreService.getVehicleInfo().getVehicleType()));
   		builder.setCancelable(false);
   		builder.setPositiveButton(getString(R.string.str_Dialog_OK), new AddReservationTabListener(this));
   		AlertDialog dialog = builder.create();
    	dialog.setOnShowListener(new DialogButtonWeightAdjuster());
   		dialog.show();
    }
    
    private void setProgressVisible(boolean forceVisible) {
		// true swaps the submit button for an indeterminate bar, and false swaps them back.
		// INVISIBLE rather than GONE keeps each view's space, so the layout does not shift.
		int v1 = forceVisible? View.INVISIBLE: View.VISIBLE;
		int v2 = forceVisible? View.VISIBLE: View.INVISIBLE;
		
		submitButton.setVisibility(v1);
		progressBar.setVisibility(v2);
		progressBar.setIndeterminate(forceVisible);
    }
    
    /**
     * 画面モードを切り替え必要な描画更新を行う
     */
    private void setScreenMode(ReservationMode newMode) {
    	// An unchanged mode returns at once. Callers that still need fresh labels, such as
    	// onResume through refreshDisplay, set them themselves.
    	if(screenMode == newMode)
    		return;
    	
    	screenMode = newMode;
    	// The add modes leave repetitionItems as it was, which is harmless because the delete
    	// button is hidden in those modes.
    	switch(screenMode) {
    	case ADD_ONETIME:
    		titleRes = R.string.STR180002;
    		deleteButton.setVisibility(View.GONE);
    		dateLayout.setVisibility(View.VISIBLE);
    		dateLayout.setClickable(true);
    		menuTitleRes = R.string.MSG03015;
    		summaryRes = EvUtils.getTemplateStringId(parentTab, "CTL03053", coreService.getVehicleInfo().getVehicleType());
    		break;
    	case ADD_REPEAT:
    		titleRes = R.string.STR180005;
    		deleteButton.setVisibility(View.GONE);
    		dateLayout.setVisibility(View.VISIBLE);
    		dateLayout.setClickable(true);
    		menuTitleRes = R.string.MSG03014;
    		summaryRes = EvUtils.getTemplateStringId(parentTab, "CTL03053", coreService.getVehicleInfo().getVehicleType());
    		break;
    	case EDIT_ONETIME:
    		titleRes = R.string.STR180002;
    		deleteButton.setVisibility(View.VISIBLE);
    		// The date row is hidden and cannot be clicked, so an edit changes only the time while
    		// the date fields keep the loaded value.
    		dateLayout.setVisibility(View.GONE);
    		dateLayout.setClickable(false);
    		menuTitleRes = R.string.MSG03016;
    		repetitionItems = new CharSequence[1];
    		repetitionItems[0] = getText(R.string.MSG03018);
    		summaryRes = R.string.STR180009;
    		break;
    	case EDIT_REPEAT:
    		titleRes = R.string.STR180005;
    		deleteButton.setVisibility(View.VISIBLE);
    		dateLayout.setVisibility(View.VISIBLE);
    		dateLayout.setClickable(true);
    		menuTitleRes = R.string.MSG03017;
    		repetitionItems = new CharSequence[2];
    		repetitionItems[0] = getText(R.string.MSG03019);
    		repetitionItems[1] = getText(R.string.MSG03020);
    		summaryRes = R.string.STR180009;
    		break;
    	}
    	
    	//  共通部分
		titleText.setText(titleRes);
		// Runs after screenMode is updated, so entering ADD_REPEAT here resets the date fields to
		// the default end date.
		dateText.setText(getDateText());
		summaryText.setText(summaryRes);
    }
    
    /**
     * Returns whether the chosen days may be applied. Any checked day turns ADD_ONETIME into
     * ADD_REPEAT, and no checked day turns ADD_REPEAT back. EDIT_REPEAT rejects an empty choice
     * with MSG03050 and returns false. EDIT_ONETIME, or a choice that fits the current mode,
     * returns true with no change.
     */
    final boolean validateRepetition(boolean[] chosen) {
		boolean hasSelection = false;
		for(int i = 0, iLimit = chosen.length; i < iLimit; i++) {
			if(chosen[i]) {
				hasSelection = true;
				break;
			}
		}
		
		// 実行時点のモードを基準に分岐
		switch(screenMode) {
		case ADD_ONETIME:
			if(hasSelection) {
				setScreenMode(ReservationMode.ADD_REPEAT);
				return true;
			}
			break;
		case ADD_REPEAT:
			if(!hasSelection) {
				setScreenMode(ReservationMode.ADD_ONETIME);
				return true;
			}
			break;
		case EDIT_REPEAT:
			if(!hasSelection) {
				EvUtils.showEvenButtonMessageResource(parentTab, R.string.MSG03050);
				return false;
			}
			break;
		}
		return true;
	}

    /**
     * 日付フィールドの表示文字列の取得
     * 
     * @return 表示文字列
     */
    private String getDateText() {
    	AppLog.info("EVPHV_UI", TAG + " ScreenMode=" + screenMode);
    	String result = "-";
    	try {
        	switch(screenMode) {
        	case ADD_ONETIME:
        		// This resets hour and minute to 0 as well as the date.
        		initDateTime(null);
        		result = EvUtils.formatDate(new Date());
        		break;
        	case ADD_REPEAT:
        		resetDefaultDate();
        		// formatDateString is fed the UTC string, so the shown date comes from the UTC
        		// form of the fields.
        		result = EvUtils.formatDateString(getUtcDateTime());
        		break;
        	case EDIT_ONETIME:
        		result = EvUtils.formatDateString(getUtcDateTime());
        		break;
        	case EDIT_REPEAT:
        		result = EvUtils.formatDateString(getUtcDateTime());
        		break;
        	}
    	} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
		}
    	return result;
    }
    
    /**
     * 時刻フィールドの表示文字列の取得
     * 
     * @return 表示文字列
     */
    private String getTimeText() {
    	// "-" remains when getUtcDateTime or formatTime12h throws.
    	String result = "-";
    	try {
    		result = EvUtils.formatTime12h(getUtcDateTime());
    	} catch (Exception e) {
    		AppLog.error("EVPHV_UI", TAG, e);
    	}
    	return result;
    }

    /**
     * 現年月の3ヶ月後月末をデフォルトの日付として適用
     */
    public void resetDefaultDate() {
		Calendar calendar = Calendar.getInstance();
		// Adding three months clamps the day when needed. The day is then replaced by that month's
		// last day, so November gives the 28th or 29th of February depending on the year. hour and
		// minute are left unchanged.
		calendar.add(Calendar.MONTH, 3);
    	year = calendar.get(Calendar.YEAR);
    	month = calendar.get(Calendar.MONTH) + 1;
    	day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Global Event Dispatch
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent KE) {
    	AppLog.info("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");

    	// Only the back key's ACTION_DOWN is consumed and routed to onBackBtn, which switches
    	// tabs. Every other event, including the matching key-up, goes to super.
    	if ((KE.getKeyCode() == KeyEvent.KEYCODE_BACK) && (KE.getAction() == KeyEvent.ACTION_DOWN)) {
    		onBackBtn(null);
    		return true;
    	}

    	AppLog.info("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
    	return super.dispatchKeyEvent(KE);
    }
    
    /*
     * 戻るボタン押下
     * 
     */
    public void onBackBtn(View view) {
    	AppLog.info("EVPHV_UI", TAG + " onBackBtn ----->>>");
    	
    	// Tags the list tab's params with FROM_ADD_RESERVATION before switching tabs, so that the
    	// list tab receives them.
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("_FROM_ACTIVITY_", ActivityOrigin.FROM_ADD_RESERVATION);
        parentTab.putParams("_RESERVE_LIST_", params);

        parentTab.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
    	AppLog.info("EVPHV_UI", TAG + " onBackBtn <<<-----");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	AppLog.info("EVPHV_UI", TAG + ".onCreate ---------->>>");
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        //ディスプレイの測定データを取得
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //dp測定
        if(EvUtils.isWideScreenUnsupported(metrics)){
			AppLog.info("EVPHV_UI", TAG + " 360dp");
			setContentView(R.layout.remote_climate_reservation_addreservation_360dp);
        }else if(EvUtils.isModelAspectRatioShort2()){
			AppLog.info("EVPHV_UI", TAG + " Short");
        	setContentView(R.layout.remote_climate_reservation_addreservation_short);
        }else{
        	AppLog.info("EVPHV_UI", TAG + " 320dp");
        	setContentView(R.layout.remote_climate_reservation_addreservation_320dp);
        }

        // TabActivityを取得する
        parentTab = (RemoteClimateTabActivity) getParent();
        
        // サービスマネージャーを準備
        coreService = CoreServiceManager.getInstance(this);
        httpsManager = coreService.getHttpsConnectionManager();

        // アクティビィティ内のリソースを取得
        backButton = (ImageButton) findViewById(R.id.rr_add_back);
        submitButton = (Button) findViewById(R.id.rr_add_btn_ok);
        
        dateLayout = (FrameLayout) findViewById(R.id.rr_add_date_layout);
        repetitionLayout = (LinearLayout) findViewById(R.id.rr_add_repetition_layout);
        timeLayout = (LinearLayout) findViewById(R.id.rr_add_time_layout);
        progressBar = (ProgressBar) findViewById(R.id.rr_add_progress);
        
        repetitionText = (TextView) findViewById(R.id.rr_add_repetition_title);
		timeText = (TextView) findViewById(R.id.rr_add_time);
		titleText = (TextView) findViewById(R.id.rr_add_title);
		// Default title until setScreenMode picks one for the loaded mode.
		titleRes = R.string.STR180002;
		dateText = (TextView) findViewById(R.id.rr_add_date_title);
		deleteButton = (Button) findViewById(R.id.rr_add_btn_del);
		summaryText = (TextView) findViewById(R.id.rr_summary);
		
		// 車両タイプによる説明文の出し分け
		TextView toDateText = (TextView) findViewById(R.id.rr_add_date_to_title);
		toDateText.setText(EvUtils.getTemplateStringId(this, "CTL03025", coreService.getVehicleInfo().getVehicleType()));
		
		// A fresh instance never submits on its first resume.
		pendingResume = false;
		
		// 戻るボタン
    	backButton.setOnClickListener(new AddReservationBackListener(this));

    	// 日付リスナー
    	dateLayout.setOnClickListener(new AddReservationDateClickListener(this));

    	// 繰り返しリスナー
    	repetitionLayout.setOnClickListener(new AddReservationRepetitionClickListener(this));

    	// 時刻リスナー
    	timeLayout.setOnClickListener(new AddReservationTimeClickListener(this));

    	// 削除リスナー
    	deleteButton.setOnClickListener(new AddReservationDeleteClickListener(this));

    	// 登録/更新ボタン
    	submitButton.setOnClickListener(new AddReservationSubmitClickListener(this));

    	AppLog.info("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	AppLog.info("EVPHV_UI", TAG + ".onDestroy ----------");
		System.gc();
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
    	super.onPause();
    	AppLog.info("EVPHV_UI", TAG + ".onPause ---------->>>");
		// Restores the submit button, cancels any pending update and unbinds the service; onResume
		// cancels again and rebinds.
		setProgressVisible(false);
    	httpsManager.cancelUpdate();
    	coreService.unbindService();
    	AppLog.info("EVPHV_UI", TAG + ".onPause <<<----------");
    }
    
    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	super.onResume();
    	AppLog.info("EVPHV_UI", TAG + ".onResume ---------->>>");
    	
    	httpsManager.cancelUpdate();
		coreService.bindService(this);

		// The pending path submits using whatever mode and fields are already held, without
		// reading any params.
		if(pendingResume) {
			pendingResume = false;
			
			// 次の動作へ
			if(parentTab.getResultCode() == Activity.RESULT_OK) {
				// Resetting the result code before submitting stops a later resume from sending
				// the same request again.
				parentTab.setResultCode(Activity.RESULT_CANCELED);
				
				submitReservation();
			}
			// Returning here skips removing the params.
			return;
		} else {
			// These params are removed after loading, so a later resume keeps the form's current
			// entries.
			Map<String, Object> params = (Map<String, Object>)
				parentTab.getParams("_ADD_RESERVATION_");
			if(params != null) {
				AppLog.info("EVPHV_UI", TAG + "." + params);

				ReservationData reservation = null;

				// 遷移元の判断
				ActivityOrigin origin = (ActivityOrigin) (params.get("_FROM_ACTIVITY_"));
				// Coming from the failed list returns before the removeParams calls below, leaving
				// the form and the stored params as they were.
				if(origin == ActivityOrigin.FROM_FAILED) {
					
					// 失敗一覧からの遷移
					return;
				}
				
				// 状態のリセット
				resetSelection();
				
				// 編集の判断
				reservation = (ReservationData) (params.get("_SELECTED_RESERVE_"));
				// Edit path: days and ids come from the reservation. Without one, the values from
				// resetSelection remain.
				if(reservation != null) {
					repetitionFlags[0] = reservation.isMonday();
					repetitionFlags[1] = reservation.isTuesday();
					repetitionFlags[2] = reservation.isWednesday();
					repetitionFlags[3] = reservation.isThursday();
					repetitionFlags[4] = reservation.isFriday();
					repetitionFlags[5] = reservation.isSaturday();
					repetitionFlags[6] = reservation.isSunday();
					timerSettingId = reservation.getReservationId();
					repetitionId = reservation.getRepetitionId();
					
					AppLog.info("EVPHV_UI", TAG + " timerSettingId=" + timerSettingId);
					AppLog.info("EVPHV_UI", TAG + " repetitionId  =" + repetitionId);
				}
				
				// 共通
				setScreenMode(resolveScreenMode(reservation, origin == ActivityOrigin.FROM_ADD_BUTTON));
				initDateTime(reservation);
				refreshDisplay();
			}
			// Also reached when no params were stored.
			parentTab.removeParams("_RESERVE_LIST_");
			parentTab.removeParams("_ADD_RESERVATION_");
		}

    	AppLog.info("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
    	super.onStop();
    	AppLog.info("EVPHV_UI", TAG + ".onStop ----------");
    }
    
    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }

	@Override
	public void onUpdate(String xml, HttpsConnectionManager connection) {
		AppLog.info("EVPHV_UI", TAG + ".onUpdate ---------->>>");
		
		setProgressVisible(false);
		
		XmlParser2 parser = new XmlParser2();
		try {
			ErrorElement error = parser.parseErrorElement(xml);
			if( 0 != error.getErrorCode().length()){
				if(error.getErrorCode().equals("E635")) {
					// タイマーのトランザクションエラーの場合
		            List entityList = parser.parseAirConTimerError(xml);
		            XmlParser2.sortByCompletionDateTime(entityList);
		            Map<String, Object> params = new HashMap<String, Object>();
		            params.put("_FAILED_LIST_", entityList);
		            parentTab.putParams("_FAILED_LIST_", params);
		            showFailedDialog();
		        } else {
		        	// 通常エラーは例外へ
					throw new CenterResponseException(error.getErrorCode(), error.getErrorStatement());
		        }
				// Returns after the E635 path so that no success dialog follows.
				return;
			}

			AppLog.info("EVPHV_UI", TAG + " requestMode=" + requestMode);
			String msgId;
			switch(requestMode) {
			case REQUEST_ADD_ONETIME:
				msgId = "MSG03011";
				showResultDialog(msgId);
				break;
			case REQUEST_ADD_REPEAT:
				msgId = "MSG03011";
				showResultDialog(msgId);
				break;
			case REQUEST_EDIT_ONETIME:
				msgId = "MSG03011";
				showResultDialog(msgId);
				break;
			case REQUEST_EDIT_REPEAT:
				msgId = "MSG03011";
				showResultDialog(msgId);
				break;
			case REQUEST_DEL_ONETIME:
				msgId = "MSG03010";
				showResultDialog(msgId);
				break;
			case REQUEST_DEL_REPEAT:
				msgId = "MSG03010";
				showResultDialog(msgId);
				break;
			}
		} catch (CenterResponseException e) {
			AppLog.info("EVPHV_UI", TAG + " " + e.getDetail());
			// Whichever of these branches matches, every code falls through to the same MSG03051
			// message below.
			if(e.getDetail().equals("E632")
					|| e.getDetail().equals("E634")
					|| e.getDetail().equals("E701")
					|| e.getDetail().equals("E251")) {
				// メッセージ表示のみ
			} else if(e.getDetail().equals("E636")) {
			}
			EvUtils.showEvenButtonMessageResource(parentTab, R.string.MSG03051);
			return;
		} catch (XmlParserException e) {
			EvUtils.showEvenButtonMessageResource(parentTab, R.string.MSG03051);
			return;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", TAG, e);
			EvUtils.showEvenButtonMessageResource(parentTab, R.string.MSG03051);
			return;
		}
		
		AppLog.info("EVPHV_UI", TAG + ".onUpdate <<<----------");
	}

	@Override
	public void onUpdateError(ResultCode resultCode, String xml, HttpsConnectionManager connection) {
		AppLog.info("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
		setProgressVisible(false);
		EvUtils.showMessageResource(parentTab, R.string.STR030005);
		AppLog.info("EVPHV_UI", TAG + ".onUpdateError <<<----------");
	}

    /**
     * リピートフィールドの表示文字列の取得
     * 
     * @return 表示文字列
     */
    String getRepetitionText() {
		String text = "";
		
		if(repetitionFlags[0]) {
			text += getString(R.string.remote_climate_repeat_monday);
		}
		
		if(repetitionFlags[1]) {
			// Checking for an empty string decides whether a separator is needed, so the result
			// never starts with a space.
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_tuesday) : (" " + getString(R.string.remote_climate_repeat_tuesday)));
		}
		
		if(repetitionFlags[2]) {
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_wednesday) : (" " + getString(R.string.remote_climate_repeat_wednesday)));
		}
		
		if(repetitionFlags[3]) {
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_thursday) : (" " + getString(R.string.remote_climate_repeat_thursday)));
		}
		
		if(repetitionFlags[4]) {
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_friday) : (" " + getString(R.string.remote_climate_repeat_friday)));
		}
		
		if(repetitionFlags[5]) {
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_saturday) : (" " + getString(R.string.remote_climate_repeat_saturday)));
		}
		
		if(repetitionFlags[6]) {
			text += ("".equals(text) ? getString(R.string.remote_climate_repeat_sunday) : (" " + getString(R.string.remote_climate_repeat_sunday)));
		}

		if("".equals(text)) {
			text = getString(R.string.str_Remote_AC_NoRepeat);
		}
		AppLog.info("EVPHV_UI", TAG + "曜日:" + text);
    	
		return text;
    }
}
