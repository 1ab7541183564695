/*
 * Shows a monthly eco-driving summary inside a parent tab activity. On creation it picks a layout
 * by screen size, looks up its views, registers with the core service and starts a download.
 * requestDataDownload builds a request and queues it on the HTTPS manager with this activity as
 * listener. The reply arrives in onUpdate or onUpdateError, which parse into espoData, redraw
 * through updateViews (texts, status frame, dashboard images), re-enable the buttons and hide the
 * spinner. espoData is shared state, replaced by each reload and read through getEspoData. Button
 * handlers store parameters in the tab activity before switching tabs, and a saved preference
 * decides when a new-month dialog appears.
 */
package com.melneren.econnect.act.espo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.ImageIntegrationView;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.HttpsConnectionManager;
import com.melneren.evphv.lib.api.IHttpsConnectionListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives service connection events and HTTPS download results as its own listener, so every
 * callback runs against this activity's views and espoData.
 */
public class EspoHomeActivity extends SnsMenuActivity implements ICoreServiceListener, IHttpsConnectionListener {

	static final String logTag = EspoHomeActivity.class.getName()+" ";

	private CoreServiceManager coreServiceManager = null;
	private HttpsConnectionManager httpsManager = null;
	private ImageButton reloadButton = null;
	private TextView dateText = null;
	private TextView nicknameText = null;
	private TextView firstValueText = null;
	private TextView firstUnitText = null;
	private TextView firstLabelText = null;
	private TextView noDataText = null;
	private TextView secondValueText = null;
	private TextView secondUnitText = null;
	private TextView secondMessageText = null;
	private TextView rateText = null;
	private TextView rateLabelText = null;
	private TextView detailTextA = null;
	private TextView detailTextB = null;
	private TextView thirdMessageText = null;	
	private TextView costText = null;
	private TextView costLabelText = null;
	private TextView scoreText = null;
	private FrameLayout statusFrame = null;
	private FrameLayout dashboardFrame = null;
	private LinearLayout detailLayout = null;
	
	private ImageIntegrationView imageView = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Holds the string resource id of the no-data message for the current vehicle type; it stays 0
	 * until onCreate resolves it.
	 */
	private int  messageId = 0;
	
	/**
	 * Starts as an empty report so updateViews and getEspoData have an object to work on before
	 * any reply arrives.
	 */
	private EcoDrivingReport espoData = new EcoDrivingReport();
	
	EspoTabActivity tabActivity = null;
	
	/**
	 * Stays empty until onCreate sets it; getResourceId and setDashboardImages put it in front of
	 * every drawable name they resolve.
	 */
	String resourcePrefix = "";
	
	/**
	 * Set from the same getInstance call as coreServiceManager; this reference supplies the user
	 * id, assertion, VIN and nickname, while coreServiceManager handles binding and the HTTPS
	 * manager.
	 */
	private CoreServiceManager coreManager = null;
	
	/**
	 * Copies every report value into the views. It first resets visibility to the full layout,
	 * then hides parts when an efficiency value formats to "0.0".
	 */
	private void updateViews(EcoDrivingReport espoData) {
		
		String dateStr = "";
		try {
			// Date formatting has its own try block, so a bad timestamp only leaves the date blank
			// and the rest of the screen still updates.
			dateStr = EvUtils.formatUtcToLocalUpdateTime(espoData.getLastUpdatedDateTime());
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag, e);
		}
		
