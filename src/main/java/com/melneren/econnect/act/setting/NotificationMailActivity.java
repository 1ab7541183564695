/*
 * Shows and changes the notification-mail setting through a toggle, from a screen that runs as a
 * child of SettingTabActivity inside Main. onResume cancels any pending update, sets the toggle
 * from the cached vehicle info, unlocks the controls and binds the core service; onPause cancels
 * and unbinds. The save button leads to onReg, which shows an OK/Cancel dialog;
 * ScoreRadioGroupListener handles OK and HistoryTouchListener handles Cancel, both given this
 * activity. Because the activity is the ISettingListener, results come back through
 * onUpdateNotificationMail, which moves to the result tab, or onUpdateError, which shows a dialog
 * and stays on this screen.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.DialogButtonWeightAdjuster;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

/**
 * 通知メール登録画面に関するクラス
 *
 */
public class NotificationMailActivity extends Activity
        implements ICoreServiceListener, ISettingListener
{
    /** NotificationMailActivity.class.getName */
    private static final String TAG = NotificationMailActivity.class.getName();

    /** Core Service Manager */
    private CoreServiceManager coreService = null;

    /** Vehicle setting interface */
    SettingManager settingManager = null;

    /** 設定画面 */
    SettingTabActivity settingTab = null;

    /** プログレスバー */
    private ProgressBar progressBar = null;

    /** 保存ボタン */
    private Button saveButton = null;

    /** 通知メールスイッチ */
    ToggleButton mailToggle = null;

    /** Back button */
    private ImageButton backButton = null;

    /**
     * Activates or deactivates progress bar and disables other controls.
     * @param isActive true iff indicating locked state.
     */
    final void setLoading(final boolean isActive)
    {
        // The spinner runs while a request is pending, and the save button and toggle are
        // disabled. The back button stays usable.
        progressBar.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        progressBar.setIndeterminate(isActive);
        saveButton.setEnabled(!isActive);
        mailToggle.setEnabled(!isActive);
    }

    /**
     * 登録確認ダイアログ表示
     */
    private void showConfirmDialog()
    {
        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog ---------->>>");

        // This requires the parent chain this activity, then SettingTabActivity, then Main;
        // otherwise the cast throws ClassCastException. The overlay is turned on here and not
        // turned off in this method.
        Main main = (Main) settingTab.getParent();
        main.setOverlayVisible(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(settingTab);
        builder.setMessage(R.string.setting_save_confirm);
        builder.setCancelable(false);
        String save = getString(R.string.ok);
        // The positive and negative buttons are handled by these two listeners, each holding this
        // activity; settingManager and mailToggle are package-private so other classes in this
        // package can reach them.
        builder.setPositiveButton(save, new ScoreRadioGroupListener(this));
        String reg_cancel = getString(R.string.Cancel);
        builder.setNegativeButton(reg_cancel, new HistoryTouchListener(this));
        AlertDialog dialog = builder.create();
        // Button weights are adjusted when the dialog is shown.
        dialog.setOnShowListener(new DialogButtonWeightAdjuster());
        dialog.show();

        AppLog.debug("EVPHV_UI", TAG + ".showConfirmDialog <<<----------");
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");

        // A back-key press on ACTION_DOWN is consumed and routed to onBackBtn(null), so
        // super.dispatchKeyEvent never sees it.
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
        // Goes back to the settings tab without tab data. The view argument is ignored, so null is
        // accepted.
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

        // The layout is chosen by screen check. Both layouts must define every id looked up below.
        boolean is360dp = EvUtils.isWideScreenUnsupported(dsm);
        if (is360dp)
        {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.app_notificationmail_360dp);
        }
        else
        {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.app_notificationmail);
        }

        // 親トップ画面経由で各CLASSの処理を呼び出す。
        settingTab = (SettingTabActivity) getParent();

        // Get setting interface
        coreService = CoreServiceManager.getInstance(this);
        // The setting manager is obtained once here and reused by onPause, onResume and the
        // package-level listeners.
        settingManager = coreService.getSettingManager();

        // プログレスバー
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // 保存ボタン
        saveButton = (Button) findViewById(R.id.notificationsave_btn);

        // Back button
        backButton = (ImageButton) findViewById(R.id.settings_back_btn_c);

        // Notification mail input field.
        mailToggle = (ToggleButton) findViewById(R.id.notification_btn);

        // 通知説明
        TextView notificationTxt = (TextView) findViewById(R.id.notification_txt);
        // Only a vehicle type equal to "1" selects the _phv description; any other value gets the
        // general text. A null type throws NullPointerException.
        notificationTxt.setText(coreService.getVehicleInfo()
                .getVehicleType().equals("1")
                ? R.string.setting_mail_description_phv
                : R.string.setting_mail_description);

        saveButton.setOnClickListener(new NotificationMailSaveClickListener(this));
        backButton.setOnClickListener(new NotificationMailBackClickListener(this));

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
            // Any pending update is cancelled, then the service is unbound. This pairs with the
            // bind at the end of onResume.
            settingManager.cancelUpdate();
        }

        coreService.unbindService();
        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /**
     * 「登録」ボタン押下
     * @param view ボタン
     */
    public void onReg(final View view)
    {
        // There is no text input on this screen, so unlike the nickname screen no keyboard is
        // hidden first.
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
            // Cancelling here, then setting the toggle and calling setLoading(false), means the
            // screen always comes back unlocked and shows the stored value rather than a
            // half-submitted one.
            settingManager.cancelUpdate();
        }

        // Initialize input fields
        VehicleInfo info = coreService.getVehicleInfo();
        // The toggle reflects the cached vehicle info on every resume, so an unsaved change is
        // discarded when the screen is left and reopened.
        boolean notificate = info.getNotificationMail();
        mailToggle.setChecked(notificate);

        setLoading(false);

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
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateError(com.melneren.evphv.common.generic.ResultCode,
     *      java.lang.String, java.lang.String,
     *      com.melneren.evphv.lib.api.SettingManager)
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
        // E100 gives the server-response message, and E200, E251 and E911 share the retry message.
        // Every other code gets the mail error, because this screen has no E704 branch. A null
        // errorCode throws NullPointerException.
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
        else
        {
            errStr = getString(R.string.setting_mail_error);
        }

        // アラートメッセージの設定
        AlertDialog.Builder builder = new AlertDialog.Builder(settingTab);
        builder.setMessage(errStr);
        builder.setCancelable(false);
        // The dialog is not cancelable, so it closes only through OK, handled by
        // HomeOkClickListener. The screen does not change.
        builder.setPositiveButton(R.string.ok, new HomeOkClickListener(this));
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
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener
     *      #onUpdateNotificationMail(com.melneren.evphv.lib.api.SettingManager)
     */
    @Override
    public void onUpdateNotificationMail(final SettingManager manager)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNotificationMail "
                + "---------->>>");

        // On success the settings tab switches to the notification-mail result tab without data.
        settingTab.selectTab(
                SettingTabActivity.RESULT_NOTIFICATION_MAIL_TAG, null);

        AppLog.debug("EVPHV_UI", TAG + ".onUpdateNotificationMail "
                + "<<<----------");
    }

    /* (non-Javadoc)
     * @see com.melneren.evphv.lib.api.ISettingListener#onUpdateSupportAddress(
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
