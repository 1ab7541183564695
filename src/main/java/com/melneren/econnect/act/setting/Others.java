/*
 * Shows a menu of four rows: two external apps, online help, and a return to settings. Each
 * external-app row checks whether its package is installed and tries the matching EvUtils
 * launcher; if the package is missing or the launch returns false, it opens a store search
 * instead. Online help opens ServiceUrls.ONLINE_HELP through ACTION_VIEW. The settings row stores
 * a "_SETTING_" flag in the parent tab's data before switching tabs. The activity holds no service
 * connection, so its pause and resume only log.
 */
package com.melneren.econnect.act.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.ServiceUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * その他情報表示画面に関するクラス
 *
 */
public class Others extends Activity
{
    /** Others.class.getName */
    private static final String TAG = Others.class.getName();

    /** 設定画面 */
    SettingTabActivity settingTab = null;

    /** H2Vのレイアウト。 */
    private LinearLayout h2vLayout = null;

    /** myToyotaのレイアウト。 */
    private LinearLayout myToyotaLayout = null;

    /** オンラインヘルプのレイアウト。 */
    private LinearLayout onlineHelpLayout = null;

    /** 設定のレイアウト。 */
    private LinearLayout settingLayout = null;

    /**
     * android:onClickのコールバック
     * @param v view
     */
    public void onClickH2V(final View v)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onClickH2V ---------->>>");

        // The store search opens in two cases: when the package is absent, and when it is
        // installed but launchH2v returns false. startActivity throws ActivityNotFoundException if
        // nothing handles the market URI.
        if (EvUtils.isPackageInstalled(getApplication(),
                "jp.co.toyota_ms.h2v"))
        {
            if (!EvUtils.launchH2v(settingTab))
            {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:jp.co.toyota_ms.h2v"));
                startActivity(uriIntent);
            }
        }
        else
        {
            // If H2V is not installed, navigate to play store
            Intent uriIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pname:jp.co.toyota_ms.h2v"));
            startActivity(uriIntent);
        }
        AppLog.debug("EVPHV_UI", TAG + ".onClickH2V <<<----------");
    }

    /**
     * Callback function of android:onClick
     * @param v view
     */
    public void onClickMyToyota(final View v)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onClickH2V ---------->>>");

        // Same pattern as onClickH2V, with launchOwnerApp and a different package and store query.
        if (EvUtils.isPackageInstalled(getApplication(),
                "jp.co.toyotaconnected.myt"))
        {
            if (!EvUtils.launchOwnerApp(settingTab))
            {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:jp.co.toyotaconnected.myt"));
                startActivity(uriIntent);
            }
        }
        else
        {
            // If myToyota is not installed, navigate to play store
            Intent uriIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pname:jp.co.toyotaconnected.myt"));
            startActivity(uriIntent);
        }
        AppLog.debug("EVPHV_UI", TAG + ".onClickMyToyota <<<----------");
    }

    /**
     * android:onClickのコールバック
     * @param v view
     */
    public void onClickOnlineHelp(final View v)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onClickOnlineHelp ---------->>>");

        // The help URL is handed to whichever app handles ACTION_VIEW for it.
        Intent uriIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ServiceUrls.ONLINE_HELP));
        startActivity(uriIntent);

        AppLog.debug("EVPHV_UI", TAG + ".onClickOnlineHelp <<<----------");
    }

    /**
     * android:onClickのコールバック
     * @param v view
     */
    public void onClickSetting(final View v)
    {
        AppLog.debug("EVPHV_UI", TAG + ".onClickSetting ---------->>>");

        // Returns to the settings tab, which refreshes the initialization data once it is connected.
        Map<String, Object> data = new HashMap<String, Object>();
        // The same key names both the tab-data entry and the flag inside its map. The data is
        // stored before selectTab so it is already in place when the settings tab is shown.
        data.put("_SETTING_", Boolean.TRUE);
        settingTab.putTabData("_SETTING_", data);
        settingTab.selectTab(SettingTabActivity.SETTING_TAG, null);

        AppLog.debug("EVPHV_UI", TAG + ".onClickSetting <<<----------");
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

        boolean is360dp = EvUtils.isWideScreenUnsupported(dsm);
        if (is360dp)
        {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.app_others_360dp);
        }
        else
        {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.app_others);
        }

        // 親トップ画面経由で各CLASSの処理を呼び出す。
        settingTab = (SettingTabActivity) getParent();

        /* H2V. */
        h2vLayout = (LinearLayout) findViewById(R.id.h2v_layout);
        /* myToyota. */
        myToyotaLayout = (LinearLayout) findViewById(R.id.my_toyota_layout);
        /* Online help. */
        onlineHelpLayout = (LinearLayout) findViewById(R.id.online_layout);
        /* Setting. */
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);

        // All rows are made visible first. The owner-app row is then removed with GONE, which also
        // frees its space, only when the label equals "_EV_". Writing "_EV_".equals avoids a
        // NullPointerException on a null label.
        h2vLayout.setVisibility(LinearLayout.VISIBLE);
        myToyotaLayout.setVisibility(LinearLayout.VISIBLE);
        onlineHelpLayout.setVisibility(LinearLayout.VISIBLE);
        settingLayout.setVisibility(LinearLayout.VISIBLE);

        String logintype = EvUtils.getNoDataLabel(getApplicationContext());
        if ("_EV_".equals(logintype))
        {
            myToyotaLayout.setVisibility(View.GONE);
        }

        // The rows get explicit click listeners that receive this activity. The public onClick
        // methods above are also valid targets for android:onClick in the layout.
        h2vLayout.setOnClickListener(new OthersH2vClickListener(this));

        myToyotaLayout.setOnClickListener(new OthersMyToyotaClickListener(this));

        onlineHelpLayout.setOnClickListener(new OthersOnlineHelpClickListener(this));

        settingLayout.setOnClickListener(new OthersSettingClickListener(this));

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

        // Nothing is bound or cancelled here, so pause and resume only log.
        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");

        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");
    }

}
