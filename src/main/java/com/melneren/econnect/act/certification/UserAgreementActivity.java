package com.melneren.econnect.act.certification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

/**
 * Screen where the user agrees or disagrees to the terms. On agree it drives CAN-BT activation and
 * the Subscribe update through CertificationManager, and it receives their results as
 * ICertificationListener callbacks. procState records which update is in flight, so onUpdateError
 * can tell a failed activation from a failed Subscribe.
 */
public class UserAgreementActivity extends CertificationBase
implements ICoreServiceListener, ICertificationListener {
	/** Log tag */
	private static final String logTag = UserAgreementActivity.class.getName();

	/** Core library service (wrapper) */
	private CoreServiceManager coreService = null;

	/** Certification manager */
	CertificationManager certificationManager = null;

	/** progressBar object */
	private ProgressBar progressBar = null;

	/** Agree button object */
	private Button agreeButton = null;

	/** Disagree button object */
	private Button disagreeButton = null;

	/** Alert dialog for activating dialog */
	private AlertDialog activatingDialog = null;

	/** retry count of obtaining CAN BT serial number */
	int canBtRetryCount = 0;

	/** procedure state */
	UserAgreementProcState procState = null;

	/** execution flag of CAN BT activation */
	private boolean canBtActivationDone = false;

	/**
	 * Let the core do CAN-BT activation.
	 */
	private void activateCanBt() {
		// Offers CAN-BT activation when no vehicle record is available. The positive button resets
		// the retry count and starts activation. The negative button shows a message and ends the
		// procedure. The flag is cleared first, so a later Subscribe TSC_RESULT_ERROR picks
		// alert_msg_28 unless activation succeeds in between.
		AppLog.log("EVPHV_UI", logTag + ".activateCanBt ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		// clear flag
		canBtActivationDone = false;

		// show the confirmation dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
		alertDialog.setMessage(R.string.alert_msg_34) ;
		// Not cancelable, so the dialog can only end through one of its two buttons.
		alertDialog.setCancelable(false) ;
		String buttonText = getString(R.string.alert_014) ;
		alertDialog.setPositiveButton(
				buttonText,
				new CanBtRetryDialogListener(this)) ;
		buttonText = getString(R.string.alert_055) ;
		alertDialog.setNegativeButton(
				buttonText,
				new UserAgreementCancelDialogListener(this)) ;
		alertDialog.show() ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".activateCanBt <<<----------") ;
	}

	/**
	 * Process when user taps Agree button.
	 * @param v		View object
	 */
	final void onAgreeClick(View v) {
		// Branches on the vehicle record. A null record offers CAN-BT activation, and an already
		// activated vehicle goes to Main. Other hardware confirms before Subscribe, while DCM
		// subscribes directly. Both comparisons are exact and case-sensitive: only "TRUE" counts
		// as activated, and any hardware type other than "DCM" takes the CAN-BT path.
		AppLog.log("EVPHV_UI", logTag + ".agree_OnClick ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		// get vehicle ID record
		CoreServiceManager.VehicleInfo rec = this.coreService.getVehicleInfo() ;

		// check values
		if (null == rec){
			// when connection fails
			AppLog.log("EVPHV_UI", logTag + ".**********.VehicleInfoRecord = NULL") ;

			// let the core do CAN-BT activation
			this.activateCanBt() ;
		}
		// Successful connection(=when gets information
		else {
			// when CAN-BT is already activated
			if (rec.getActivatedFlag().equals("TRUE")) {
				// debug
				AppLog.log("EVPHV_UI", logTag + ".**********.VehicleInfoRecord.ActivatedFlag = TRUE") ;
				// Already activated, so Subscribe is skipped; finish keeps back from returning
				// here.
				Intent intent = new Intent(this, Main.class) ;
				startActivity(intent) ;
				finish() ;
			}
			// The hardware type is CAN-BT
			else if (!rec.getHardwareType().equals("DCM")) {
				// debug
				AppLog.log("EVPHV_UI", logTag + ".**********.VehicleInfoRecord.HardwareType = CAN-BT") ;

				// show the alert dialog
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
				alertDialog.setMessage(R.string.alert_msg_39) ;
				alertDialog.setCancelable(false) ;
				String buttonText = getString(R.string.alert_013) ;
				alertDialog.setPositiveButton(
						buttonText,
						new UserAgreementSubscribeDialogListener(this));
				alertDialog.show() ;
			}
			// The hardware type is DCM
			else {
				// debug
				AppLog.log("EVPHV_UI", logTag + ".**********.VehicleInfoRecord.HardwareType = DCM") ;

				// Proceed to the next step
				this.procState = UserAgreementProcState.UPDATING_SUBSCRIBE ;

				// update Subscribe API
				ResultCode rc = this.certificationManager.subscribeUpdate(this) ;
				// procState is set before the call, so any error callback for this request is
				// handled as a Subscribe error. On a non-OK return no progress is shown and no
				// dialog appears; only procState moves to FINISHED.
				if (rc == ResultCode.OK) {
					// when succeeded
					this.setViewState(UserAgreementViewState.UPDATING_SHOW) ;
				} 
				else {
					// when failed
					this.procState = UserAgreementProcState.FINISHED ;
				}
			}
		}

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".agree_OnClick <<<----------") ;
	}

	/**
	 * Clear the activating CAN_BT dialog.
	 */
	private void clearActivatingDialog() {
		AppLog.log("EVPHV_UI", logTag + ".clearActivatingCanBtDialog ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;
		if(null != this.activatingDialog){
			// when an instance of the dialog is available
			AppLog.log("EVPHV_UI", logTag + " this.mActivatingAlertDialog=" + this.activatingDialog.toString()) ;
		}

		// clear the dialogue
		if (this.activatingDialog != null) {
			// clear the dialogue
			this.activatingDialog.cancel() ;
			// Nulled after cancel so repeated calls are no-ops; retryGetCanBtSerial and the error
			// paths call this more than once.
			this.activatingDialog = null;
		}

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".clearActivatingCanBtDialog <<<----------") ;
	}

	/**
	 * Process when user taps Disagree button.
	 * @param v
	 */
	final void onDisagreeClick(View v) {
		AppLog.log("EVPHV_UI", logTag + ".disagree_OnClick ---------->>>") ;
		// Disagree returns to login without touching procState or the certification manager.
		Intent intent = new Intent(this, LoginActivity.class) ;
		startActivity(intent) ;
		finish() ;
		AppLog.log("EVPHV_UI", logTag + ".disagree_OnClick <<<----------") ;
	}

	/**
	 * Set the view state.
	 * @param nextViewState	Next view state
	 */
	final void setViewState(UserAgreementViewState nextViewState) {
		AppLog.log("EVPHV_UI", logTag + ".setViewState ---------->>>") ;

		// INITIAL and UPDATING_HIDE share one branch that re-enables both buttons. UPDATING_SHOW
		// disables them, so no second Agree or Disagree can start while an update runs.
		switch (nextViewState) {
		case INITIAL:
		case UPDATING_HIDE:
			this.progressBar.setVisibility(View.INVISIBLE) ;
			this.progressBar.setIndeterminate(false) ;
			this.agreeButton.setEnabled(true);
			this.disagreeButton.setEnabled(true);
			break;
		case UPDATING_SHOW:
			this.progressBar.setVisibility(View.VISIBLE) ;
			this.progressBar.setIndeterminate(true) ;
			this.agreeButton.setEnabled(false);
			this.disagreeButton.setEnabled(false);
			break;
		}

		AppLog.log("EVPHV_UI", logTag + ".setViewState <<<----------") ;
	}

	/**
	 * Show an error dialog.
	 * @param msg	Error message
	 */
	final void showErrorDialog(String msg) {
		// Every error shown here ends on the login screen through
		// UserAgreementLoginDialogListener.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
		alertDialog.setMessage(msg) ;
		alertDialog.setCancelable(false) ;
		String buttonText = getString(R.string.alert_013) ;
		alertDialog.setPositiveButton(
				buttonText,
				new UserAgreementLoginDialogListener(this)) ;
		alertDialog.show() ;
	}	

	/**
	 * Judge retry counts in CAN BT number and serial acquisition.
	 */
	final void retryGetCanBtSerial() {
		// Each call starts one activation attempt while canBtRetryCount is 0 to 2, then increments
		// it. Starting from 0, attempts run at counts 0, 1 and 2, which makes three; the fourth
		// call finds 3 and goes to login. The count rises even when the request fails at once.
		AppLog.log("EVPHV_UI", logTag + ".tryGetCanBtSerial ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;
		AppLog.log("EVPHV_UI", logTag + " this.mCanBTActivateRetryNum=" + this.canBtRetryCount) ;

		// judge retry counts
		this.clearActivatingDialog() ;
		if (this.canBtRetryCount <= 2) {
			// show the dialog to display a message
			this.clearActivatingDialog() ;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.alert_msg_32);
			alertDialog.setCancelable(false);
			String buttonText = getString(R.string.alert_024);
			alertDialog.setPositiveButton(
					buttonText,
					new UserAgreementCancelUpdateListener(this)) ;
			// Kept in activatingDialog so onUpdateCanBtActivation, onUpdateError or the failure
			// branch below can dismiss it. procState is set before the request so its error
			// callback is routed to the activation branch of onUpdateError.
			this.activatingDialog = alertDialog.show();

			// Update the status (during the CAN-BT activation updates)
			this.procState = UserAgreementProcState.UPDATING_CANBT_ACTIVATION;

			// activate CAN-BT
			ResultCode result = this.certificationManager.canBtActivationUpdate(this);

			// Count up
			this.canBtRetryCount++ ;

			// Immediate failure: the activating dialog is replaced by an error dialog that leads
			// to login, and no retry is offered here.
			if (result != ResultCode.OK) {
				// When abnormal
				// debug
				AppLog.log("EVPHV_UI", logTag + " result==" + result.toString()) ;
				// Update the status (complete the authentication processing)
				this.procState = UserAgreementProcState.FINISHED ;
				// Close the dialogue
				this.clearActivatingDialog();
				alertDialog = new AlertDialog.Builder(this) ;
				alertDialog.setMessage(R.string.alert_msg_33) ;
				alertDialog.setCancelable(false) ;
				buttonText = getString(R.string.alert_013) ;
				alertDialog.setPositiveButton(
						buttonText,
						new UserAgreementErrorLoginListener(this)) ; 
				alertDialog.show() ;
			} 
			else {
				// When normal
				AppLog.log("EVPHV_UI", logTag + " result==" + result.toString()) ;
			}
		} 
		else {
			// move to login screen
			Intent intent = new Intent(this, LoginActivity.class) ;
			// Retry budget used up; the flow restarts from login.
			startActivity(intent) ;
			finish() ;
		}

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".tryGetCanBtSerial <<<----------") ;
	}

	//=====================================================================
	// Event handlers for UI.
	//=====================================================================

	/**
	 * This is the event handler is called when the screen is created entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", logTag + ".onCreate ---------->>>") ;

		// Hide the window title.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// choose the layout depending on the display metrics.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The title feature request above must stay before setContentView, because Android rejects
		// window feature requests once content has been added.
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		int contentViewId = 0;
		if (EvUtils.isWideScreenUnsupported(displayMetrics)) {
			// for 360dp
			AppLog.log("EVPHV_UI", logTag + " 360dp");
			contentViewId = R.layout.activity_user_agreement_360;
		} 
		else {
			// for 320dp
			AppLog.log("EVPHV_UI", logTag + " 320dp");
			contentViewId = R.layout.activity_user_agreement_320;
		}
		// Both layouts must define progressBar, agreeButton and disagreeButton, since the
		// findViewById results below are used without null checks.
		super.setContentView(contentViewId);

		// Create a core manager.
		this.coreService = CoreServiceManager.getInstance(this) ;
		// get certification manager
		this.certificationManager = this.coreService.getCertificationManager() ;

		// get views
		this.progressBar = (ProgressBar)findViewById(R.id.progressBar) ;
		this.agreeButton = (Button)findViewById(R.id.agreeButton) ;
		this.disagreeButton = (Button)findViewById(R.id.disagreeButton) ;

		// add listeners
		this.agreeButton.setOnClickListener(
				new UserAgreementClickListener(this));
		this.disagreeButton.setOnClickListener(
				new UserAgreementDisagreeClickListener(this));

		AppLog.log("EVPHV_UI", logTag + ".onCreate <<<----------") ;
	}

	/**
	 * This is the event handler is called when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", logTag + ".onDestroy ----------") ;
	}

	/**
	 * This is the event handler is called when this activity is
	 * moved to the background, or when a screen is working.
	 */
	@Override
	protected void onPause() {
		// Any pending certification update is cancelled before unbinding whenever the screen
		// leaves the foreground. onResume restarts the flow from INITIAL.
		super.onPause();
		AppLog.log("EVPHV_UI", logTag + ".onPause ---------->>>") ;

		// Cancel the certification service update
		if (this.certificationManager != null) {
			this.certificationManager.cancelUpdate();
		}

		// unbind core service
		this.coreService.unbindService() ;

		AppLog.log("EVPHV_UI", logTag + ".onPause <<<----------") ;
	}

	/**
	 * This is the event handler is called when returning from the background to this activity.
	 */
	@Override
	protected void onResume() {
		// Returning to this screen always restarts from the agreement choice: the flag, view and
		// procState are reset. canBtRetryCount is not reset here; only CanBtRetryDialogListener
		// zeroes it.
		super.onResume();
		AppLog.log("EVPHV_UI", logTag + ".onResume ---------->>>") ;

		// Cancel the certification service update
		if (this.certificationManager != null) {
			this.certificationManager.cancelUpdate();
		}

		// bind core service
		this.coreService.bindService(this) ;

		// initialization of control variable
		this.canBtActivationDone = false ;

		// reset the view state
		this.setViewState(UserAgreementViewState.INITIAL) ;

		// initialize state
		this.procState = UserAgreementProcState.INITIAL ;

		AppLog.log("EVPHV_UI", logTag + ".onResume <<<----------") ;
	}

	//=====================================================================
	// Implementation codes for ICoreServiceListener
	//=====================================================================

	/**
	 * Event is raised when the connection to the core service has been established.
	 */
	@Override
	public void onServiceConnected() {
		// nothing to do
	}

	/**
	 * Event is raised when the connection to the core service has been disconnected.
	 */
	@Override
	public void onServiceDisconnected() {
		// nothing to do
	}

	//=====================================================================
	// Implementation codes for ICertificationListener
	//=====================================================================

	/**
	 * Event is raised when Authentication Update has been executed.
	 * @param mngr		Certification from which authentication has been performed.
	 */
	@Override
	public void onUpdateAuthenticationData(CertificationManager mngr) {
		// nothing to do
	}

	/**
	 * Event is raised when InitializationData Update has been executed.
	 * @param rec		contents of the vehicle information.
	 * @param mngr		Certification from which initialization has been performed.
	 */
	@Override
	public void onUpdateInitializationData(VehicleInfo rec, CertificationManager mngr) {
		// nothing to do
	}

	/**
	 * Event is raised when CAN-BT Activation Update has been executed.
	 * @param serial	CAN-BT serial
	 * @param mngr		Certification from which CAN-BT Activation has been performed.
	 */
	@Override
	public void onUpdateCanBtActivation(String serial, CertificationManager mngr) {
		// Activation succeeded, so the flag is set, the activating dialog is dismissed, and the
		// Subscribe update runs as in the DCM path. The serial argument is not read.
		AppLog.log("EVPHV_UI", logTag + ".onUpdateCanBtActivation ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		// CAN-BT activation
		this.canBtActivationDone = true ;

		// Dismiss confirmation dialog
		this.clearActivatingDialog() ;

		this.procState = UserAgreementProcState.UPDATING_SUBSCRIBE ;

		// update Subscribe API
		ResultCode rc = this.certificationManager.subscribeUpdate(this) ;
		if (rc == ResultCode.OK) {
			this.setViewState(UserAgreementViewState.UPDATING_SHOW) ;
		} 
		else {
			this.procState = UserAgreementProcState.FINISHED ;
		}

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".onUpdateCanBtActivation <<<----------") ;
	}

	/**
	 * Event is raised when an error occurred.
	 * @param rc		Result code
	 * @param cd1		Error code
	 * @param cd2		Second error argument
	 * @param mngr		Certification from which error occurred.
	 */
	@Override
	public void onUpdateError(ResultCode rc, String cd1, String cd2, CertificationManager mngr) {
		// Acts only in the two UPDATING states; in INITIAL or FINISHED the error is logged and
		// ignored. That covers errors arriving after UserAgreementCancelUpdateListener has set
		// FINISHED.
		AppLog.log("EVPHV_UI", logTag + ".onUpdateError ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + this.procState.toString()) ;
		AppLog.log("EVPHV_UI", logTag + " errorCode=" + rc) ;
		AppLog.log("EVPHV_UI", logTag + " arg1=" + cd1) ;
		AppLog.log("EVPHV_UI", logTag + " arg2=" + cd2) ;

		// when CAN-BT activation retry
		if (this.procState == UserAgreementProcState.UPDATING_CANBT_ACTIVATION) {
			// Update the status (complete the authentication processing)
			this.procState = UserAgreementProcState.FINISHED ;

			// Clear the dialog
			this.clearActivatingDialog();
			// Both branches use the same button label. Only a timeout offers a retry through
			// CanBtRetryListener, which keeps canBtRetryCount and so shares the three-attempt
			// limit.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this) ;
			alertDialog.setMessage(R.string.alert_msg_33) ;
			alertDialog.setCancelable(false);
			String buttonText ;
			DialogInterface.OnClickListener buttonListener = null ;
			// when ResultCode is CAN_BT_ACTIVATION_TIMEOUT
			if (rc == ResultCode.CAN_BT_ACTIVATION_TIMEOUT) {
				buttonText = getString(R.string.alert_013) ;
				buttonListener = new CanBtRetryListener(this) ;
			} 
			// when ResultCode is not CAN_BT_ACTIVATION_TIMEOUT 
			else {
				buttonText = getString(R.string.alert_013) ;
				buttonListener = new UserAgreementErrorLoginListener(this) ;
			}
			alertDialog.setPositiveButton(
					buttonText,
					buttonListener) ; 
			alertDialog.show() ;
		}

		// when Subscribe update 
		else if (this.procState == UserAgreementProcState.UPDATING_SUBSCRIBE) {
			// A TSC_RESULT_ERROR with code "E703" leaves for InducedResignActivity without a
			// dialog. Other TSC_RESULT_ERROR codes pick the message by whether activation
			// succeeded on this pass. TSC_TIMEOUT and every other code get fixed messages.
			String alertMessage = null;
			// when ResultCode is TSC_RESULT_ERROR
			if (rc == ResultCode.TSC_RESULT_ERROR) {
				// when ErrorCode = 703
				if (cd1.equals("E703")){
					// Cancellation decision processing
					Intent intent = new Intent(this, InducedResignActivity.class);
					startActivity(intent);
					this.finish();
				}
				// when ErrorCode != 703
				else{
					// when the system error message
					if (this.canBtActivationDone == false){
						alertMessage = getString(R.string.alert_msg_28);
					}
					// when the error of CAN-BT activation
					else{
						alertMessage = getString(R.string.alert_msg_33);
					}
					this.showErrorDialog(alertMessage) ;
				}
			}
			// When ResultCode is TSC_TIMEOUT
			else if (rc == ResultCode.TSC_TIMEOUT){
				// when the system error message
				alertMessage = getString(R.string.alert_msg_33);
				this.showErrorDialog(alertMessage) ;
			}
			// When ResultCode is not TSC_RESULT_ERROR ande TSC_TIMEOUT
			else {
				// when the for Communication breaks down message
				alertMessage = getString(R.string.alert_msg_27);
				this.showErrorDialog(alertMessage) ;
			}

			// Hide the progress bar
			this.setViewState(UserAgreementViewState.UPDATING_HIDE);

			// Update the status (complete the authentication processing)
			this.procState = UserAgreementProcState.FINISHED;
		}
		// The other state
		else {
			// do nothing for now.
		}

		AppLog.log("EVPHV_UI", logTag + " mProcState=" + this.procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".onUpdateError <<<----------") ;	
	}

	/**
	 * Event is raised when Subscribe Update has been executed.
	 * @param rec		Contents of the vehicle information.
	 * @param mngr		Certification from which Subscribe  has been performed.
	 */
	@Override
	public void onUpdateSubscribe(VehicleInfo rec, CertificationManager mngr) {
		// Subscribe success always moves on to NickNameActivity; the record is not read here.
		AppLog.log("EVPHV_UI", logTag + ".onUpdateSubscribe ---------->>>") ;

		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		// Update the status (complete the authentication processing)
		this.procState = UserAgreementProcState.FINISHED ;

		// Call nickname screen
		Intent intent = new Intent(this, NickNameActivity.class) ;
		startActivity(intent) ;
		this.finish() ;
		// debug
		AppLog.log("EVPHV_UI", logTag + " mProcState=" + procState.toString()) ;

		AppLog.log("EVPHV_UI", logTag + ".onUpdateSubscribe <<<----------") ;
	}

	/**
	 * Event is raised when UnsubscribeUpdate has been executed.
	 * @param mngr		Certification from which Unsubscribe has performed.
	 */
	@Override
	public void onUpdateUnsubscribe(CertificationManager mngr) {
		// nothing to do
	}

}