		try {
			this.dateText.setText(dateStr);
			
			String firstLabelStr = EvUtils.formatIntPercent(espoData.getPrevEcoDrivingScore(), "-");
			firstLabelText.setText(firstLabelStr);
			String rateStr = EvUtils.formatThousands(espoData.getMonthlyEfficiencyRanking());
			rateText.setText(rateStr);
			// The label is chosen from the formatted rank string, not from the raw number.
			String rateLabelStr = EvUtils.getOptionLabel(rateStr, this);			
			rateLabelText.setText(rateLabelStr);
			String detaitAStr = EvUtils.formatIntPercent(espoData.getMonthlyEcoDrivingScore(), "-");
			detailTextA.setText(detaitAStr);
			
			String costStr = EvUtils.formatThousands(espoData.getMonthlyDrivingScoreRanking());
			costText.setText(costStr);
			
			// Formats the same ranking a second time; the label is derived from the text exactly
			// as shown in costText.
			String costLabelStr = EvUtils.getOptionLabel(EvUtils.formatThousands(espoData.getMonthlyDrivingScoreRanking()), this);	
			
			costLabelText.setText(costLabelStr);
			
			String scoreStr = formatValueOrDash(espoData.getBadgeNum());
			scoreText.setText(scoreStr);
			
			// LayOut formatting of visibility
			this.noDataText.setVisibility(View.GONE);
			this.detailLayout.setVisibility(View.VISIBLE);
			this.secondMessageText.setVisibility(View.GONE);
			this.secondValueText.setVisibility(View.VISIBLE);
			this.secondUnitText.setVisibility(View.VISIBLE);
			this.thirdMessageText.setVisibility(View.GONE);
			this.detailTextA.setVisibility(View.VISIBLE);
			this.detailTextB.setVisibility(View.VISIBLE);
			
			// The visibility reset just above keeps a no-data state from an earlier reply from
			// lingering. Only "_EV_" selects the electric getters; any other vehicleType, null
			// included, takes the fuel branch.
			if ("_EV_".equals(vehicleType)) {
				// For the Electric Vehicle
				String firstValueStr = EvUtils.formatOneDecimal(espoData.getPrevElectricEfficiency(), "-");
				String firstUnitStr = "";
				// A "-" result marks a missing value, so the unit is left blank instead of
				// standing beside a dash.
				if (firstValueStr.equals("-")) {
					// no data
				} else {
					firstUnitStr = EvUtils.getEconomyUnitLabel(this, espoData.getPrevElectricEfficiencyUnit());
				}
				firstValueText.setText(firstValueStr);
				firstUnitText.setText(firstUnitStr);
				// A zero previous-month value shows the short no-data message in place of the
				// whole detail block.
				if (firstValueStr.equals("0.0")) {
					String message = EvUtils.getEconomyUnitShortLabel(this, espoData.getPrevElectricEfficiencyUnit(), false);
					noDataText.setText(message);
					noDataText.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);
				}
				
				String secondValueStr = EvUtils.formatOneDecimal(espoData.getMonthlyElectricEfficiency(), "-");
				String secondUnitStr = "";
				if (secondValueStr.equals("-")) {
					// no data
				} else {
					secondUnitStr = EvUtils.getEconomyUnitLabel(this, espoData.getMonthlyElectricEfficiencyUnit());
				}
				secondValueText.setText(secondValueStr);				
				secondUnitText.setText(secondUnitStr);
				
				// A zero current-month value puts the same message in both message views and hides
				// the value, unit and both detail texts.
				if (secondValueStr.equals("0.0")) {
					String message = EvUtils.getEconomyUnitShortLabel(this, espoData.getMonthlyElectricEfficiencyUnit(), true);
					secondMessageText.setText(message);
					thirdMessageText.setText(message);
					secondMessageText.setVisibility(View.VISIBLE);
					secondValueText.setVisibility(View.GONE);
					secondUnitText.setVisibility(View.GONE);
					thirdMessageText.setVisibility(View.VISIBLE);
					detailTextA.setVisibility(View. GONE);
					detailTextB.setVisibility(View. GONE);
				}	
			} else {
				// Same steps as the electric branch, but driven by the fuel efficiency values and
				// units.
				String firstValueStr = EvUtils.formatOneDecimal(espoData.getPrevFuelEfficiency(), "-");
				String firstUnitStr = "";
				if (firstValueStr.equals("-")) {
					// no data
				} else {
					firstUnitStr = EvUtils.getEconomyUnitLabel(this, espoData.getPrevFuelEfficiencyUnit());
				}
				firstValueText.setText(firstValueStr);
				firstUnitText.setText(firstUnitStr);
				if (firstValueStr.equals("0.0")) {
					String message = EvUtils.getEconomyUnitShortLabel(this, espoData.getPrevFuelEfficiencyUnit(), false);
					noDataText.setText(message);
					noDataText.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);
				}
				
