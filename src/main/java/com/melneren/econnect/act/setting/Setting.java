/*
 * Shows and edits app settings inside a parent SettingTabActivity, whose tabs it switches to open
 * other settings screens. onCreate finds the rows and toggles and wires their listeners; onResume
 * refreshes the shown values and binds the core service; onPause cancels pending work and unbinds.
 * Requests to SettingManager and CertificationManager run asynchronously and answer through the
 * listener callbacks below. The state field records which request is pending: it drives the busy
 * UI through setBusy and picks the message in the two onUpdateError handlers. Unsubscribing takes
 * two requests in turn, re-authentication then unsubscription, and then moves to the login screen.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.act.certification.LoginActivity;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.api.ISettingListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.util.Map;

/**
 * 設定アクティビティクラス.
 */
public class Setting extends Activity implements ICoreServiceListener, ISettingListener, ICertificationListener {
    /** TAG. */
    private static final String TAG = Setting.class.getName();
    /**
     * Assigned in onCreate from CoreServiceManager.getInstance(this). Supplies the user id and
     * password, vehicle info, storage and both managers. It is bound in onResume and unbound in
     * onPause.
     */
    private CoreServiceManager coreServiceManager = null;

    /** 設定マネージャ. */
    SettingManager settingManager = null;

    /** 認証マネージャ. */
    private CertificationManager certificationManager = null;

    /** タブアクティビティ. */
    SettingTabActivity tabActivity = null;

    /** 点検整備履歴項目. */
    private LinearLayout supportAddressLayout = null;

    /** ニックネーム項目. */
    private LinearLayout nicknameLayout = null;

    /** 自動ログイン項目. */
    private LinearLayout autoLoginLayout = null;

    /** メールサービス利用登録. */
    private LinearLayout mailNotificationLayout = null;

    /** 利用規約項目. */
    private LinearLayout termsLayout = null;

    /** プライバシーポリシー項目. */
    private LinearLayout privacyPolicyLayout = null;

    /** サービスの自動継続利用項目. */
    private LinearLayout residentLayout = null;

    /** サービスの自動継続利用スイッチ. */
    private ToggleButton residentToggle = null;

    /** 自動ログインスイッチ. */
    private ToggleButton autoLoginToggle = null;

    /** プログレスバー. */
    private ProgressBar progressBar = null;

    /** バックボタン. */
    private ImageButton backButton = null;

    /** Activityステータス. */
    private SettingState state = SettingState.INITIAL;

    /**
     * アクティビティステータスの変更を行う.
     *
     * @param newState 新しいアクティビティ ステータス
     */
    final void changeState(final SettingState newState) {
        // Logs the state before the change; the closing log shows the state after it.
        AppLog.log("EVPHV_UI", TAG + ".changeState() ---------->>>" + state);

        // Each UPDATING_* value shows the progress bar and disables the rows through
        // setBusy(true); INITIAL and FINISHED release them. Any other value leaves both state and
        // UI untouched, so state only ever holds the value last passed here.
        switch (newState) {
        case UPDATING_AUTHENTICATION:
            state = SettingState.UPDATING_AUTHENTICATION;
            setBusy(true);
            break;

        case UPDATING_UNSCRIBE:
            state = SettingState.UPDATING_UNSCRIBE;
            setBusy(true);
            break;

        case UPDATING_INITIALIZATION_DATA:
            state = SettingState.UPDATING_INITIALIZATION_DATA;
            setBusy(true);
            break;

        case UPDATING_SUPPORT_ADDRESS:
            state = SettingState.UPDATING_SUPPORT_ADDRESS;
            setBusy(true);
            break;

        case INITIAL:
            state = SettingState.INITIAL;
            setBusy(false);
            break;

        case FINISHED:
            state = SettingState.FINISHED;
            setBusy(false);
            break;

        default:
            break;
        }

        AppLog.log("EVPHV_UI", TAG + ".changeState() <<<----------" + state);
    }

