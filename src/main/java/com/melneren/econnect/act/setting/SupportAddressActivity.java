/*
 * Edits two mail address fields of a support address record and submits the change through the
 * setting manager. The record arrives through core service storage under "_SUPPORT_ADDRESS_" and
 * is picked up on resume. The submit button leads to a confirmation dialog, and
 * validateSupportAddress checks both addresses before it sends the update with this activity as
 * listener. A successful update stores the edited record back under the same key and opens the
 * result tab, while an error shows a dialog chosen by the reported error code. Pause cancels any
 * pending update and unbinds the service; resume cancels again, clears the busy state, reloads the
 * record and rebinds.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.MailValidationResult;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

public class SupportAddressActivity extends Activity implements ICoreServiceListener,ISettingListener{
	private static final String LOG_TAG = SupportAddressActivity.class.getName();

    private CoreServiceManager 	coreServiceManager 	= null;
    private SettingManager		settingManager		= null;

    /**
     * Parent tab host: every dialog and message on this page uses it as context, and it performs
     * all page switches.
     */
    SettingTabActivity tabActivity = null;
    private ProgressBar   progressBar = null;
	private EditText mail02Edit = null;
	private EditText mail03Edit = null;

	private Button   submitButton = null;
	private ImageButton backButton = null;

	/**
	 * Record being edited; it stays null until loadSupportAddress finds stored data, and
	 * validateSupportAddress writes the new addresses into it, so a record must have been loaded
	 * before the user submits.
	 */
	private SmartGBookSupportAddressData supportAddressData = null;

	// Takes over the address data handed in through the core storage
	private void loadSupportAddress(){
		// supportAddressData is replaced on every resume that finds an entry. When the storage has
		// no entry, the data and the text fields keep their current content.
		SmartGBookSupportAddressData storedData = (SmartGBookSupportAddressData)coreServiceManager.getStorage("_SUPPORT_ADDRESS_");
		if(storedData == null){
			return;
		}
		supportAddressData = storedData;

		this.mail02Edit.setText(this.supportAddressData.getMail02());
		this.mail03Edit.setText(this.supportAddressData.getMail03());
		// The entry is removed after use, so a later resume does not overwrite the user's edits
		// with the same stored record.
		coreServiceManager.removeStorage("_SUPPORT_ADDRESS_");
	}

	/**
	 * Locks the form while an update runs: setBusy(true) shows an indeterminate progress bar and
	 * disables submit, back and both fields, and setBusy(false) hides the bar and enables all four
	 * again.
	 */
	final void setBusy(boolean isBusy) {
		int visibility = isBusy ? View.VISIBLE : View.INVISIBLE;
		progressBar.setVisibility(visibility);
		progressBar.setIndeterminate(isBusy);

		submitButton.setEnabled(isBusy ? false : true);
		backButton.setEnabled(isBusy ? false : true);
		mail02Edit.setEnabled(isBusy ? false : true);
		mail03Edit.setEnabled(isBusy ? false : true);
	}

	/**
	 * Shows the Main overlay and asks for confirmation; the dialog is not cancelable, so only its
	 * OK or Cancel button closes it, and the listeners of both buttons receive this activity.
	 */
	private void showConfirmDialog(){
		final String methodName = LOG_TAG + ".showConfirmDialog";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		((Main)tabActivity.getParent()).setOverlayVisible(true);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tabActivity);
		alertBuilder.setMessage(R.string.cstr_common_support_address_msg_mail_confirm);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(getString(R.string.cstr_btn_ok), new SupportAddressConfirmListener(SupportAddressActivity.this));
		alertBuilder.setNegativeButton(getString(R.string.cstr_btn_cancel), new SupportAddressCancelListener(SupportAddressActivity.this));
		alertBuilder.show();
		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	/**
	 * Reads both fields and validates them together; the result decides between submitting the
	 * update and showing one error message.
	 */
	final void validateSupportAddress(){
		final String methodName = LOG_TAG + ".validateSupportAddress";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		String mail02 = ((SpannableStringBuilder)mail02Edit.getText()).toString();
		String mail03 = ((SpannableStringBuilder)mail03Edit.getText()).toString();

		MailValidationResult validateResult = EvUtils.validateMailAddress(mail02, mail03);
		if(MailValidationResult.OK == validateResult){
			supportAddressData.setMail02(mail02);
			supportAddressData.setMail03(mail03);
			// Any result other than ResultCode.OK leaves the form editable and shows
			// ermsg_0200_016; on OK the form is locked while the request runs, with this activity
			// as its listener.
			if (this.settingManager
					.supportAddressChangeUpdate(supportAddressData, this) == ResultCode.OK) {
				setBusy(true);
			} else {
				EvUtils.showMessageResource(
						tabActivity,
						R.string.ermsg_0200_016);
			}
		}else{
			AppLog.log("EVPHV_UI",LOG_TAG + ".validateError:" + validateResult);
			// Default message for any failure not listed below; for example, AT_ERROR selects
			// ermsg_0200_011 and LENGTH_ERROR selects ermsg_0200_009.
			int messageRes = R.string.ermsg_0200_012;
			if(MailValidationResult.REQUIRE_ERROR == validateResult){
				messageRes = R.string.ermsg_0200_010;
			}else if(MailValidationResult.AT_ERROR == validateResult){
				messageRes = R.string.ermsg_0200_011;
			}else if(MailValidationResult.ENCODING_ERROR == validateResult){
				messageRes = R.string.ermsg_0200_001;
			}else if(MailValidationResult.LENGTH_ERROR == validateResult){
				messageRes = R.string.ermsg_0200_009;
			}
			EvUtils.showMessageResource(tabActivity,messageRes);
		}

		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final String methodName = LOG_TAG + ".dispatchKeyEvent";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");

		// The back key's key-down is consumed and routed to onBackBtn, which returns to the
		// Setting page; every other event, including the key-up, takes the default path.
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
		tabActivity.selectTab(SettingTabActivity.SETTING_TAG, null);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String methodName = LOG_TAG + ".onCreate";
        AppLog.log("EVPHV_UI",methodName + " ---------->>>");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Choose the layout that fits the display width
        if(EvUtils.isWideScreenUnsupported(metrics)) {
        	AppLog.log("EVPHV_UI",methodName + " 360dp");
        	setContentView(R.layout.act_setting_support_address_android1_layout);
        } else {
        	AppLog.log("EVPHV_UI",methodName + " 320dp");
        	setContentView(R.layout.act_setting_support_address_layout);
        }

        this.tabActivity = (SettingTabActivity)this.getParent();
        this.coreServiceManager = CoreServiceManager.getInstance(this);
		// The later null checks on settingManager cover the case where getSettingManager returned
		// null here.
		this.settingManager     = this.coreServiceManager.getSettingManager();

        submitButton = (Button)findViewById(R.id.support_address_reg_button);
        progressBar = (ProgressBar)findViewById(R.id.support_address_progress_bar);
        mail02Edit = (EditText)findViewById(R.id.mail_address_second_edit);
        mail03Edit = (EditText)findViewById(R.id.mail_address_third_edit);
	    backButton = (ImageButton)findViewById(R.id.support_address_back_button);

        submitButton.setOnClickListener(new SupportAddressSubmitClickListener(SupportAddressActivity.this));
		backButton.setOnClickListener(new SupportAddressBackClickListener(SupportAddressActivity.this));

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

        // Any pending update is cancelled before the service is unbound.
        if(this.settingManager != null){
        	this.settingManager.cancelUpdate();
        }

		this.coreServiceManager.unbindService();

        AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

    /**
     * Hides the soft keyboard using the clicked view's window token before the confirmation dialog
     * opens, so view must not be null here.
     */
    public void onReg(View view) {
        final String methodName = LOG_TAG + ".onReg";
        AppLog.log("EVPHV_UI",methodName + " ---------->>>");

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        showConfirmDialog();

        AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	@Override
	protected void onResume() {
		super.onResume();

        final String methodName = LOG_TAG + ".onResume";
        AppLog.log("EVPHV_UI",methodName + " ---------->>>");

        // Cancelling again and then calling setBusy(false) makes the form start unlocked even when
        // the page was left while an update was running.
        if(this.settingManager != null){
        	this.settingManager.cancelUpdate();
        }

		setBusy(false);
		// Stored data is loaded after the form is unlocked, and the service is bound last, with
		// this activity as the core service listener.
		loadSupportAddress();
		coreServiceManager.bindService(this);

        AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}


	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public void onUpdateError(ResultCode resultCode, String errorCode,
			String errorStatement, SettingManager manager) {
		final String methodName = LOG_TAG + ".onUpdateError";
        AppLog.log("EVPHV_UI",methodName + " ---------->>>");
		AppLog.log("EVPHV_UI",LOG_TAG + "." + "ResultCode:" + resultCode);
		AppLog.log("EVPHV_UI",LOG_TAG + "." + "ErrorCode:" + errorCode);
		AppLog.log("EVPHV_UI",LOG_TAG + "." + "ErrorStatement:" + errorStatement);

		// The codes "1310" and "2410" each get their own message; any other code, "2899" included,
		// keeps the default ermsg_0200_012.
		int messageId = R.string.ermsg_0200_012;

		if(errorCode.equals("1310")){
			messageId = R.string.ermsg_0200_017;
		}else if(errorCode.equals("2410")){
			messageId = R.string.ermsg_0200_018;
		}else if(errorCode.equals("2899")){
		}

		String message = getString(messageId);
		((Main)tabActivity.getParent()).setOverlayVisible(true);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(tabActivity);
		alertBuilder.setMessage(message);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(R.string.cstr_btn_ok, new SupportAddressErrorOkListener(SupportAddressActivity.this));
		alertBuilder.show();

		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	@Override
	public void onUpdateInitializationData(VehicleInfo vehicleInfo,
			SettingManager manager) {
	}

	@Override
	public void onUpdateNicknameChange(SettingManager manager) {
	}

	@Override
	public void onUpdateNotificationMail(SettingManager manager) {
	}

	@Override
	public void onUpdateSupportAddress(SmartGBookSupportAddressData sAddressData, SettingManager manager) {
	}

	@Override
	public void onUpdateSupportAddressChange(SettingManager manager) {
		final String methodName = LOG_TAG + ".onUpdateSupportAddressChange";
        AppLog.log("EVPHV_UI",methodName + " ---------->>>");

        // Puts the edited record back under the same storage key that loadSupportAddress reads,
        // then opens the result tab.
        coreServiceManager.setStorage("_SUPPORT_ADDRESS_", this.supportAddressData);

        tabActivity.selectTab(SettingTabActivity.RESULT_SUPPORT_ADDRESS_TAG, null);

        AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}
}
