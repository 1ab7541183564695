/*
 * Shows the nickname held in the vehicle info once a change has succeeded, and returns to the main
 * screen when OK is pressed. NickNameActivity opens it from its success callback and finishes
 * itself. The core service is bound in onResume and unbound in onPause, and the service callbacks
 * do nothing. onOK starts Main and finishes this screen.
 */
package com.melneren.econnect.act.certification;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

/**
 * Screen showing the registered nickname.
 */
public class ResultNickNameActivity extends CertificationBase implements ICoreServiceListener {

    private static final String TAG = ResultNickNameActivity.class.getName();

    private CoreServiceManager coreServiceManager = null;

    /** TextView for nickname */
    private TextView nicknameView = null;

    /** OK button */
    private Button okButton = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");
        // Has to precede setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        if (EvUtils.isWideScreenUnsupported(mDisplayMetrics)) {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.nickname_result_360);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.nickname_result);
        }

        // Setup core service manager
        coreServiceManager = CoreServiceManager.getInstance(this);

        // Set views & listeners
        okButton = (Button) findViewById(R.id.btn_ok);
        // The text view is filled next from the core service manager's vehicle info rather than
        // from an intent extra, so it shows whatever nickname that info holds when the screen is
        // created.
        nicknameView = (TextView) findViewById(R.id.tv_user_done);

        // Show nickname
        nicknameView.setText(coreServiceManager.getVehicleInfo().getNickname());

        // The OK listener receives this activity so it can reach onOK.
        okButton.setOnClickListener(new ResultNickNameOkListener(this));

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("EVPHV_UI", TAG + ".onDestroy ----------");
    }

    /**
     * Opens the main screen and closes this one.
     */
    public void onOK(View v) {
        AppLog.debug("EVPHV_UI", TAG + ".onOK ---------->>>");
        // Main is started and this screen finished, so Back does not return to the result screen.
        final Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
        AppLog.debug("EVPHV_UI", TAG + ".onOK <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("EVPHV_UI", TAG + ".onPause ---------->>>");
        // Pairs with the bind in onResume, so the service is bound only while the screen is in the
        // foreground.
        coreServiceManager.unbindService();
        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");
        // Binds with this activity as listener; the matching unbind happens in onPause.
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
}
