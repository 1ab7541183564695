/*
 * Hosts four tabs (home, ranking, history and challenge), each backed by its own child activity
 * started from an intent, and lets them pass data through a map of parameter maps keyed by tag. A
 * caller stores parameters with putParams, shows a tab with switchTab, and the shown tab reads
 * them back with getParams. getHomeContent reaches into the running home activity for its report.
 * Each resume asks the parent Main activity to tear down four of its other tabs.
 */
package com.melneren.econnect.act.espo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;

import java.util.HashMap;
import java.util.Map;

public class EspoTabActivity extends TabActivity {

	private static final String LOG_TAG = EspoTabActivity.class.getName() + " ";

	public static final String HOME_TAB = EspoTabActivity.class.getName() + ".EspoHome";

	public static final String RANKING_TAB = EspoTabActivity.class.getName() + ".EspoRanking";

	public static final String HISTORY_TAB = EspoTabActivity.class.getName() + ".EspoHistory";

	public static final String CHALLENGE_TAB = EspoTabActivity.class.getName() + ".EspoChallenge";

	/**
	 * Created on first use by getParams or putParams and holds one map per tag; a second putParams
	 * for the same tag replaces the earlier map.
	 */
	private Map paramsByTag = null;

	public EcoDrivingReport getHomeContent(){
		// Looks up the child activity started under HOME_TAB and casts it; onCreate starts it by
		// making index 0 current.
		EspoHomeActivity act = (EspoHomeActivity)getLocalActivityManager().getActivity(HOME_TAB);
		return act.getEspoData();
	}

	public Map getParams(String tagName){
		if(paramsByTag == null){
			paramsByTag = new HashMap();
		}
		// Returns null for a tag that nothing was stored under.
		return (Map)paramsByTag.get(tagName);
	}

    public void switchTab(String requestTabTag, String command) {

		String LOG_TAG = EspoTabActivity.LOG_TAG + ".setCurrentTab ";
		AppLog.log("EVPHV_UI", LOG_TAG + "---------->>>");

		getTabHost().setCurrentTabByTag(requestTabTag);

		AppLog.log("EVPHV_UI", LOG_TAG + "<<<----------");
    }

	public void putParams(String tagName,Map params){
		if(paramsByTag == null){
			paramsByTag = new HashMap();
		}
		paramsByTag.put(tagName, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String LOG_TAG = EspoTabActivity.LOG_TAG + ".onCreate ";
		AppLog.log("EVPHV_UI", LOG_TAG + "---------->>>");

		setContentView(R.layout.espo_tab);
		TabHost tab = getTabHost();

		// Tabs are added in home, ranking, history, challenge order, so their indexes are 0 to 3
		// in that order.
		TabHost.TabSpec homeTab = tab.newTabSpec(HOME_TAB);
		homeTab.setIndicator("");
		Intent intent = new Intent(this,EspoHomeActivity.class);
		homeTab.setContent(intent);
		tab.addTab(homeTab);
		TabHost.TabSpec rankingTab = tab.newTabSpec(RANKING_TAB);
		rankingTab.setIndicator("");
		intent = new Intent(this,EspoRankingActivity.class);
		rankingTab.setContent(intent);
		tab.addTab(rankingTab);
		TabHost.TabSpec historyTab = tab.newTabSpec(HISTORY_TAB);
		historyTab.setIndicator("");
		intent = new Intent(this,EspoHistoryActivity.class);
		historyTab.setContent(intent);
		tab.addTab(historyTab);

		TabHost.TabSpec challengeTab = tab.newTabSpec(CHALLENGE_TAB);
		challengeTab.setIndicator("");
		intent = new Intent(this,EspoChallengeActivity.class);
		challengeTab.setContent(intent);
		tab.addTab(challengeTab);

		// Index 0 is the home tab, so the home activity exists as soon as this screen is created.
		tab.setCurrentTab(0);

		AppLog.log("EVPHV_UI", LOG_TAG + "<<<----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", LOG_TAG + ".onDestroy ----------");
		// Requests a collection once this screen and its child activities are gone.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", LOG_TAG + ".onPause ----------");
	    // Requests a collection each time the screen leaves the foreground.
	    System.gc();
	}

	@Override
	protected void onPostResume(){
		super.onPostResume();
		AppLog.log("EVPHV_UI", LOG_TAG + ".onPostResume ----------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The parent must be Main or the casts that follow throw. Each resume closes those four
		// sibling tabs of Main.
		AppLog.log("EVPHV_UI", LOG_TAG + ".onResume ----------");

		((Main)getParent()).destroyTab(Main.CHARGE_CONTROL_TAG_BASE);
		((Main)getParent()).destroyTab(Main.REMOTE_CLIMATE_TAG_BASE);
		((Main)getParent()).destroyTab(Main.CHARGING_STATION_TAG_BASE);
		((Main)getParent()).destroyTab(Main.CONFIG_TAG_BASE);
	}
}
