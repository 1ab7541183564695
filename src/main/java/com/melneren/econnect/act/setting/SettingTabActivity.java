/*
 * Hosts the settings screens as child activities inside one TabHost, each tab with an empty
 * indicator, so pages change only through code. Child screens call selectTab with one of the tag
 * constants to move between pages, for example from the support address form to its result page.
 * They can also hand data to each other through putTabData and getTabData, which share one map
 * keyed by the sending tab's id. Whether the Others tab exists depends on the core service's
 * surrender state at creation, and its presence shifts every later tab index by one.
 */
package com.melneren.econnect.act.setting;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.lib.core.CoreServiceManager;

import java.util.HashMap;
import java.util.Map;

public class SettingTabActivity extends TabActivity {
	private static final String LOG_TAG = SettingTabActivity.class.getName() + " ";

	/**
	 * Each tag must be distinct so setCurrentTabByTag finds exactly one page; USER_AGREEMENT_TAG
	 * is built from SettingUserAgreementActivity's class name instead of this class's, which still
	 * keeps it distinct from the rest.
	 */
	public static final String OTHERS_TAG					= SettingTabActivity.class.getName() + ".Others";
	public static final String SETTING_TAG					= SettingTabActivity.class.getName() + ".Setting";
	public static final String NICKNAME_TAG					= SettingTabActivity.class.getName() + ".Nickname";
	public static final String RESULT_NICKNAME_TAG			= SettingTabActivity.class.getName() + ".ResultNickname";
	public static final String NOTIFICATION_MAIL_TAG		= SettingTabActivity.class.getName() + ".NotificationMail";
	public static final String RESULT_NOTIFICATION_MAIL_TAG	= SettingTabActivity.class.getName() + ".ResultNotificationMail";
	public static final String SUPPORT_ADDRESS_TAG			= SettingTabActivity.class.getName() + ".SupportAddress";
	public static final String RESULT_SUPPORT_ADDRESS_TAG	= SettingTabActivity.class.getName() + ".ResultSupportAddress";
	public static final String USER_AGREEMENT_TAG			= SettingUserAgreementActivity.class.getName() + ".UserAgreement";

	private CoreServiceManager	coreServiceManager  = null;
	/**
	 * Per-tab data store, created on first use; its values are Maps, as getTabData casts them,
	 * keyed by the id of the tab that stored them.
	 */
	private Map 				tabData			= null;

	/**
	 * Returns the map last stored for fromTabId, or null when nothing was put for that id;
	 * creating the backing map here lets a lookup run before any putTabData call.
	 */
	public Map getTabData(String fromTabId){
		if(tabData == null){
			tabData = new HashMap();
		}
		Map data = (Map)tabData.get(fromTabId);
		return data;
	}

	/**
	 * Switches the visible page by tag alone; only tags added in onCreate resolve, so OTHERS_TAG
	 * has no page when the service was surrendered at creation.
	 */
	public void selectTab( String tabId , String message ){
		final String methodName = LOG_TAG + ".setCurrentTab";
		AppLog.log("EVPHV_UI",methodName + " ---------->>>");
		getTabHost().setCurrentTabByTag(tabId);
		AppLog.log("EVPHV_UI",methodName + " <<<----------");
	}