    /**
     * 画面の初期化を行う.
     */
    private void initScreen() {
        AppLog.log("EVPHV_UI", TAG + ".initScreen() ---------->>>");

        // モデル車（_EV_）の場合は点検整備履歴ボタンを非活性にします
        if ("_EV_".equals(EvUtils.getNoDataLabel(getApplicationContext()))) {
            // When the no-data label equals "_EV_", the support row is made non-clickable and also
            // gets no click listener further down, so touching it does nothing.
            this.supportAddressLayout.setClickable(false);
        } else {
            this.supportAddressLayout.setClickable(true);
        }

        // Clickable is separate from the enabled flag that setBusy toggles, so a row can be
        // clickable yet disabled while a request runs.
        this.nicknameLayout.setClickable(true);
        this.autoLoginLayout.setClickable(true);
        this.mailNotificationLayout.setClickable(true);
        this.termsLayout.setClickable(true);
        this.privacyPolicyLayout.setClickable(true);
        this.residentLayout.setClickable(true);

        // Reads coreServiceManager and the row fields, so it must run after onCreate has assigned
        // all of them.
        this.updateMenuVisibility();

        // Each listener is built with this activity as its argument.
        this.backButton.setOnClickListener(new SettingBackClickListener(this));

        // モデル車（_EV_）の場合は点検整備履歴のリスナは無効にします
        if ("_EV_".equals(EvUtils.getNoDataLabel(getApplicationContext()))) {
            // 何もしない
        } else {
            // Only rows outside the "_EV_" case get this listener, which matches the clickable
            // flag set above.
            this.supportAddressLayout.setOnClickListener(new SettingSupportAddressClickListener(this));
        }

        this.nicknameLayout.setOnClickListener(new SettingNickNameClickListener(this));
        this.autoLoginLayout.setOnClickListener(new SettingAutoLoginClickListener(this));
        this.autoLoginToggle.setOnCheckedChangeListener(new SettingAutoLoginCheckListener(this));
        this.mailNotificationLayout.setOnClickListener(new SettingMailNotificationClickListener(this));
        // The temperature row is looked up here by id and not kept in a field, so setBusy never
        // disables it while a request is running.
        findViewById(R.id.temperature_layout).setOnClickListener(new SettingTemperatureClickListener(this));
        this.termsLayout.setOnClickListener(new FifthItemClickListener(this));
        this.residentToggle.setOnCheckedChangeListener(new ResidentCheckListener(this));
        this.privacyPolicyLayout.setOnClickListener(new SixthItemClickListener(this));
        this.residentLayout.setOnClickListener(new LastItemClickListener(this));

        AppLog.log("EVPHV_UI", TAG + ".initScreen() <<<----------");
    }

    /**
     * プログレスを設定します.
     *
     * @param busy
     *            プログレスの状態を渡します
     */
    private void setBusy(final boolean busy) {
        // busy=true gives VISIBLE with an indeterminate bar; false gives INVISIBLE, which still
        // takes up layout space, unlike GONE. Every row, both toggles and the back button then get
        // enabled = !busy.
        int visibility = View.VISIBLE;

        if (!busy) {
            visibility = View.INVISIBLE;
        }

        this.progressBar.setVisibility(visibility);
        this.progressBar.setIndeterminate(busy);
        this.supportAddressLayout.setEnabled(!busy);
        this.nicknameLayout.setEnabled(!busy);
        this.autoLoginLayout.setEnabled(!busy);
        this.mailNotificationLayout.setEnabled(!busy);
        this.termsLayout.setEnabled(!busy);
        this.privacyPolicyLayout.setEnabled(!busy);
        this.residentLayout.setEnabled(!busy);
        this.residentToggle.setEnabled(!busy);
        this.autoLoginToggle.setEnabled(!busy);
        this.backButton.setEnabled(!busy);
    }

