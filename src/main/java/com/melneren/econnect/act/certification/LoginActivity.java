/*
 * Runs a two-step login. onLoginClick validates the fields and asks CertificationManager to update
 * authentication data. onUpdateAuthenticationData then saves the credentials and the auto-login
 * choice and requests initialization data. onUpdateInitializationData opens either Main or the
 * user-agreement screen. procState records which step is pending, so onUpdateError can choose the
 * right message and dialog. setViewState disables input while a request is in flight, and the
 * service is bound in onResume and unbound in onPause.
 */
package com.melneren.econnect.act.certification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.ServiceUrls;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.core.ICoreServiceListener;

public class LoginActivity extends CertificationBase implements ICoreServiceListener,
        ICertificationListener
{
	
	private static final String TAG = LoginActivity.class.getName();

    private CoreServiceManager coreServiceManager = null;
    private CertificationManager certificationManager = null;
    private SettingManager settingManager = null;

    /** Progress Bar. */
    private ProgressBar progressBar = null;
    /** User ID field. */
    private EditText userIdField = null;
    /** Password field. */
    private EditText passwordField = null;
    /** Login button. */
    private Button loginButton = null;
    /** Auto login button. */
    private ToggleButton autoLoginToggle = null;
    /** When Forgotten ID\Password button. */
    private Button forgetIdPassButton = null;

    /**
     * Holds the step whose callback is awaited. It is first set in onResume, so every callback
     * that logs procState.toString relies on onResume having run.
     */
    private AuthenticationState procState = null;

    /**
     * Clickable layer, initially GONE, that onCreate places over the content view. Making it
     * VISIBLE swallows taps meant for the form behind an error dialog. It is package-private, so
     * other classes in this package can reach it.
     */
    FrameLayout overlayLayout = null;

    final void clearPasswordField()
    {
        passwordField.setText("");
    }

    final void onForgetIdPassClick(View view)
    {
        AppLog.log("EVPHV_UI", TAG + ".forgetIdPass_OnClick ---------->>>");

        // Opens the forgotten ID/password page in whichever app handles ACTION_VIEW for that URL,
        // usually a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUrls.FORGET_ID_PASS_URL)));

        AppLog.log("EVPHV_UI", TAG + ".forgetIdPass_OnClick <<<----------");
    }

    final void onLoginClick(View view)
    {
        AppLog.log("EVPHV_UI", TAG + ".login_OnClick ---------->>>");

        // Validate User id.
        if (!validateLoginId2())
        {
            AppLog.log("EVPHV_UI", TAG + " validateLoginId=false");
            return;
        }
        else
        {
            AppLog.log("EVPHV_UI", TAG + " validateLoginId=true");
        }

        // Validate Password
        if (!validatePassword2())
        {
            AppLog.log("EVPHV_UI", TAG + " validatePassword=false");
            return;
        }
        else
        {
            AppLog.log("EVPHV_UI", TAG + " validatePassword=true");
        }

        // IM服用の閉じる
        InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the clicked view's window token, which belongs to this
        // activity's window.
        imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        ResultCode resultCode = ResultCode.OK;
        String userId = userIdField.getText().toString();
        String password = passwordField.getText().toString();

        // 認証クラスの更新
        certificationManager.cancelUpdate();
        // After the cancel above, a repeated tap cannot leave two requests pending. If
        // authenticationDataUpdate does not return OK, the form stays enabled and procState is
        // unchanged, so the user can simply tap again.
        resultCode = certificationManager.authenticationDataUpdate(userId, password, this);
        if (resultCode == ResultCode.OK)
        {
            // The form stays locked until setViewState(UPDATING_HIDE) or setViewState(INITIAL) is
            // called, as onUpdateAuthenticationData and onResume do.
            setViewState(LoginViewState.UPDATING_SHOW);
            procState = AuthenticationState.UPDATING_AUTHENTICATION;
        }
        AppLog.log("EVPHV_UI", TAG + ".login_OnClick <<<----------");
    }

    /**
     * INITIAL and UPDATING_HIDE give the same idle form: a hidden, non-indeterminate progress bar
     * and all five inputs enabled. UPDATING_SHOW is the exact inverse. Any other value leaves the
     * views untouched.
     */
    final void setViewState(LoginViewState viewState)
    {
        AppLog.log("EVPHV_UI", TAG + ".setViewState ---------->>>");

        switch (viewState)
        {
        case INITIAL:
        case UPDATING_HIDE:
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setIndeterminate(false);

            loginButton.setEnabled(true);
            autoLoginToggle.setEnabled(true);
            forgetIdPassButton.setEnabled(true);

            userIdField.setEnabled(true);
            passwordField.setEnabled(true);
            break;

        case UPDATING_SHOW:
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            loginButton.setEnabled(false);
            autoLoginToggle.setEnabled(false);
            forgetIdPassButton.setEnabled(false);

            userIdField.setEnabled(false);
            passwordField.setEnabled(false);
            break;

        default:
            break;
        }

        AppLog.log("EVPHV_UI", TAG + ".setViewState <<<----------");
    }

    /**
     * Rejects an empty ID, an ID containing multibyte characters, or one that
     * EvUtils.isCharsInRange refuses for bounds 32 and 126, the printable ASCII range. Each
     * rejection shows pw_err_wrong_id and returns false, and onLoginClick then stops.
     */
    private boolean validateLoginId2()
    {
        AppLog.log("EVPHV_UI", TAG + ".validateLoginId() ---------->>>");

        // The cast relies on the field's Editable being a SpannableStringBuilder, the type
        // EditText uses by default.
        String userId = ((SpannableStringBuilder) userIdField.getText()).toString();

        AppLog.log("EVPHV_UI", TAG + " userId=" + userId);

        boolean result = true;

        if (userId.equals(""))
        {
            result = false;
        }
        else if (EvUtils.hasMultibyteChars(userId) == true)
        {
            result = false;
        }
        else if (EvUtils.isCharsInRange(userId, 32, 126) == false)
        {
            result = false;
        }

        if (result == false)
        {
            EvUtils.showMessageResource(this, R.string.pw_err_wrong_id);
        }

        AppLog.log("EVPHV_UI", TAG + ".validateLoginId() <<<----------");
        return result;
    }

    /**
     * Rejects an empty password or one that EvUtils.isAlphanumeric refuses. It shows the same
     * pw_err_wrong_id message as the ID check, so the user is not told which field failed.
     */
    private boolean validatePassword2()
    {
        AppLog.log("EVPHV_UI", TAG + ".validatePassword() ---------->>>");

        String userPassword = ((SpannableStringBuilder) passwordField.getText()).toString();

        AppLog.log("EVPHV_UI", TAG + " userPassword=***");

        boolean result = true;

        if (userPassword.equals(""))
        {
            result = false;
        }
        else if (EvUtils.isAlphanumeric(userPassword) == false)
        {
            result = false;
        }

        if (result == false)
        {
            EvUtils.showMessageResource(this, R.string.pw_err_wrong_id);
        }

        AppLog.log("EVPHV_UI", TAG + ".validatePassword() <<<----------");
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppLog.log("EVPHV_UI", TAG + ".onCreate ---------->>>");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AppLog.log("EVPHV_UI", TAG + " 360dp");

        // This screen always uses the wvga layout, with no screen-size check.
        setContentView(R.layout.login_wvga);

        coreServiceManager = CoreServiceManager.getInstance(this);
        certificationManager = coreServiceManager.getCertificationManager();
        settingManager = coreServiceManager.getSettingManager();

        progressBar = (ProgressBar) findViewById(R.id.login_pb);
        userIdField = (EditText) findViewById(R.id.login_id_et);
        passwordField = (EditText) findViewById(R.id.login_pw_et);

        loginButton = (Button) findViewById(R.id.login_bt);
        autoLoginToggle = (ToggleButton) findViewById(R.id.auto_login_btstate);

        forgetIdPassButton = (Button) findViewById(R.id.forget_id_pass_bt);
        overlayLayout = new FrameLayout(this);
        overlayLayout.setClickable(true);
        overlayLayout.setVisibility(View.GONE);

        // When EvUtils.getNoDataLabel returns the marker "_EV_", the forgotten-ID button is set to
        // GONE, so it takes no space in the layout.
        String noDataLabel = EvUtils.getNoDataLabel( this.getApplicationContext() );
        if ( "_EV_".equals(noDataLabel) ) {
            forgetIdPassButton.setVisibility(View.GONE);
        }
        
        ViewGroup windowGroup = (ViewGroup) findViewById(android.R.id.content);
        // Added after setContentView, the overlay becomes the last child of the content
        // FrameLayout, so it is drawn over the whole login form.
        windowGroup.addView(overlayLayout);

        // Add Listener
        loginButton.setOnClickListener(new LoginAgreeClickListener(this));
        forgetIdPassButton.setOnClickListener(new LoginSecondClickListener(this));

        SharedPreferences prefs = EvUtils.getAppPreferences(this);
        // Prefills the ID with the value onUpdateAuthenticationData saved; on the first launch the
        // default is an empty string.
        String initialUserId = prefs.getString("_LAST_LOGIN_USER_ID_", "");

        userIdField.setText(initialUserId);
        // The toggle starts from the stored automatic-login setting. Its state is written back
        // only after a successful authentication.
        autoLoginToggle.setChecked(settingManager.getAutomaticLogin());

        AppLog.log("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        AppLog.log("EVPHV_UI", TAG + ".onDestroy ----------");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AppLog.log("EVPHV_UI", TAG + ".onPause ---------->>>");

        // Pending requests are cancelled before unbinding, so no callback arrives while the screen
        // is in the background. The null checks cover only these two managers; coreServiceManager
        // is set in onCreate.
        if (certificationManager != null)
        {
            certificationManager.cancelUpdate();
        }

        if (settingManager != null)
        {
            settingManager.cancelUpdate();
        }

        coreServiceManager.unbindService();

        AppLog.log("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppLog.log("EVPHV_UI", TAG + ".onResume ---------->>>");

        // Each resume starts from an idle form and the INITIAL state, even if a request was in
        // flight at pause, because onPause cancelled it.
        setViewState(LoginViewState.INITIAL);
        procState = AuthenticationState.INITIAL;

        if (certificationManager != null)
        {
            certificationManager.cancelUpdate();
        }

        if (settingManager != null)
        {
            settingManager.cancelUpdate();
        }

        // Binding with this activity as listener leads to onServiceConnected, which only logs.
        coreServiceManager.bindService(this);

        AppLog.log("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    @Override
    public void onServiceConnected()
    {
        AppLog.log("EVPHV_UI", TAG + ".onServiceConnected ----------");
    }

    @Override
    public void onServiceDisconnected()
    {
        AppLog.log("EVPHV_UI", TAG + ".onServiceDisconnected ----------");
    }

    @Override
    public void onUpdateAuthenticationData(CertificationManager manager)
    {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateAuthentication ---------->>>");
        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());

        // Re-enables the form for now. It is disabled again below if the initialization request is
        // accepted.
        setViewState(LoginViewState.UPDATING_HIDE);

        SharedPreferences prefs = EvUtils.getAppPreferences(this);
        // The stored ID and password are read back from coreServiceManager, not from the text
        // fields.
        String loginId = coreServiceManager.getUserId();
        String loginPw = coreServiceManager.getUserPassword();

        AppLog.log("EVPHV_UI", TAG + " userId=" + loginId);
        AppLog.log("EVPHV_UI", TAG + " userPassword=***");

        SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putString("_LAST_LOGIN_USER_ID_", loginId);
        editor.putString("_LAST_LOGIN_PASSWORD_", loginPw);
        editor.commit();

        // _FIRST_LOGIN_ defaults to true when absent. The first successful login therefore stores
        // false, and later logins only log the flag.
        boolean isFirstLogin = prefs.getBoolean("_FIRST_LOGIN_", true);
        
        if (isFirstLogin == true)
        {
            AppLog.log("EVPHV_UI", TAG + " InitialFlag=true");

            editor.putBoolean("_FIRST_LOGIN_", false);
            editor.commit();
        }
        else
        {
            AppLog.log("EVPHV_UI", TAG + " InitialFlag=false");
        }

        // The toggle's current state becomes the stored automatic-login setting.
        if (autoLoginToggle.isChecked())
        {
            settingManager.setAutomaticLogin(true);
        }
        else
        {
            settingManager.setAutomaticLogin(false);
        }

        ResultCode resultCode = ResultCode.OK;

        // 車両情報初期化処理
        resultCode = certificationManager.initializationDataUpdate(this);
        // If initializationDataUpdate does not return OK, procState stays UPDATING_AUTHENTICATION
        // and the form stays enabled. A later error callback is then handled as an authentication
        // error.
        if (resultCode == ResultCode.OK)
        {
            setViewState(LoginViewState.UPDATING_SHOW);
            procState = AuthenticationState.UPDATING_INITIALIZATION_DATA;
        }

        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());
        AppLog.log("EVPHV_UI", TAG + ".onUpdateAuthentication <<<----------");

    }

    /**
     * Required by ICertificationListener; this screen does not react to it.
     */
    @Override
    public void onUpdateCanBtActivation(String activation, CertificationManager manager)
    {
    }

    @Override
    public void onUpdateError(ResultCode resultCode, String errorMessage, String errorMessageEx,
            CertificationManager manager)
    {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
        AppLog.log("EVPHV_UI", TAG + " resultCode=" + resultCode);
        AppLog.log("EVPHV_UI", TAG + " errorMessage=" + errorMessage);
        AppLog.log("EVPHV_UI", TAG + " errorMessageEx=" + errorMessageEx);
        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());

        CharSequence errorMessageText;

        // The branch depends on the pending request. Authentication errors map the server code to
        // a message and show a retry dialog. Initialization errors either redirect or show a
        // closing dialog. Any other state just re-enables the form.
        if (procState == AuthenticationState.UPDATING_AUTHENTICATION)
        {
            procState = AuthenticationState.UPDATING_AUTHENTICATION_ERROR;

            // GDC_STATUS_ERROR with errorMessage "30" or "31" shows SERVER_CLOSING. Otherwise
            // errorMessage is matched against 101003 to 101006, each with its own message, and
            // anything else falls back to pw_err_wrong_id. For example, GDC_STATUS_ERROR with
            // "101004" fails the first test and then shows pw_err_id_locked.
            if ((resultCode == ResultCode.GDC_STATUS_ERROR)
                    && (String.valueOf(30).equals(errorMessage) || String.valueOf(31).equals(errorMessage)))
            {
                errorMessageText = getText(R.string.SERVER_CLOSING);
            }
            else if (errorMessage.equals("101003"))
            {
                errorMessageText = getText(R.string.pw_err_wrong_password);
            }
            else if (errorMessage.equals("101004"))
            {
                errorMessageText = getText(R.string.pw_err_id_locked);
            }
            else if (errorMessage.equals("101005"))
            {
                errorMessageText = getText(R.string.pw_err_pass_expired);
            }
            else if (errorMessage.equals("101006"))
            {
                errorMessageText = getText(R.string.pw_err_ec_lock);
            }
            else
            {
                errorMessageText = getText(R.string.pw_err_wrong_id);
            }

            String errorMessageString = errorMessageText.toString();

            // The overlay is shown first, so nothing behind the dialog takes taps. The dialog
            // cannot be cancelled, so only its OK button, handled by LoginRetryDialogListener,
            // dismisses it.
            overlayLayout.setVisibility(View.VISIBLE);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessageString);
            builder.setCancelable(false);
            DialogInterface.OnClickListener listener = 
                    new LoginRetryDialogListener(this);
            
            builder.setPositiveButton("OK", listener);
            builder.show();

        }
        else if (procState == AuthenticationState.UPDATING_INITIALIZATION_DATA)
        {
            // TSC_INVALID_INITIALIZATION_DATA sends the user to the support-center screen and
            // closes this one, with no dialog.
            if (resultCode == ResultCode.TSC_INVALID_INITIALIZATION_DATA)
            {
                final Intent intent = new Intent(this, InducedSupportCenterActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                // Any other initialization error shows the closing message. Its OK button goes to
                // LoginDialogCancelListener rather than the retry listener.
                procState = AuthenticationState.UPDATING_INITIALIZATION_DATA_ERROR;

                errorMessageText = getText(R.string.SERVER_CLOSING);
                String errorMessageString = errorMessageText.toString();

                overlayLayout.setVisibility(View.VISIBLE);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(errorMessageString);
                builder.setCancelable(false);
                DialogInterface.OnClickListener listener = 
                        new LoginDialogCancelListener(this);
                
                builder.setPositiveButton("OK", listener);
                builder.show();
            }
        }
        else
        {
            // Errors arriving in any other state, such as INITIAL after a resume or FINISHED, only
            // return the form to idle.
            setViewState(LoginViewState.UPDATING_HIDE);
        }

        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());
        AppLog.log("EVPHV_UI", TAG + ".onUpdateError <<<----------");

    }

    @Override
    public void onUpdateInitializationData(VehicleInfo vehicleInfo, CertificationManager manager)
    {
        AppLog.log("EVPHV_UI", TAG + ".onUpdateInitialization ---------->>>");
        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());

        Intent i = null;

        // FINISHED is set before leaving, so a late error callback falls into the idle branch of
        // onUpdateError.
        procState = AuthenticationState.FINISHED;

        // Only the exact string "TRUE" counts as activated. A null vehicleInfo, or a flag such as
        // "true" or "FALSE", leads to the user-agreement screen instead.
        if ((vehicleInfo != null) && vehicleInfo.getActivatedFlag().equals("TRUE"))
        {
            i = new Intent(this, Main.class);
        }
        else
        {
            i = new Intent(this, UserAgreementActivity.class);
        }

        startActivity(i);
        // finish removes the login screen from the back stack, so Back from the next screen does
        // not return here.
        finish();

        AppLog.log("EVPHV_UI", TAG + " mProcState=" + procState.toString());
        AppLog.log("EVPHV_UI", TAG + ".onUpdateInitialization <<<----------");
    }

    /**
     * Part of ICertificationListener; no handling is needed on this screen.
     */
    @Override
    public void onUpdateSubscribe(VehicleInfo vehicleInfo, CertificationManager manager)
    {
    }

    /**
     * Part of ICertificationListener; ignored here.
     */
    @Override
    public void onUpdateUnsubscribe(CertificationManager manager)
    {
    }

}