				String secondValueStr = EvUtils.formatOneDecimal(espoData.getMonthlyFuelEfficiency(), "-");
				String secondUnitStr = "";
				if (secondValueStr.equals("-")) {
					// no data
				} else {
					secondUnitStr = EvUtils.getEconomyUnitLabel(this, espoData.getMonthlyFuelEfficiencyUnit());
				}
				secondValueText.setText(secondValueStr);
				secondUnitText.setText(secondUnitStr);
				if (secondValueStr.equals("0.0")) {
					String message = EvUtils.getEconomyUnitShortLabel(this, espoData.getMonthlyFuelEfficiencyUnit(), true);
					secondMessageText.setText(message);	
					thirdMessageText.setText(message);
					secondMessageText.setVisibility(View.VISIBLE);
					secondValueText.setVisibility(View.GONE);
					secondUnitText.setVisibility(View.GONE);	
					
					thirdMessageText.setVisibility(View.VISIBLE);
				
					detailTextA.setVisibility(View. GONE);
					detailTextB.setVisibility(View. GONE);
				}				
				
			}
			
			// Images are set last, so an exception thrown by any step above skips them; it is
			// logged and the screen keeps whatever was already set.
			setStatusBackground(espoData.getEcoStatus());
			
			setDashboardImages(espoData);
			
			
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", "", e);
		}
		
	}

	/**
	 * Turns a count into display text: negative values become "-" and all others print as they
	 * are. For example, -1 gives "-", 0 gives "0" and 7 gives "7".
	 */
	private String formatValueOrDash(int i)
	{
		String rtnStr = "-";
		if(i >= 0)
		{
			rtnStr = String.valueOf(i);
		}
		return rtnStr;

	}	
	
	/**
	 * Compares the trophy value from the latest report with the one saved in preferences, and
	 * shows the new-month dialog only when a saved value exists and differs.
	 */
	private void refreshIfDateChanged() {
		// A badge count of 0 skips the check entirely, so nothing is saved and no dialog appears.
		if (espoData.getBadgeNum() == 0) {
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String localDateString = pref.getString("_CALCULATEDDATETIME_", "");
		
		AppLog.debug("EVPHV_UI", logTag + "preference:" + localDateString);
		AppLog.debug("EVPHV_UI", logTag + "xml       :" + espoData.getTrophyData());
			
		// The first run only saves the value, so the dialog is never shown for it.
		if (localDateString.equals("")) {
			// first start
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("_CALCULATEDDATETIME_", espoData.getTrophyData());
			edit.commit();
		} else {
			if (!localDateString.equals(espoData.getTrophyData())) {
				// The new value is committed before the dialog opens, so the same report will not
				// trigger the dialog a second time.
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("_CALCULATEDDATETIME_", espoData.getTrophyData());
				edit.commit();
				
				showNewMonthDialog();
			}
		}
	}
	
	/**
	 * Starts a fresh download. espoData is replaced with an empty report first, so a failed or
	 * unparsable reply redraws blank values instead of old ones.
	 */
	void reloadData() {
		espoData = new EcoDrivingReport();
		ResultCode resultCode = requestDataDownload();
		// requestDataDownload has already shown the spinner and disabled the buttons; if nothing
		// was queued, no callback will undo that, so it is undone here.
		if (resultCode != ResultCode.OK) {
			// Couldn't enqueue a request.
			setButtonsEnabled(true);
			setLoading(false);
			EvUtils.showMessageResource(tabActivity, R.string.ETX05001);
		}
	}
	
	/**
	 * Resolves a resource by prefixed name. For example, "status_gold" is looked up as
	 * "sb_status_gold"; Resources.getIdentifier returns 0 when no such resource exists.
	 */
	private int getResourceId(String name, String type) {
		Resources res = getResources();
		int id = res.getIdentifier(resourcePrefix + name, type, getBaseContext().getPackageName());
		return id;
	}

	/**
	 * Adds a suffix chosen by vehicle type to a string resource name. For example, "CTL05001"
	 * becomes "CTL05001_230A" when vehicleType is "_EV_" and "CTL05001_395A" otherwise.
	 */
	private int getMessageResId(String name){
		
		return vehicleType.equals("_EV_") ? 
				getResources().getIdentifier(name + "_230A", "string", getBaseContext().getPackageName()) : 
					getResources().getIdentifier(name + "_395A", "string", getBaseContext().getPackageName());

	}
	
	@Override
	public void onClickSNSFrame(View view) {
		AppLog.debug("EVPHV_UI", logTag + "onClick SNSFrame");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("EVPHV_UI", logTag+".onCreate ---------->>>");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		final int layoutId;
		
		// Checks run in order: a width of at least 360dp wins, then a short aspect ratio, and
		// every other screen gets the 320 layout.
		if(EvUtils.isWidthAtLeast360Dp(metrics))
		{
			AppLog.debug("EVPHV_UI", logTag + " 360dp");
			layoutId = R.layout.espo_home_360;
		} else if (EvUtils.isModelAspectRatioShort2()) {
			AppLog.debug("EVPHV_UI", logTag + " Short");
			layoutId = R.layout.espo_home_short;
		}
		else
		{
			AppLog.debug("EVPHV_UI", logTag + " 320dp");
			layoutId = R.layout.espo_home_320;
		}
		
		setContentView(layoutId);
		
		
		coreManager = CoreServiceManager.getInstance(this);
		
		// The prefix must be set before the dashboard background is resolved below, or the lookup
		// would use the unprefixed name.
		resourcePrefix = "sb_";
		// Tab switching, parameter passing and the dialogs all go through this parent, so the
		// activity assumes it is hosted by an EspoTabActivity.
		tabActivity = (EspoTabActivity)this.getParent();
		
		coreServiceManager = CoreServiceManager.getInstance(this);
		
		httpsManager = coreServiceManager.getHttpsConnectionManager();
		reloadButton = (ImageButton)findViewById(R.id.imageButton_e0_reload);
		nicknameText = (TextView)findViewById(R.id.textView_e0_userName);
		dateText = (TextView)findViewById(R.id.textView_e0_date);
		firstValueText = (TextView)findViewById(R.id.textView_e0_firstValue);
		firstUnitText = (TextView)findViewById(R.id.textView_e0_firstUnit);
		firstLabelText = (TextView)findViewById(R.id.textView_e0_firstLabel);
		
		noDataText = (TextView)findViewById(R.id.textView_e0_noData);
		
		secondValueText = (TextView)findViewById(R.id.textView_e0_secondValue);
		secondUnitText = (TextView)findViewById(R.id.textView_e0_secondUnit);
		secondMessageText = (TextView)findViewById(R.id.textView_e0_secondMessage);
		
		rateText = (TextView)findViewById(R.id.textView_e0_rate);
		rateLabelText = (TextView)findViewById(R.id.textView_e0_rateLabel);
		detailTextA = (TextView)findViewById(R.id.textView_e0_detailA);
		detailTextB = (TextView)findViewById(R.id.textView_e0_detailB);	
		thirdMessageText = (TextView)findViewById(R.id.textView_e0_detailMessageA);		
		costText = (TextView)findViewById(R.id.textView_e0_cost);
		costLabelText = (TextView)findViewById(R.id.textView_e0_costLabel);
		
		scoreText = (TextView)findViewById(R.id.textView_e0_driveScore);
		statusFrame = (FrameLayout)findViewById(R.id.frameLayout_e0_status);
		dashboardFrame = (FrameLayout)findViewById(R.id.frameLayout_e0_dashboard);
		detailLayout = (LinearLayout)findViewById(R.id.linearLayout_e0_detail);

        // The first entry of the dashboard image array, with the prefix added, becomes the frame
        // background. The ImageIntegrationView added on top draws the badge layers chosen in
        // setDashboardImages.
        dashboardFrame.setBackgroundResource(getResourceId(getResources().getStringArray(R.array.espo_dashboard_image)[0], "drawable"));
		imageView = new ImageIntegrationView(this);
		dashboardFrame.addView(imageView);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar_e0);
		TextView noDataText1 = (TextView)findViewById(R.id.textView_e0_nodata1);
		TextView noDataText2 = (TextView)findViewById(R.id.textView_e0_nodata2);
		nicknameText.setText(coreManager.getVehicleInfo().getNickname());
		
		//Set no data message var
		messageId = getMessageResId("CTL05001");
		AppLog.debug("EVPHV_UI", logTag+" id="+messageId);
		noDataText1.setText(messageId);
		noDataText2.setText(messageId);
		
	    // Starts from the same full-layout visibility that updateViews restores before each
	    // redraw.
	    this.noDataText.setVisibility(View.GONE);
		this.detailLayout.setVisibility(View.VISIBLE);
		this.secondMessageText.setVisibility(View.GONE);
		this.secondValueText.setVisibility(View.VISIBLE);
		this.secondUnitText.setVisibility(View.VISIBLE);
		this.thirdMessageText.setVisibility(View.GONE);
		this.detailTextA.setVisibility(View.VISIBLE);
		this.detailTextB.setVisibility(View.VISIBLE);
		
		
		
		coreServiceManager.bindService(this);	// start activity as the service listener.
		
		// Requests data right away, so the spinner is showing the first time the screen appears.
		reloadData();
		
	}
	
	/**
	 * Releases the drawables under the content table when the activity is destroyed, then asks the
	 * runtime to collect garbage.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.debug("EVPHV_UI", logTag + ".onDestroy ----------");
		
		// release bitmap
		EvUtils.releaseViewDrawables(findViewById(R.id.table_e0_content));
        System.gc();
	}

	public void onEcoChallenge(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick EcoChallengeBtn");
		
		tabActivity.switchTab(EspoTabActivity.CHALLENGE_TAB, null);
		
	}
	
	public void onInfoBtn(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick btnInfo");
		
		showInfoDialog();
	}
	
	/**
	 * Cancels any pending download and unregisters from the service. onResume binds again but does
	 * not request again, so data is fetched only at creation and on reload.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppLog.debug("EVPHV_UI", logTag+".onPause ---------->>>");
		
		httpsManager.cancelUpdate();
		coreServiceManager.unbindService();	// stop activity as the service listener.
		
        System.gc();
		AppLog.debug("EVPHV_UI", logTag+".onPause <<<----------");
	}
	
	public void onReloadBtn(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick Reload");
		
		reloadData();
	}
	
	/**
	 * The history tab receives its selection through parameters stored under "history" before the
	 * switch: "score" here and "efficiency" in onElectricalCost.
	 */
	public void onEcoDriveScore(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick EcoDriveScore");
    	
		Map<String, String> params = new HashMap<String, String>();
		params.put("historyBtn", "score");
		tabActivity.putParams("history", params);
		
    	tabActivity.switchTab(EspoTabActivity.HISTORY_TAB, null);
	}
	
	public void onElectricalCost(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick ElectricalCost");
    	
		Map<String, String> params = new HashMap<String, String>();
		params.put("historyBtn", "efficiency");
		tabActivity.putParams("history", params);
		
    	tabActivity.switchTab(EspoTabActivity.HISTORY_TAB, null);
	}
	
	/**
	 * The same pattern as the history buttons, but with the key "ranking" and the parameter
	 * "rankingBtn".
	 */
	public void onEcoDriveScoreRank(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick EcoDriveScoreRank");
    	
		Map<String, String> params = new HashMap<String, String>();
		params.put("rankingBtn", "score");
		tabActivity.putParams("ranking", params);
		
    	tabActivity.switchTab(EspoTabActivity.RANKING_TAB, null);
	}
	
	public void onElectricalCostRank(View v) {
		AppLog.debug("EVPHV_UI", logTag + " onClick ElectricalCostRank");
    	
		Map<String, String> params = new HashMap<String, String>();
		params.put("rankingBtn", "efficiency");
		tabActivity.putParams("ranking", params);
		
    	tabActivity.switchTab(EspoTabActivity.RANKING_TAB, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug("EVPHV_UI", logTag+".onResume ---------->>>");
		
		coreServiceManager.bindService(this);	// start activity as the service listener.
		
		AppLog.debug("EVPHV_UI", logTag+".onResume <<<----------");
	}
	
	// ---------------------------------------------------------------------
	// ICoreServiceListener interface specifications.
	// ---------------------------------------------------------------------
		
	@Override
	public void onServiceConnected() {
		AppLog.debug("EVPHV_UI", logTag+".onServiceConnected ----------");
	}
	
	@Override
	public void onServiceDisconnected() {
		AppLog.debug("EVPHV_UI", logTag+".onServiceDisconnected ----------");
	}	
	
	/**
	 * Parses a successful reply into espoData and redraws the screen. Failures from the server,
	 * from parsing or from anything else all end in the same ETX05003 message.
	 */
	@Override
	public void onUpdate(String xml, HttpsConnectionManager httpsMgr) {
		AppLog.debug("EVPHV_UI", logTag+".onUpdate ---------->>>");
		AppLog.debug("EVPHV_UI", logTag+xml);
		
	    EspoXmlParser parser = new EspoXmlParser();
	    
	    try {
	    	ErrorElement error = parser.parserErrorElement(xml);
	    	// A non-empty error code in the reply is turned into an exception, so it is reported
	    	// through the catch blocks below.
	    	if (error.getCode().length() != 0) {
	    		throw new EspoServerException(this, error.getCode(), error.getMessage());
	    	}
	    	// Only replies from this activity's own manager are parsed; a reply from any other
	    	// manager leaves espoData as it is.
	    	if (httpsMgr == this.httpsManager) {
			    espoData = parser.parseDataDownload(xml, vehicleType);
			    espoData.logFields();
			    AppLog.debug("EVPHV_UI", logTag+".onUpdate <<<----------");
			}
		} catch (EspoServerException e) {
			AppLog.error("EVPHV_UI", logTag, e);
			EvUtils.showMessageResource(tabActivity, R.string.ETX05003);
		} catch (EspoParseException e) {
			AppLog.error("EVPHV_UI", logTag, e);
			EvUtils.showMessageResource(tabActivity, R.string.ETX05003);
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag, e);
			EvUtils.showMessageResource(tabActivity, R.string.ETX05003);
		}
		
		// Runs after both success and failure, so a failed reply shows the empty report that
		// reloadData set.
		updateViews(espoData);
		setButtonsEnabled(true);
	    setLoading(false);
	    
	    // Runs last so it compares the report that was just parsed.
	    refreshIfDateChanged();
	            
	}
	
	@Override
	public void onUpdateError(ResultCode errorCode, String errorMessage, HttpsConnectionManager httpsMgr) {
		AppLog.debug("EVPHV_UI", logTag+".onUpdateError ---------->>>");
		AppLog.debug("EVPHV_UI", logTag+": errorCode="+errorCode);
		AppLog.debug("EVPHV_UI", logTag+": errorMessage="+errorMessage);

		EvUtils.showMessageResource(tabActivity, R.string.ETX05001);
		
		updateViews(espoData);
		setButtonsEnabled(true);
	    setLoading(false);

	    AppLog.debug("EVPHV_UI", logTag+".onUpdateError <<<----------");
	}
	
	/**
	 * The spinner and the reload button are never shown together. INVISIBLE keeps the space each
	 * one takes, so the layout does not shift.
	 */
	void setLoading(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		progressBar.setIndeterminate(visible);
	    progressBar.setVisibility(visibility);
	    visibility = visible ? View.INVISIBLE : View.VISIBLE;
	    reloadButton.setVisibility(visibility);
	}
	
	
	/**
	 * Shows the loading state, builds the request from the user id, assertion, VIN and vehicle
	 * type, and queues it with this activity as listener. Any exception is logged and turned into
	 * ResultCode.NG, which reloadData handles.
	 */
	private ResultCode requestDataDownload() {
		AppLog.debug("EVPHV_UI", this.logTag+".requestDataDownload ---------->>>");
		
		setLoading(true);
		setButtonsEnabled(false);
		
		ResultCode resultCode = ResultCode.OK;
		
		try {
		    EspoRequestBuilder dataBuilder = new EspoRequestBuilder();
			
			String userId = coreManager.getUserId();
			String samlAssertion = coreManager.getSamlAssertion();
			String vin = coreManager.getVehicleInfo().getVin();

			AppLog.debug("EVPHV_UI", this.logTag+"userId:"+userId);
			// the assertion is a credential and is not written to the log
			AppLog.debug("EVPHV_UI", this.logTag+"samlAssertion:"+(samlAssertion == null ? "null" : "***"));
			AppLog.debug("EVPHV_UI", this.logTag+"vin:"+vin);
			
			String xml = dataBuilder.generateDataDownload(userId, samlAssertion, vin, vehicleType);
			// the request carries the assertion, so its body is not logged
			AppLog.debug("EVPHV_UI", this.logTag+" xml--->>>"+(xml == null ? "null" : "***"));
			resultCode =
					httpsManager.requestUpdate("/remoteservices/espo",
							xml,
							10, 
							false,
							this);
			
		} catch (EspoRequestException e) {
			AppLog.error("EVPHV_UI", logTag, e);
			resultCode = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag, e);
			resultCode = ResultCode.NG;
		}
		
		AppLog.debug("EVPHV_UI", this.logTag+".requestDataDownload <<<----------");		
		
		return resultCode;
	}
	
    /**
     * Enables or disables six navigation buttons together. They are looked up on each call, so
     * every one of these ids must exist in all three layouts.
     */
    private void setButtonsEnabled(boolean enabled) {
    	ImageButton historyBtn = (ImageButton)this.findViewById(R.id.history_btn);
    	ImageButton challengeBtn = (ImageButton)this.findViewById(R.id.challenge_btn);
    	ImageButton rankingBtn = (ImageButton)this.findViewById(R.id.ranking_btn);
    	ImageButton smokeButton = (ImageButton)this.findViewById(R.id.smoke_btn);
    	ImageButton talkButton = (ImageButton)this.findViewById(R.id.talk_btn);
    	ImageButton phoneButton = (ImageButton)this.findViewById(R.id.phone_btn);

    	historyBtn.setEnabled(enabled);
    	challengeBtn.setEnabled(enabled);
    	rankingBtn.setEnabled(enabled);
    	smokeButton.setEnabled(enabled);
    	talkButton.setEnabled(enabled);
    	phoneButton.setEnabled(enabled);
    }
    
    /**
     * Builds an ordered list of drawable names for the overlay view. The base dashboard image
     * comes first, followed by layers for each of five scores.
     */
    private void setDashboardImages(EcoDrivingReport espoData) {
    	AppLog.debug("EVPHV_UI", logTag + "setDashBoadImage");
    	int[] imageItems = {R.array.espo_dashboard_image1, R.array.espo_dashboard_image2, R.array.espo_dashboard_image3, R.array.espo_dashboard_image4, R.array.espo_dashboard_image5};
    	// Index i of this array matches index i of imageItems; both have five entries, which
    	// matches the loop bound below.
    	String[] imageScores = {espoData.getLastGreenFriend(), espoData.getLastMobileMaster(), espoData.getLastRankingWarrior(), espoData.getLastEcoMeister(), espoData.getLastEcoStatus()};

    	List<String> dashboardImages = new ArrayList<String>();
    	dashboardImages.add(resourcePrefix + getResources().getStringArray(R.array.espo_dashboard_image)[0]);
    	
    	for (int i = 0; i < 5; i++) {
    		String[] itemImages = getResources().getStringArray(imageItems[i]);
        	try {
        		int score = Integer.parseInt(imageScores[i]);
        		// Scores above 3 add nothing. Otherwise the loop adds score-1 layers: 3 adds
        		// itemImages[0] and [1], 2 adds only [0], and 1 or less adds none.
        		if (3 < score) {
        			continue;
        		}
        		for (int j = 0; j <= score-2; j++) {
        			AppLog.debug("EVPHV_UI", logTag + resourcePrefix + itemImages[j]);
        			dashboardImages.add(resourcePrefix + itemImages[j]);
        		}
        	} catch (Exception e) {
        		AppLog.warn("EVPHV_UI", logTag, e);
        	}
    	}
    	
        imageView.drawImages(dashboardImages, dashboardFrame);
    }
    
    /**
     * Maps "1", "2" and "3" to the bronze, silver and gold frames. Any other value, null included,
     * falls back to the plain status drawable; every name passes through the "sb_" prefix.
     */
    private void setStatusBackground(String ecoStatus) {
    	if ("3".equals(ecoStatus)) {
    		// GOLD
    		statusFrame.setBackgroundResource(getResourceId("status_gold", "drawable"));
    	} else if ("2".equals(ecoStatus)) {
    		// SILVER
    		statusFrame.setBackgroundResource(getResourceId("status_silver", "drawable"));
    	} else if ("1".equals(ecoStatus)) {
    		// BRONZE
    		statusFrame.setBackgroundResource(getResourceId("status_bronze", "drawable"));
    	} else {
    		statusFrame.setBackgroundResource(getResourceId("status", "drawable"));
    	}
    }
    
    /**
     * The dialog is built on the parent tab activity. The title layout is inflated against the
     * base layout for its layout parameters without being attached, and the message depends on
     * vehicle type.
     */
    private void showInfoDialog() {
    	final AlertDialog.Builder alert = new AlertDialog.Builder(tabActivity);
    	
		ViewGroup root = (ViewGroup)findViewById(R.id.linearLayout_base);
		LayoutInflater inflater = getLayoutInflater();
		View title = inflater.inflate(R.layout.alert_title, root, false);
		TextView titleText = (TextView)title.findViewById(R.id.text_alert_title);
		titleText.setText(R.string.IVP00001);		
    	
    	alert.setCustomTitle(title);
    	alert.setMessage(getMessageResId("MSG05002"));  	
    	alert.setCancelable(false);
    	alert.setPositiveButton(R.string.close, null);
    	alert.show();
    }
    
	/**
	 * Turns on the overlay in the Main grandparent before showing a dialog that cannot be
	 * cancelled, so only the OK or Cancel listener, each given this activity, can close it.
	 */
	private void showNewMonthDialog() {
		AppLog.debug("EVPHV_UI", logTag + ".showNewMonthDialog");
		
    	((Main)tabActivity.getParent()).setOverlayVisible(true);
    	
    	final AlertDialog.Builder alert = new AlertDialog.Builder(tabActivity);
    	LayoutInflater inflater = this.getLayoutInflater();
    	View title = inflater.inflate(R.layout.alert_with_cancel, null);
    	TextView titleText = (TextView)title.findViewById(R.id.alertTitle);
    	titleText.setText(getString(R.string.PTS00072));
    	alert.setCustomTitle(title);
    	alert.setMessage(formatWithTargets(getString(R.string.PRF00104)));
    	alert.setPositiveButton(getString(R.string.PCM00055), new HomeOkClickListener(this));
    	alert.setNegativeButton(getString(R.string.Cancel), new HomeCancelClickListener(this));
    	alert.setCancelable(false);
    	alert.create().show();
	}
    
    /**
     * Returns the current report object. During a reload this is the fresh empty report until
     * onUpdate replaces it.
     */
    public EcoDrivingReport getEspoData() {
    	return espoData;
    }
}