    /**
     * サービスメニューの表示状態を更新します.
     */
    private void updateMenuVisibility() {
        // サービス解約済の場合はメニューを非表示にします
        if (coreServiceManager.isSurrender()) {
            // ニックネーム
            nicknameLayout.setVisibility(View.GONE);
            // メールサービス利用登録
            mailNotificationLayout.setVisibility(View.GONE);
            // バックボタン
            backButton.setVisibility(View.GONE);

        } else {
            // DCM版の場合のみメール通知機能を表示します
            if (coreServiceManager.getVehicleInfo().getHardwareType().equals("DCM")) {
                // ニックネーム
                this.nicknameLayout.setVisibility(View.VISIBLE);
                // メールサービス利用登録
                this.mailNotificationLayout.setVisibility(View.VISIBLE);
            } else {
                // ニックネーム
                this.nicknameLayout.setVisibility(View.GONE);
                // メールサービス利用登録
                this.mailNotificationLayout.setVisibility(View.GONE);
            }
        }

        // サービス解約済以外の場合にメニューを表示します
        if (!coreServiceManager.isSurrender()) {
            // モデル車（_EV_）の場合は非表示にします
            if (!"_EV_".equals(EvUtils.getNoDataLabel(getApplicationContext()))) {
                // 利用規約（UI部品の順番の関係のため表示を行います）
                termsLayout.setVisibility(View.VISIBLE);
            } else {
                // 利用規約（UI部品の順番の関係のため非表示を行います）
                View item5View = (View) supportAddressLayout.findViewById(R.id.divider5);
                // In the not-surrendered "_EV_" case, divider5 is looked up inside the
                // support-address row and hidden, along with the nickname and terms rows. Example:
                // not surrendered, hardware "DCM", label "_EV_". The DCM branch first makes
                // nickname and mail VISIBLE, then this branch hides nickname again, so only the
                // mail row stays visible.
                item5View.setVisibility(View.GONE);
                nicknameLayout.setVisibility(View.GONE);
                termsLayout.setVisibility(View.GONE);
            }
        } else {
            // 利用規約
            termsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 画面を変更します. 画面のウェイクアップ時に呼び出されます.
     */
    final void refreshConfigScreen() {
        AppLog.log("EVPHV_UI", TAG + ".wakeupconfigScreen() ---------->>>");

        // The views are looked up by id on every call. The resident toggle id is the same one the
        // residentToggle field was bound to in onCreate.
        TextView userId = (TextView) findViewById(R.id.config_value_username);
        TextView name = (TextView) findViewById(R.id.config_value_nickname);
        ToggleButton autoLogin = (ToggleButton) findViewById(R.id.autologin_switch);
        TextView temperatureView = (TextView) findViewById(R.id.temperature_value_unit);
        ToggleButton residentToggle = (ToggleButton) findViewById(R.id.resident_Switch);
        TextView version = (TextView) findViewById(R.id.config_value_appversion);

        userId.setText(coreServiceManager.getUserId());
        String nicknameString = coreServiceManager.getVehicleInfo().getNickname();
        // An empty nickname is shown as "-".
        name.setText(nicknameString.equals("") ? "-" : nicknameString);
        // setChecked fires a CompoundButton's OnCheckedChangeListener when the checked state
        // actually changes. So refreshing can invoke the listeners registered in initScreen.
        autoLogin.setChecked(settingManager.getAutomaticLogin());

        // Any unit other than "F" is displayed as C. The shown text is the escaped character
        // followed by the letter.
        String temperatureUnitString = "\uFF9F" + (settingManager.getTemperatureUnit().equals("F") ? "F" : "C");
        temperatureView.setText(temperatureUnitString);
        residentToggle.setChecked(settingManager.getResidentService());

        String packageName = getPackageName();

        try {
            PackageManager pm = getPackageManager();
            // Reads versionName from this app's own package info; if the lookup throws
            // NameNotFoundException, the version field is left blank.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            String versionName = pi.versionName;
            version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }

        AppLog.log("EVPHV_UI", TAG + ".wakeupconfigScreen() <<<----------");
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");

        // Only the back key's ACTION_DOWN is consumed. It goes to onBackBtn, and returning true
        // stops the default back handling from running. The matching ACTION_UP and all other keys
        // fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // backキー処理
            onBackBtn(null);
            return true;
        }

        AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
        return super.dispatchKeyEvent(event);
    }

    /**
     * [コールバック] バックボタンが押されました. 親のSettingTabActivityに対してOTHERS_TAGの
     * 画面遷移を要求します.
     *
     * @param view
     *            View
     */
    public void onBackBtn(final View view) {
        // Passes null as the tab parameters.
        AppLog.log("EVPHV_UI", TAG + ".onBtnBack() ---------->>>");

        // タブ画面遷移要求
        tabActivity.selectTab(SettingTabActivity.OTHERS_TAG, null);

        AppLog.log("EVPHV_UI", TAG + ".onBtnBack() <<<----------");
    }

    /**
     * [コールバック] 自動ログイン設定がタッチされました. 自動ログイン設定のON/OFFを反転させます.
     * プロセス通信は発生しません.
     *
     * @param view
     *
     */
    public void onClickAutoLogin(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickAutoLogin() ---------->>>");

        // 自動ログイン設定ON/OFF切替
        autoLoginToggle.setChecked(!autoLoginToggle.isChecked());

        AppLog.log("EVPHV_UI", TAG + ".onClickAutoLogin() <<<----------");
    }

    /**
     * [コールバック] メールサービス連携（ニックネームと通知先）がタッチされました. 親のSettingTabActivityに
     * 対してNOTIFICATION_MAIL_TAGの画面遷移を要求します.
     *
     * @param view
     *
     */
    public void onClickMailNotification(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickMailNotification() ---------->>>");

        // タブ画面遷移要求
        tabActivity.selectTab(SettingTabActivity.NOTIFICATION_MAIL_TAG, null);

        AppLog.log("EVPHV_UI", TAG + ".onClickMailNotification() <<<----------");
    }

    /**
     * [コールバック] ニックネームがタッチされました. 親のSettingTabActivityに対してNICKNAME_TAGの画面遷移
     * を要求します.
     *
     * @param view
     *
     */
    public void onClickNickName(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickNickName() ---------->>>");

        // タブ画面遷移要求
        tabActivity.selectTab(SettingTabActivity.NICKNAME_TAG, null);

        AppLog.log("EVPHV_UI", TAG + ".onClickNickName() <<<----------");
    }

    /**
     * [コールバック] プライバシーポリシーがタッチされました. 外部アプリで連携先サイトを表示します.
     * プロセス通信は発生しません.
     *
     * @param view
     *
     */
    public void onClickPrivacyPolicy(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickPrivacyPolicy() ---------->>>");

        // プライバシーポリシー画面を表示
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/privacy/")));

        AppLog.log("EVPHV_UI", TAG + ".onClickPrivacyPolicy() <<<----------");
    }

    /**
     * [コールバック] サービスの自動継続利用がタッチされました. サービスの自動継続利用のON/OFFを反転させます.
     * プロセス通信は発生しません.
     *
     * @param view
     *
     */
    public void onClickResident(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickResident() ---------->>>");

        // サービスの自動継続利用ON/OFF切替
        residentToggle.setChecked(!residentToggle.isChecked());

        AppLog.log("EVPHV_UI", TAG + ".onClickResident() <<<----------");
    }

    /**
     * [コールバック] 点検整備履歴（Smart G-BOOK窓口）がタッチされました.
     *
     * @param view
     *
     */
    public void onClickSupportAdress(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickSupportAdress() ---------->>>");

        // サポート窓口情報の更新リクエスト
        ResultCode ret = settingManager.supportAddressUpdate(this);

        if (ret == ResultCode.OK) {
            // 状態遷移
            changeState(SettingState.UPDATING_SUPPORT_ADDRESS);
            // OK
        } else {
            // NG(実行中)
            EvUtils.showMessageResource(tabActivity, R.string.error_setting);
        }

        AppLog.log("EVPHV_UI", TAG + ".onClickSupportAdress() <<<----------");
    }

    /**
     * [コールバック] The unsubscribe row was touched. Logs in again with the stored ID and password;
     * onUpdateAuthenticationData then sends the unsubscribe request.
     *
     * @param view
     *
     */
    public void onClickUnsubscribe(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickUnsubscribe() ---------->>>");

        // First of two unsubscribe steps. Success continues in onUpdateAuthenticationData; a later
        // failure arrives in the CertificationManager overload of onUpdateError while state is
        // UPDATING_AUTHENTICATION.
        ResultCode ret = certificationManager.authenticationDataUpdate(coreServiceManager.getUserId(),
                coreServiceManager.getUserPassword(), this);

        if (ret == ResultCode.OK) {
            changeState(SettingState.UPDATING_AUTHENTICATION);
        } else {
            EvUtils.showMessageResource(tabActivity, R.string.error_setting);
        }

        AppLog.log("EVPHV_UI", TAG + ".onClickUnsubscribe() <<<----------");
    }

    /**
     * [コールバック] 表示単位がタッチされました. Android標準のAlertDialogを表示して摂氏/華氏を設定させます.
     * プロセス通信は発生しません.
     *
     * @param view
     *
     */
    public void onClickTemperature(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickTemperature() ---------->>>");

        // Assumes tabActivity's parent is a Main, or the cast throws. The overlay is switched on
        // here, and nothing in this method switches it off.
        Main main = (Main) tabActivity.getParent();
        main.setOverlayVisible(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(tabActivity);

        View tvdialog = getLayoutInflater().inflate(R.layout.dialog_title, null);
        TextView txt_title = (TextView) tvdialog.findViewById(R.id.title_message);

        txt_title.setText(getString(R.string.str_menu_k0016));
        builder.setCustomTitle(tvdialog);

        // The preselected index is 0 when the stored unit is "F" and 1 for any other value.
        builder.setSingleChoiceItems(R.array.str_menu_k0017,
                settingManager.getTemperatureUnit().equals("F") ? 0 : 1,
                new TemperatureChoiceListener(this));
        builder.setNegativeButton(R.string.str_common_item_cancel, new TemperatureCancelListener(
                this));
        // Not cancelable, so the back key or a touch outside does not dismiss the dialog; only a
        // choice or the Cancel button does.
        builder.setCancelable(false);

        builder.create().show();

        AppLog.log("EVPHV_UI", TAG + ".onClickTemperature() <<<----------");
    }

    /**
     * [コールバック] 利用規約がタッチされました. 親のSettingTabActivityに対してUSER_AGREEMENT_TAGの
     * 画面遷移を要求します.
     *
     * @param view
     *            利用規約
     */
    public void onClickTermsandConditions(final View view) {
        AppLog.log("EVPHV_UI", TAG + ".onClickTermsandConditions() ---------->>>");

        // タブ画面遷移要求
        tabActivity.selectTab(SettingTabActivity.USER_AGREEMENT_TAG, null);

        AppLog.log("EVPHV_UI", TAG + ".onClickTermsandConditions() <<<----------");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.log("EVPHV_UI", TAG + ".onCreate ---------->>>");

        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView and throws an
        // AndroidRuntimeException if called later. This is why it comes before the layout choice.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // DisplayMetricsを取得
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Chooses between two layouts from the display metrics. Both must define every id looked
        // up below, because the code after this is the same for either.
        if (EvUtils.isWideScreenUnsupported(displayMetrics)) {
        	AppLog.log("EVPHV_UI", TAG + " 360dp");
        	setContentView(R.layout.activity_setting2);
        } else {
        	AppLog.log("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.activity_setting);
        }

        // This activity must be hosted by a SettingTabActivity, or the cast fails; every tab
        // switch and dialog goes through this reference.
        this.tabActivity = (SettingTabActivity) this.getParent();

        // 設定マネージャを取得します
        coreServiceManager = CoreServiceManager.getInstance(this);
        // Both managers come from the core service manager, so it has to be fetched first.
        settingManager = coreServiceManager.getSettingManager();

        // 認証マネージャを取得します
        certificationManager = coreServiceManager.getCertificationManager();

        // The view fields are assigned here, before initScreen and later setBusy and
        // refreshConfigScreen dereference them.
        this.supportAddressLayout = (LinearLayout) this.findViewById(R.id.item1);
        this.nicknameLayout = (LinearLayout) this.findViewById(R.id.item2);
        this.autoLoginLayout = (LinearLayout) this.findViewById(R.id.item3);
        this.mailNotificationLayout = (LinearLayout) this.findViewById(R.id.item4);
        this.termsLayout = (LinearLayout) this.findViewById(R.id.item5);
        this.privacyPolicyLayout = (LinearLayout) this.findViewById(R.id.item6);
        this.residentLayout = (LinearLayout) this.findViewById(R.id.item7);
        this.residentToggle = (ToggleButton) this.findViewById(R.id.resident_Switch);
        this.autoLoginToggle = (ToggleButton) this.findViewById(R.id.autologin_switch);

        this.progressBar = (ProgressBar) this.findViewById(R.id.common_progressbar_ProgressBar);
        this.backButton = (ImageButton) this.findViewById(R.id.back_button);

        // 画面の初期化を行う
        this.initScreen();

        AppLog.log("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    @Override
    public void onPause() {
        AppLog.log("EVPHV_UI", TAG + ".onPause ---------->>>");

        super.onPause();

        // 更新処理をキャンセルし、サービスから切断します
        if (this.settingManager != null) {
            // Pending requests are cancelled before unbinding, so none is left running while the
            // screen is paused.
            this.settingManager.cancelUpdate();
        }
        if (this.certificationManager != null) {
            this.certificationManager.cancelUpdate();
        }
        coreServiceManager.unbindService();

        AppLog.log("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    @Override
    public void onResume() {
        AppLog.log("EVPHV_UI", TAG + ".onResume ---------->>>");

        super.onResume();

        // 更新処理をキャンセルします
        if (this.settingManager != null) {
            // On resume, any leftover request is cancelled and state is reset to INITIAL so the UI
            // is released. The values are then redrawn, and the service is bound last;
            // onServiceConnected follows asynchronously.
            this.settingManager.cancelUpdate();
        }
        if (this.certificationManager != null) {
            this.certificationManager.cancelUpdate();
        }

        // 状態遷移
        changeState(SettingState.INITIAL);

        // 画面を更新します
        this.refreshConfigScreen();

        // サービスに接続
        coreServiceManager.bindService(this);

        AppLog.log("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    @Override
    public void onServiceConnected() {
        // [androidlib] コアサービス接続処理完了受信
        AppLog.log("EVPHV_UI", TAG + ".onServiceConnected() ---------->>>");

        // テーブルから指定テーブルを取得
        Map<String, Object> tabData = tabActivity.getTabData("_SETTING_");

        // Without tab data for "_SETTING_", nothing is requested.
        if (tabData == null) {
            return;
        }

        // 初期化情報更新フラグ
        Boolean initializationDataFlag = (Boolean) tabData.get("_SETTING_");

        // リクエストデータ削除
        this.tabActivity.putTabData("_SETTING_", null);

        // 初期化情報更新フラグがtrueの場合は端末初期化情報更新を実行します
        if (initializationDataFlag != null && initializationDataFlag == true) {
            // リクエスト
            ResultCode ret = settingManager.initializationDataUpdate(this);

            // On OK the busy state lasts until onUpdateInitializationData or the SettingManager
            // overload of onUpdateError arrives.
            if (ret == ResultCode.OK) {
                // 状態遷移
                changeState(SettingState.UPDATING_INITIALIZATION_DATA);

                // OK
            } else {
                // NG(実行中)
                EvUtils.showMessageResource(tabActivity, R.string.error_setting);
            }
            // Written only inside the branch that makes the request, so the other paths produce no
            // closing log.
            AppLog.log("EVPHV_UI", TAG + ".onServiceConnected() <<<----------");
        }
    }

    @Override
    public void onServiceDisconnected() {
        // コアサービス切断処理受信
        AppLog.log("EVPHV_UI", TAG + ".onServiceDisconnected() ---------->>>");

        // Nothing is done on disconnection; cancelling and unbinding happen in onPause.
        AppLog.log("EVPHV_UI", TAG + ".onServiceDisconnected() <<<----------");
    }

    @Override
    public void onUpdateAuthenticationData(final CertificationManager self) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateAuthenticationData ---------->>>");

        // サービス解約要求
        ResultCode rc = certificationManager.unsubscribeUpdate(this);

        if (ResultCode.OK == rc) {
            // _OK
            changeState(SettingState.UPDATING_UNSCRIBE);
        } else {
            // _ERROR
            AlertDialog.Builder errordialog = new AlertDialog.Builder(tabActivity);
            errordialog.setMessage(R.string.common_error);
            errordialog.setCancelable(false);
            errordialog.setPositiveButton(R.string.str_common_item_ok,
                    new UnsubscribeErrorDialogListener(this));
            errordialog.show();

        }

        AppLog.log("EVPHV_UI", TAG + ".onUpdateAuthenticationData <<<----------");
    }

    /**
     * Required by ICertificationListener; this screen takes no action on it.
     */
    @Override
    public void onUpdateCanBtActivation(String errorCode, CertificationManager manager) {
        // 何もしない
    }

    @Override
    public void onUpdateError(final ResultCode resultCode, final String errorCode,
            final String errorStatement, final CertificationManager manager) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
        AppLog.log("EVPHV_UI", TAG + ".ResultCode:" + resultCode);
        AppLog.log("EVPHV_UI", TAG + ".ErrorCode:" + errorCode);
        AppLog.log("EVPHV_UI", TAG + ".ErrorStatement:" + errorStatement);
        AppLog.log("EVPHV_UI", TAG + ".State:" + state);

        String msg = getString(R.string.setting_certification_error);

        // The message depends on which certification step was pending. Under UPDATING_UNSCRIBE:
        // "E100" gives server busy; "E200", "E251" and "E911" give authentication busy; any other
        // code keeps the certification error. Under UPDATING_AUTHENTICATION: "101001" gives server
        // busy, "201001" the common error, "201003" certification out, and anything else
        // authentication busy. Every other state keeps the certification error. State is not
        // changed here.
        switch (state) {
        case UPDATING_UNSCRIBE:

            msg = getString(R.string.setting_certification_error);
            if (errorCode.equals("E100")) {
                msg = getString(R.string.common_dialog_messages_server_busy);
            } else if (errorCode.equals("E200") || errorCode.equals("E251") || errorCode.equals("E911")) {
                msg = getString(R.string.common_dialog_messages_authentication_busy);
            }
            break;

        case UPDATING_AUTHENTICATION:

            msg = getString(R.string.common_dialog_messages_authentication_busy);
            if (errorCode.equals("201000") || errorCode.equals("201002") || errorCode.equals("201004")) {
                msg = getString(R.string.common_dialog_messages_authentication_busy);
            } else if (errorCode.equals("101001") || errorCode.equals("101002")) {
                msg = getString(R.string.common_dialog_messages_server_busy);
            } else if (errorCode.equals("201001")) {
                msg = getString(R.string.common_error);
            } else if (errorCode.equals("201003")) {
                msg = getString(R.string.common_dialog_messages_certification_out);
            }

            break;

        case INITIAL:
        case UPDATING_INITIALIZATION_DATA:
        case UPDATING_SUPPORT_ADDRESS:
        case FINISHED:
        default:
            break;
        }

        // The dialog cannot be cancelled, so it closes only through
        // CertificationErrorDialogListener on OK.
        AlertDialog.Builder errordialog = new AlertDialog.Builder(tabActivity);
        errordialog.setMessage(msg);
        errordialog.setCancelable(false);
        errordialog.setPositiveButton(R.string.str_common_item_ok,
                new CertificationErrorDialogListener(this));
        errordialog.show();

        AppLog.log("EVPHV_UI", TAG + ".onUpdateError <<<----------");
    }

    /**
     * [androidlib] onUpdateErrorを受信します.
     *
     * @param resultCode
     *            リザルトコード
     * @param errorCode
     *            エラーコード
     * @param errorStatement
     *            エラーステートメント
     * @param settingManager
     *            セッティングマネージャ
     */
    @Override
    public void onUpdateError(final ResultCode resultCode, final String errorCode,
            final String errorStatement, final SettingManager settingManager) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateError() ---------->>>");
        AppLog.log("EVPHV_UI", TAG + ".ResultCode:" + resultCode);
        AppLog.log("EVPHV_UI", TAG + ".ErrorCode:" + errorCode);
        AppLog.log("EVPHV_UI", TAG + ".ErrorStatement:" + errorStatement);
        AppLog.log("EVPHV_UI", TAG + ".State:" + state);

        String msg = getString(R.string.common_error2);

        // Under UPDATING_SUPPORT_ADDRESS, code "2410" gives server busy and any other code gives
        // common_error3. Every other state, including UPDATING_INITIALIZATION_DATA, gives
        // common_error2.
        switch (state) {
        case UPDATING_INITIALIZATION_DATA:
            msg = getString(R.string.common_error2);
            break;
        case UPDATING_SUPPORT_ADDRESS:
            msg = getString(R.string.common_error3);
            if (errorCode.equals("2410")) {
                msg = getString(R.string.common_dialog_messages_server_busy);
            }
            break;
        default:
            break;
        }

        AlertDialog.Builder errordialog = new AlertDialog.Builder(tabActivity);
        errordialog.setMessage(msg);
        errordialog.setCancelable(false);
        // Like the certification error dialog, it cannot be cancelled and closes only through the
        // OK button's listener; state is not changed in this method.
        errordialog.setPositiveButton(R.string.str_common_item_ok, new SettingErrorDialogListener(
                this));
        errordialog.show();

        AppLog.log("EVPHV_UI", TAG + ".onUpdateError() <<<----------");
    }

    @Override
    public void onUpdateInitializationData(final VehicleInfo vehicleInfo,
            final CertificationManager certificationManager) {
        // 何もしない
    }

    /**
     * [androidlib] onUpdateInitializationDataを受信します.
     *
     * @param vehicleInfo
     *            車両情報
     * @param settingManager
     *            セッティングマネージャ
     */
    @Override
    public void onUpdateInitializationData(final VehicleInfo vehicleInfo,
            final SettingManager settingManager) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateInitializationData() ---------->>>");

        // 状態遷移
        changeState(SettingState.INITIAL);

        AppLog.log("EVPHV_UI", TAG + ".onUpdateInitializationData() <<<----------");
    }

    /**
     * Required by ISettingListener; this screen takes no action on nickname, mail or
     * support-address change results.
     */
    @Override
    public void onUpdateNicknameChange(final SettingManager settingManager) {
        // 何もしない
    }

    @Override
    public void onUpdateNotificationMail(final SettingManager settingManager) {
        // 何もしない
    }

    @Override
    public void onUpdateSubscribe(final VehicleInfo vehicleInfo,
            final CertificationManager certificationManager) {
        // 何もしない
    }

    /**
     * [androidlib] onUpdateSupportAddressを受信します.
     *
     * @param supportAddressData
     *            サポート窓口データ
     * @param settingManager
     *            セッティングマネージャ
     */
    @Override
    public void onUpdateSupportAddress(final SmartGBookSupportAddressData supportAddressData,
            final SettingManager settingManager) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateSupportAddress ---------->>>");

        // テーブルに保存
        coreServiceManager.setStorage("_SUPPORT_ADDRESS_", supportAddressData);

        // タブ画面遷移要求 (パラメータ無し)
        tabActivity.selectTab(SettingTabActivity.SUPPORT_ADDRESS_TAG, null);

        AppLog.log("EVPHV_UI", TAG + ".onUpdateSupportAddress <<<----------");

    }

    @Override
    public void onUpdateSupportAddressChange(final SettingManager settingManager) {
        // 何もしない
    }

    @Override
    public void onUpdateUnsubscribe(final CertificationManager certificationManager) {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateUnsubscribe ---------->>>");

        // ログイン画面に遷移する
        tabActivity.startActivity(new Intent(tabActivity, LoginActivity.class));
        tabActivity.finish();

        AppLog.log("EVPHV_UI", TAG + ".onUpdateUnsubscribe <<<----------");
    }

}