	/**
	 * Stores data under fromTabId, replacing any earlier map for the same id; the receiving screen
	 * reads it back with getTabData and that same id.
	 */
	public void putTabData(String fromTabId, Map data){
		if(tabData == null){
			tabData = new HashMap();
		}
		tabData.put(fromTabId, data);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String TAG = LOG_TAG + ".onCreate";
        AppLog.log("EVPHV_UI",TAG + " ---------->>>");

        setContentView(R.layout.act_setting_main);
        TabHost tabHost = getTabHost();

		// The surrender check below runs once, at creation; a later change in that state neither
		// adds nor removes the Others tab.
		coreServiceManager = CoreServiceManager.getInstance(SettingTabActivity.this);

		// The "Others" tab is only added while the service is not surrendered
		if( !coreServiceManager.isSurrender() ){
	        TabSpec tabSpec_others = tabHost.newTabSpec(OTHERS_TAG);
	        tabSpec_others.setIndicator("");
	        tabSpec_others.setContent(new Intent(this, Others.class));
	        tabHost.addTab(tabSpec_others);
		}

        // The remaining pages are added unconditionally; each tab's content is an Intent for a
        // child activity, so that activity's getParent() is this one, which the children rely on
        // when they cast getParent() to SettingTabActivity.
        TabSpec tabSpec_setting = tabHost.newTabSpec(SETTING_TAG);
        tabSpec_setting.setIndicator("");
        tabSpec_setting.setContent(new Intent(this,Setting.class));
        tabHost.addTab(tabSpec_setting);

        TabSpec tabSpec_nickname = tabHost.newTabSpec(NICKNAME_TAG);
        tabSpec_nickname.setIndicator("");
        tabSpec_nickname.setContent(new Intent(this,NickNameActivity.class));
        tabHost.addTab(tabSpec_nickname);

        TabSpec tabSpec_result_nickname = tabHost.newTabSpec(RESULT_NICKNAME_TAG);
        tabSpec_result_nickname.setIndicator("");
        tabSpec_result_nickname.setContent(new Intent(this,ResultNickNameActivity.class));
        tabHost.addTab(tabSpec_result_nickname);

        TabSpec tabSpec_notification_mail = tabHost.newTabSpec(NOTIFICATION_MAIL_TAG);
        tabSpec_notification_mail.setIndicator("");
        tabSpec_notification_mail.setContent(new Intent(this,NotificationMailActivity.class));
        tabHost.addTab(tabSpec_notification_mail);

        TabSpec tabSpec_result_notification_mail = tabHost.newTabSpec(RESULT_NOTIFICATION_MAIL_TAG);
        tabSpec_result_notification_mail.setIndicator("");
        tabSpec_result_notification_mail.setContent(new Intent(this,ResultNotificationMailActivity.class));
        tabHost.addTab(tabSpec_result_notification_mail);

        TabSpec tabSpec_support_address = tabHost.newTabSpec(SUPPORT_ADDRESS_TAG);
        tabSpec_support_address.setIndicator("");
        tabSpec_support_address.setContent(new Intent(this,SupportAddressActivity.class));
        tabHost.addTab(tabSpec_support_address);

        TabSpec tabSpec_result_support_address = tabHost.newTabSpec(RESULT_SUPPORT_ADDRESS_TAG);
        tabSpec_result_support_address.setIndicator("");
        tabSpec_result_support_address.setContent(new Intent(this,ResultSupportAddressActivity.class));
        tabHost.addTab(tabSpec_result_support_address);

        TabSpec tabSpec_user_agreement = tabHost.newTabSpec(USER_AGREEMENT_TAG);
        tabSpec_user_agreement.setIndicator("");
        tabSpec_user_agreement.setContent(new Intent(this,SettingUserAgreementActivity.class));
        tabHost.addTab(tabSpec_user_agreement);

        // Index 0 is the first tab added: Others when it exists, otherwise Setting; for example,
        // with the service surrendered, the user lands on the Setting page.
        tabHost.setCurrentTab(0);
        AppLog.log("EVPHV_UI",TAG + " <<<----------");
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	final String TAG = LOG_TAG + ".onDestroy";
    	AppLog.log("EVPHV_UI",TAG + " ---------->>>");
    	// Requests a garbage collection while the activity is being destroyed; the runtime is free
    	// to ignore the request.
    	System.gc();
        AppLog.log("EVPHV_UI",TAG + " <<<----------");
    }

	@Override
	protected void onPause() {
		super.onPause();
		final String TAG = LOG_TAG + ".onPause";
		AppLog.log("EVPHV_UI",TAG + " ---------->>>");
		// Makes the same garbage collection request each time the settings area is paused.
		System.gc();
		AppLog.log("EVPHV_UI",TAG + " <<<----------");
    }

	@Override
	protected void onPostResume() {
		super.onPostResume();
		final String TAG = LOG_TAG + ".onPostResume";
		AppLog.log("EVPHV_UI",TAG + " ----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
        final String TAG = LOG_TAG + ".onResume";
        // On every resume the Main parent re-enables its tabs, and destroyTab is called for the
        // four tab bases below; this activity must be hosted by Main, or these casts throw
        // ClassCastException.
        AppLog.log("EVPHV_UI",TAG + " ---------->>>");

    	((Main)getParent()).setTabsEnabled(true);

		((Main)getParent()).destroyTab(Main.CHARGE_CONTROL_TAG_BASE);
		((Main)getParent()).destroyTab(Main.REMOTE_CLIMATE_TAG_BASE);
		((Main)getParent()).destroyTab(Main.CHARGING_STATION_TAG_BASE);
		((Main)getParent()).destroyTab(Main.ESPO_TAG_BASE);

        AppLog.log("EVPHV_UI",TAG + " <<<----------");
	}
}
