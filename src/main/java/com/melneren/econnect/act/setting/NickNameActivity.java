/*
 * Lets the user edit the vehicle nickname from a screen that runs as a child of
 * SettingTabActivity, which is itself hosted by Main. The confirm button goes through onReg, which
 * hides the keyboard and shows an OK/Cancel dialog whose buttons are handled by
 * NickNameOkDialogListener and NickNameCancelDialogListener. validateNickName checks the text and,
 * if it passes, sends nicknameChangeUpdate with this activity as the ISettingListener. The result
 * comes back later: onUpdateNicknameChange switches to the result tab, and onUpdateError shows an
 * error dialog and stays here. onResume cancels any pending update, unlocks the form, refills the
 * field and binds the core service; onPause cancels and unbinds again.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
 * ニックネーム登録画面に関するクラス
 *
 */
public class NickNameActivity extends Activity implements ICoreServiceListener, ISettingListener
{
    /** TAG NickNameActivity.class.getName */
    private static final String TAG = NickNameActivity.class.getName();

    /** Core Service Manager */
    private CoreServiceManager coreService = null;

    /** Vehicle setting interface */
    private SettingManager settingManager = null;

    /** 設定画面 */
    SettingTabActivity settingTab = null;

    /** progress bar */
    private ProgressBar progressBar = null;

    /** ニックネーム入力欄 */
    private EditText nicknameField = null;

    /** 確認ボタン */
    private Button confirmButton = null;

    /** Back button */
    private ImageButton backButton = null;

    /**
     * Activates or deactivates progress bar and disables other controls.
     * @param isActive true iff indicating locked state.
     */
    final void setLoading(final boolean isActive)
    {
        // While a request is pending, the spinner is shown and the nickname field and confirm
        // button are disabled, so no second submit can come from them. The back button is left
        // enabled.
        progressBar.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        progressBar.setIndeterminate(isActive);
        nicknameField.setEnabled(!isActive);
        confirmButton.setEnabled(!isActive);
    }

    /**
     * Shows the confirmation dialog.
     */
    private void showConfirmDialog()
    {
        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog ---------->>>");

        // These casts assume this activity sits inside SettingTabActivity, which sits inside Main.
        // Either one throws ClassCastException otherwise. This method turns the overlay on but
        // does not turn it off.
        Main main = (Main) settingTab.getParent();
        main.setOverlayVisible(true);

        // The dialog is built on the parent tab activity rather than on this child activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(settingTab);
        builder.setMessage(R.string.setting_save_confirm);
        builder.setCancelable(false);
        // Both button listeners are given this activity, so the dialog's outcome is handled
        // outside this method.
        builder.setPositiveButton(getString(R.string.ok),
                new NickNameOkDialogListener(this));
        builder.setNegativeButton(getString(R.string.Cancel),
                new NickNameCancelDialogListener(this));
        AlertDialog dialog = builder.create();
        // The button-weight adjustment runs when the dialog is shown. The error dialog in
        // onUpdateError does not get it.
        dialog.setOnShowListener(new DialogButtonWeightAdjuster());
        dialog.show();

        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog <<<----------");
    }

