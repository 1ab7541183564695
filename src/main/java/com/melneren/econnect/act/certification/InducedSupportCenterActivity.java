/*
 * Displays the support-center screen, which the login screen opens when initialization data is
 * reported invalid. Its call button opens the dialer on a fixed number. The wvga or hvga layout is
 * picked from the display metrics through EvUtils.isWideScreenUnsupported. Back and Home handling
 * come from CertificationBase.
 */
package com.melneren.econnect.act.certification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

public class InducedSupportCenterActivity extends CertificationBase
{
    private static final String TAG = InducedSupportCenterActivity.class.getName();

    private Button callButton = null;

    /**
     * Phone button click.
     */
    final void onCallClick(View view)
    {
        AppLog.log("EVPHV_UI", TAG + ".call_OnClick ---------->>>");

        // ACTION_DIAL only prefills the dialer; nothing is dialled until the user confirms.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:08005550100")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A true result selects the wvga layout and false selects hvga. The log tags 360dp and
        // 320dp mark which one was taken.
        if (EvUtils.isWideScreenUnsupported(metrics))
        {
            AppLog.log("EVPHV_UI", TAG + " 360dp");

            setContentView(R.layout.induced_support_center_wvga);
        }
        else
        {
            AppLog.log("EVPHV_UI", TAG + " 320dp");

            setContentView(R.layout.induced_support_center_hvga);
        }

        callButton = (Button) findViewById(R.id.call_button);
        callButton.setOnClickListener(new InducedSupportCenterClickListener(this));
    }

}
