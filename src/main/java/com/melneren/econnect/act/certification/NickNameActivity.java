/*
 * Lets the user edit the vehicle nickname and send it to the setting manager, then hands over to
 * the result screen. onCreate picks a layout by screen width, fills the field with the current
 * nickname and adds a hidden overlay that blocks touches. onReg opens a yes/no dialog, and
 * validateNickName checks the text and calls nicknameChangeUpdate with this activity as listener.
 * The outcome comes back through onUpdateNicknameChange, which opens ResultNickNameActivity, or
 * through onUpdateError, which shows an error dialog. The core service is bound in onResume and
 * unbound in onPause, and any pending setting request is cancelled in both.
 */
package com.melneren.econnect.act.certification;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.DialogButtonWeightAdjuster;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.InputCheckResult;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

/**
 * Screen for entering and registering the vehicle nickname.
 */
public class NickNameActivity extends CertificationBase implements ICoreServiceListener, ISettingListener {

    private static final String TAG = NickNameActivity.class.getName();

    /**
     * Shared instance obtained in onCreate; it supplies the vehicle info and the setting manager,
     * and is bound and unbound with onResume and onPause.
     */
    private CoreServiceManager coreServiceManager = null;

    /**
     * Taken from the core service manager in onCreate; onPause and onResume check it for null
     * before cancelling a pending update.
     */
    private SettingManager settingManager = null;
    /** Progress bar */
    private ProgressBar progressBar = null;
    /** Nickname input */
    private EditText nicknameInput = null;
    /** Confirm button  */
    private Button confirmButton = null;