    /**
     * ニックネームバリデービションチェック
     */
    final void validateNickName()
    {
        AppLog.debug("EVPHV_UI", TAG + ".validateNickName ---------->>>");

        // The cast assumes the field's Editable is a SpannableStringBuilder. Any other Editable
        // type would throw ClassCastException here.
        String nickName = ((SpannableStringBuilder) nicknameField.
                getText()).toString();
        // OK sends the request. ENCODING_ERROR gets the encoding message. Every other non-OK
        // result gets the length message.
        InputCheckResult res = EvUtils.validateInput(nickName);
        if (InputCheckResult.OK == res)
        {
            // The returned code only says whether the request was accepted. The actual outcome
            // arrives later through onUpdateNicknameChange or onUpdateError on this listener.
            ResultCode rc = settingManager.nicknameChangeUpdate(nickName, this);
            if (rc == ResultCode.OK)
            {
                // The form is locked only after the request is accepted. On refusal it stays
                // usable and a message is shown instead.
                setLoading(true);
            }
            else
            {
                EvUtils.showMessageResource(settingTab, R.string.setting_request_refused);
            }
        }
        else
        {
            int res_id;
            if (InputCheckResult.ENCODING_ERROR == res)
            {
                res_id = R.string.setting_nickname_encoding_error;
            }
            else
            {
                // Any result that is neither OK nor ENCODING_ERROR lands here. A new
                // InputCheckResult value would therefore be reported as a length error.
                res_id = R.string.setting_nickname_length_error;
            }
            EvUtils.showMessageResource(settingTab, res_id);
        }
        AppLog.debug("EVPHV_UI", TAG + ".validateNickName <<<----------");
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");

        // A back-key press is consumed on ACTION_DOWN and sent to the same handler as the
        // on-screen back button, so it never reaches super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            onBackBtn(null);
            return true;
        }

        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent "
                + "<<<----------");
        return super.dispatchKeyEvent(event);
    }

    /**
     * 戻るボタンの共通処理
     * @param view list
     */
    public void onBackBtn(final View view)
    {
        AppLog.debug("EVPHV_UI", TAG + " onClick Back");
        // Returns to the settings tab without passing any tab data. The view argument is unused,
        // which is why the key handler can pass null.
        settingTab.selectTab(SettingTabActivity.SETTING_TAG, null);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");

        // ACTIVITYの表示レイアウトを設定する。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dsm = new DisplayMetrics();
        // 画面サイズを取得する
        getWindowManager().getDefaultDisplay().getMetrics(dsm);

        // A true result picks the _360dp layout, otherwise the standard one. Both layouts must
        // contain every id looked up below, or findViewById returns null and later calls fail.
        boolean is360dp = EvUtils.isWideScreenUnsupported(dsm);
        if (is360dp)
        {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.app_nickname_360dp);
        }
        else
        {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.app_nickname);
        }

        // 親トップ画面経由で各CLASSの処理を呼び出す。
        settingTab = (SettingTabActivity) getParent();

        // Get setting interface
        coreService = CoreServiceManager.getInstance(this);
        // The setting manager is fetched once per creation and shared by validateNickName, onPause
        // and onResume.
        settingManager = coreService.getSettingManager();

        /* Progress bar. */
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        /* Nickname input field. */
        nicknameField = (EditText) findViewById(R.id.nickname);
        /* Reg button. */
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        /* Back button. */
        backButton = (ImageButton) findViewById(R.id.settings_back_btn_c);
        // Each click listener receives this activity and acts through it.
        confirmButton.setOnClickListener(new NickNameRegClickListener(this));
        backButton.setOnClickListener(new NickNameBackClickListener(this));

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppLog.debug("EVPHV_UI", TAG + ".onDestroy ----------");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        AppLog.debug("EVPHV_UI", TAG + ".onPause ---------->>>");

        if (settingManager != null)
        {
            // Any pending update is cancelled before the service is unbound. This pairs with the
            // bindService call in onResume.
            settingManager.cancelUpdate();
        }

        coreService.unbindService();
        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /** On click confirm button. */
    public void onReg(final View view)
    {
        // The clicked view's window token is used to hide the soft keyboard before the dialog
        // appears. Unlike onBackBtn, this needs a non-null view.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        showConfirmDialog();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");

        if (settingManager != null)
        {
            // Cancelling and then calling setLoading(false) means the screen always comes back
            // unlocked, even if a request was sent before leaving.
            settingManager.cancelUpdate();
        }

        setLoading(false);

        // Initialize input fields
        VehicleInfo info = coreService.getVehicleInfo();
        // The nickname comes from the cached vehicle info. An empty value is shown as "-". A null
        // value would throw NullPointerException at equals.
        String nickname = info.getNickname(); // ニックネームを取得
        if (nickname.equals(""))
        {
            nickname = "-";
        }
        nicknameField.setText(nickname);

        // The service is bound only after the fields are filled, mirroring the unbind in onPause.
        coreService.bindService(this);
        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.core.ICoreServiceListener
     *      #onServiceConnected()
     */
    @Override
    public void onServiceConnected()
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.core.ICoreServiceListener
     *      #onServiceDisconnected()
     */
    @Override
    public void onServiceDisconnected()
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener#onUpdateError
     *      (com.melneren.evphv.common.generic.ResultCode, java.lang.String,
     *      java.lang.String,
     * com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateError(
            final ResultCode rc,
            final String errorCode,
            final String errorStatement,
            final SettingManager manager)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
        AppLog.debug("EVPHV_UI", TAG + ".ResultCode:" + rc);
        AppLog.debug("EVPHV_UI", TAG + ".ErrorCode:" + errorCode);
        AppLog.debug("EVPHV_UI", TAG + ".ErrorStatement:" + errorStatement);

        String errStr;
        // Maps the error code to a message. E100 gives the server-response message; E200, E251 and
        // E911 share the retry message; E704 has its own nickname message; anything else gets the
        // generic nickname error. A null errorCode throws NullPointerException here.
        if (errorCode.equals("E100"))
        {
            errStr = getString(R.string.Gbook_Server_Response_Error);
        }
        else if (errorCode.equals("E200")
                || errorCode.equals("E251")
                || errorCode.equals("E911"))
        {
            errStr = getString(R.string.Receive_VIN_failed_Retry_later);
        }
        else if (errorCode.equals("E704"))
        {
            errStr = getString(R.string.setting_nickname_e704);
        }
        else
        {
            errStr = getString(R.string.setting_nickname_error);
        }

        // アラートメッセージの設定
        AlertDialog.Builder builder = new AlertDialog.Builder(settingTab);
        // The dialog is not cancelable, so only OK, handled by NickNameDismissDialogListener,
        // closes it. setLoading is not reset in this method.
        builder.setMessage(errStr);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new NickNameDismissDialogListener(this));
        builder.show();
        // 画面遷移しない
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError <<<----------");
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateInitializationData(
     *      com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo,
     *      com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateInitializationData(
            final VehicleInfo vehicleInfo, final SettingManager manager)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateNicknameChange(com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateNicknameChange(final SettingManager manager)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNicknameChange "
                + "---------->>>");

        // On success the settings tab switches to the nickname result tab without passing any
        // data.
        settingTab.selectTab(SettingTabActivity.RESULT_NICKNAME_TAG, null);

        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNicknameChange "
                + "<<<----------");
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateNotificationMail(com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateNotificationMail(final SettingManager manager)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateSupportAddress(
     *      com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData,
     *      com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateSupportAddress(
            final SmartGBookSupportAddressData address,
            final SettingManager manager)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateSupportAddressChange(
     *      com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateSupportAddressChange(final SettingManager manager)
    {
        // Do nothing
    }

}
