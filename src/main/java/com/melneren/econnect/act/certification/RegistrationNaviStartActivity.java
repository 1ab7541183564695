/*
 * Opens the registration flow: it picks a layout by screen width, hooks the start button to
 * RegistrationNaviClickListener, and sets a battery label according to the vehicle type.
 * onGbookClick moves on to LoginActivity and closes this screen. The lifecycle overrides only log.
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
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

/**
 * Start screen of the navigation registration.
 */
public class RegistrationNaviStartActivity extends CertificationBase {
    private final static String TAG = RegistrationNaviStartActivity.class
            .getName();

    /** Start button */
    private Button startButton = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        if (EvUtils.isWideScreenUnsupported(mDisplayMetrics)) {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.authentication_1_360);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.authentication_1);
        }

        startButton = (Button) findViewById(R.id.start_button);
        // The listener gets this activity so it can call back into it when the button is pressed.
        startButton.setOnClickListener(new RegistrationNaviClickListener(this));

        TextView textView_pev = (TextView) findViewById(R.id.textView_pev);
        // Only "_EV_" and "_PHV_" change the label text; any other returned value leaves the text
        // from the layout as it is.
        String type = EvUtils.getNoDataLabel(getApplicationContext());
        if (type.equals("_EV_")) {
            textView_pev.setText(R.string.DATA_DETAIL_BATTERYEV);
        } else if (type.equals("_PHV_")) {
            textView_pev.setText(R.string.PHV_DETAIL_BATTERYEV);
        }

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");
    }

    /**
     * Opens the login screen and closes this one.
     *
     * @param v param
     */
    final void onGbookClick(final View v) {
        String id = "EVPHV_UI";
        AppLog.debug(id, TAG + ".gbook_OnClick ---------->>>");
        // finish after starting the login screen keeps this start screen out of the back stack.
        final Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        AppLog.debug(id, TAG + ".gbook_OnClick <<<----------");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {

        super.onResume();
        AppLog.debug("EVPHV_UI", TAG + ".onResume ----------");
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
        AppLog.debug("EVPHV_UI", TAG + ".onPause ----------");
    }

}