    /** Clickable overlay that blocks touches on the screen while a dialog is open */
    FrameLayout overlay = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");
        // Must run before setContentView below, because Android rejects window features requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Chooses between the two layout variants; the _360 layout is used when the check returns
        // true, as the log labels show.
        if (EvUtils.isWideScreenUnsupported(mDisplayMetrics)) {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.nickname_360);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.nickname);
        }

        // Setup core service manager
        coreServiceManager = CoreServiceManager.getInstance(this);

        // Setup setting manager
        settingManager = coreServiceManager.getSettingManager();

        // Set View & Listeners
        progressBar = (ProgressBar) findViewById(R.id.progress_overlay);
        nicknameInput = (EditText) findViewById(R.id.et_user);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // Added last to the content view so it sits above the layout's own views; being clickable
        // and GONE, it only absorbs touches once a dialog makes it visible.
        overlay = new FrameLayout(this);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        /* Gets whole view */
        ViewGroup mWholeView = ((ViewGroup) findViewById(android.R.id.content));
        /* Sets overlay layout to whole view. */
        mWholeView.addView(overlay);

        // An empty stored nickname is shown as "-", so the field is never blank; if the user
        // confirms without editing, "-" is what gets validated and sent.
        String sReceptionNickName = coreServiceManager.getVehicleInfo().getNickname();
        if (sReceptionNickName.equals("")) {
            sReceptionNickName = "-";
        }
        nicknameInput.setText(sReceptionNickName);

        // The listener is given this activity so it can call back into it when the button is
        // pressed.
        confirmButton.setOnClickListener(new NickNameRegisterClickListener(this));

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("EVPHV_UI", TAG + ".onDestroy ----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("EVPHV_UI", TAG + ".onPause ---------->>>");
        // Cancels any request still pending before unbinding the service that onResume bound.
        if (settingManager != null) {
            settingManager.cancelUpdate();
        }
        coreServiceManager.unbindService();
        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /**
     * Shows the registration confirmation dialog.
     * @param v target
     */
    public void onReg(View v) {
        showConfirmDialog();
    }

    /**
     * Shows the dialog asking whether to register the nickname.
     */
    private void showConfirmDialog() {
        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog ---------->>>");
        // The overlay is shown before the dialog so the screen underneath cannot be touched; with
        // setCancelable(false), only the yes or no button closes the dialog.
        overlay.setVisibility(View.VISIBLE);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.register_nickName_confirm_dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(this.getString(R.string.BTN_YES),
                new NickNameDialogListener(this));
        alertDialogBuilder.setNegativeButton(this.getString(R.string.BTN_NO),
                new NickNameDialogCancelListener(this));
        final AlertDialog dialog = alertDialogBuilder.create();
        // Runs when the dialog appears, after its buttons exist.
        dialog.setOnShowListener(new DialogButtonWeightAdjuster());
        dialog.show();
        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog <<<----------");
    }
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");
        // Clears any leftover request before binding the service again for this resume.
        if (settingManager != null) {
            settingManager.cancelUpdate();
        }
        coreServiceManager.bindService(this);
        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceConnected() {
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceDisconnected() {
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateNotificationMail(SettingManager manager) {
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateNicknameChange(SettingManager manager) {
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNicknameChange ---------->>>");

        // Success callback of nicknameChangeUpdate: the result screen replaces this one, and
        // finish removes this screen from the back stack.
        final Intent intent = new Intent(this, ResultNickNameActivity.class);
        startActivity(intent);
        finish();
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNicknameChange <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateInitializationData(VehicleInfo vehicle, SettingManager manager) {
    }

    /**
     * Sets the busy state.
     * @param busy whether it's busy or not
     */
    final void setBusy(final boolean busy) {
        // With busy true, shows an indeterminate progress bar and disables the input and the
        // confirm button, so a second request cannot be started while one is pending.
        progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        progressBar.setIndeterminate(busy);
        nicknameInput.setEnabled(!busy);
        confirmButton.setEnabled(!busy);
    }

    /**
     * Validates the entered nickname and, if valid, requests the nickname change.
     */
    final void validateNickName() {
        AppLog.debug("EVPHV_UI", TAG + ".validateNickName ---------->>>");
        String nickName = nicknameInput.getText().toString();

        // Only an OK result leads to a server request; every other result shows a message and
        // leaves the screen usable.
        InputCheckResult ret = EvUtils.validateInput(nickName);
        if (InputCheckResult.OK == ret) {
                ResultCode result;

                // This activity is passed as listener, so a ResultCode of OK only means the
                // request was accepted; the screen goes busy and waits for onUpdateNicknameChange
                // or onUpdateError. Any other code shows the system error without going busy.
                result = settingManager.nicknameChangeUpdate(nickName, this);
                if (result == ResultCode.OK) {
                    setBusy(true);
                } else {
                    EvUtils.showMessageResource(this, R.string.error_system);
                }
        } else
        {
            int stringId = 0;
            // ENCODING_ERROR gets its own message; every other failed check uses the general
            // nickname error.
            if(InputCheckResult.ENCODING_ERROR == ret)
            {
                stringId = R.string.error_encode;
            } else {
                stringId = R.string.edit_nickname_error;
            }
            EvUtils.showMessageResource(this, stringId);
        }
        AppLog.debug("EVPHV_UI", TAG + ".validateNickName <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateSupportAddress(SmartGBookSupportAddressData data, SettingManager manager) {
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateSupportAddressChange(SettingManager manager) {
    }

    /** {@inheritDoc} */
    @Override
    public void onUpdateError(ResultCode result, String errorCode, String errorStatement,
            SettingManager manager) {
        final String id = "EVPHV_UI";
        String errString = "";
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
        AppLog.debug(id, TAG + ".ResultCode:" + result);
        AppLog.debug(id, TAG + ".ErrorCode:" + errorCode);
        AppLog.debug(id, TAG + ".ErrorStatement:" + errorStatement);


        // Maps the server error code to a message: E100 gives the server response error, E200,
        // E251 and E911 give the retry-later message, E704 gives the change-refused message, and
        // any other code falls back to the generic server error. For example "E251" shows
        // Receive_VIN_failed_Retry_later.
        if (errorCode.equals("E100")) {
            errString = getString(R.string.Gbook_Server_Response_Error);
        } else if (errorCode.equals("E200") || errorCode.equals("E251") || errorCode.equals("E911")) {
            errString = getString(R.string.Receive_VIN_failed_Retry_later);
        } else if (errorCode.equals("E704")) {
        	errString = getString(R.string.nickname_change_refused);
        } else {
            errString = getString(R.string.SeverError);
        }

        // The overlay blocks the screen again while this non-cancellable dialog is open; its
        // single OK button is handled by NickNameRetryDialogListener.
        overlay.setVisibility(View.VISIBLE);
        final AlertDialog.Builder check_duplication = new AlertDialog.Builder(this);
        check_duplication.setMessage(errString);
        check_duplication.setCancelable(false);
        check_duplication.setPositiveButton("OK", new NickNameRetryDialogListener(this));
        check_duplication.show();
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError <<<----------");
    }

}
