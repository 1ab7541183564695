/*
 * Shows a screen of other entries inside OthersTabActivity and sends each tap to an external app,
 * the online help URI, or the main screen's settings tab. onCreate picks one of two layouts from
 * the display metrics and stores the parent host in tabActivity. It then attaches a listener
 * object, built with this activity, to each of three row layouts, and hides the first row when
 * EvUtils.getNoDataLabel returns "_EV_". The two app-launch handlers follow one pattern: if the
 * package is installed, launch it through EvUtils; if it is missing or that launch returns false,
 * open a market search for the package.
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
import android.widget.RadioButton;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.ServiceUrls;

public class Others2 extends Activity {

	/** Class name for logging. */
	private static final String className = Others2.class.getName();

	/** Parent tab activity. */
	private OthersTabActivity tabActivity = null;

	/**
	 * These are the three tappable rows, and they are not mapped in id order: item1 is
	 * Others3LinearLayout02, item2 is 03 and item3 is 01.
	 */
	private LinearLayout layoutItem1 = null;
	private LinearLayout layoutItem2 = null;
	private LinearLayout layoutItem3 = null;

	/**
	 * Passes the parent host, not this activity, to EvUtils.launchH2v. Both fallback branches
	 * build the same market search URI, so the store opens whether the package is missing or the
	 * launch reports false.
	 */
	public void onClickH2V(final View view) {
		AppLog.log("EVPHV_UI", className + ".onClickH2V ---------->>>");

		if (EvUtils.isPackageInstalled(getApplication(), "jp.co.toyota_ms.h2v")) {
			if (!EvUtils.launchH2v(tabActivity)) {
				// If H2V couldn't be launched, then go to Google Play for H2V
				// installation.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.co.toyota_ms.h2v"));
				startActivity(intent);
			}
		} else {
			// If H2V is not installed, then go to Google Play for H2V
			// installation.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.co.toyota_ms.h2v"));
			startActivity(intent);
		}
		AppLog.log("EVPHV_UI", className + ".onClickH2V <<<----------");
	}

	/**
	 * Same flow as onClickH2V, with a different package name and EvUtils.launchOwnerApp as the
	 * launcher.
	 */
	public void onClickMyToyota(final View view) {
		AppLog.log("EVPHV_UI", className + ".onClickH2V ---------->>>");

		if (EvUtils.isPackageInstalled(getApplication(), "jp.co.toyotaconnected.myt")) {
			if (!EvUtils.launchOwnerApp(tabActivity)) {
				// If the companion app couldn't be launched, then go to Google
				// Play for its installation.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.co.toyotaconnected.myt"));
				startActivity(intent);
			}
		} else {
			// If the companion app is not installed, then go to Google Play
			// for its installation.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.co.toyotaconnected.myt"));
			startActivity(intent);
		}
		AppLog.log("EVPHV_UI", className + ".onClickMyToyota <<<----------");
	}

	/**
	 * Opens ServiceUrls.ONLINE_HELP with ACTION_VIEW, leaving it to whichever installed app
	 * handles that URI.
	 */
	public void onClickOnlineHelp(final View view) {
		AppLog.log("EVPHV_UI", className + ".onClickOnlineHelp ---------->>>");

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUrls.ONLINE_HELP)));

		AppLog.log("EVPHV_UI", className + ".onClickOnlineHelp <<<----------");
	}

	/**
	 * Goes two levels up: tabActivity's parent owns the view tree that holds
	 * main_tab_radiobutton5, and the cast requires that view to be a RadioButton.
	 */
	public void onClickSetting(final View view) {
		AppLog.log("EVPHV_UI", className + ".onClickSetting ---------->>>");

		// The settings are Main's setting tab, not a tab of this host; its button opens them.
		((RadioButton) tabActivity.getParent().findViewById(R.id.main_tab_radiobutton5)).setChecked(true);

		AppLog.log("EVPHV_UI", className + ".onClickSetting <<<----------");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("EVPHV_UI", className + ".onCreate ---------->>>");

		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int resID;

		// A true result selects the _320dp layout; otherwise the default layout is used.
		if (EvUtils.isWideScreenUnsupported(metrics)) {
			resID = R.layout.app_others2_320dp;
			AppLog.log("EVPHV_UI", className + " 360dp");
		} else {
			resID = R.layout.app_others2;
			AppLog.log("EVPHV_UI", className + " 320dp");
		}
		setContentView(resID);

		// Valid only when this runs as the tab content created by OthersTabActivity; the click
		// handlers dereference this field.
		tabActivity = (OthersTabActivity) this.getParent();

		layoutItem1 = (LinearLayout) findViewById(R.id.Others3LinearLayout02);
		layoutItem2 = (LinearLayout) findViewById(R.id.Others3LinearLayout03);
		layoutItem3 = (LinearLayout) findViewById(R.id.Others3LinearLayout01);

		// Forcing all rows visible first means the check below alone decides whether a row is
		// hidden.
		layoutItem1.setVisibility(View.VISIBLE);
		layoutItem2.setVisibility(View.VISIBLE);
		layoutItem3.setVisibility(View.VISIBLE);

		// hide the first item for the "_EV_" type
		String value = EvUtils.getNoDataLabel(getApplicationContext());
		// Calling equals on the literal keeps a null label from throwing; null or any other value
		// leaves the row shown.
		if ("_EV_".equals(value)) {
			layoutItem1.setVisibility(View.GONE);
		}

		// The listener is attached even when the row was hidden; a GONE view receives no taps
		// unless it is made visible again.
		layoutItem1.setOnClickListener(new MonthlyReport(this));

		layoutItem2.setOnClickListener(new FacebookSessionCallback(this));

		layoutItem3.setOnClickListener(new FacebookRequestCallback(this));

		AppLog.log("EVPHV_UI", className + ".onCreate <<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", className + ".onDestroy ----------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", className + ".onPause ---------->>>");

		AppLog.log("EVPHV_UI", className + ".onPause <<<----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("EVPHV_UI", className + ".onResume ---------->>>");

		AppLog.log("EVPHV_UI", className + ".onResume <<<----------");
	}
}
