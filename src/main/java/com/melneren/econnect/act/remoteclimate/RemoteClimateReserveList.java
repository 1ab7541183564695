package com.melneren.econnect.act.remoteclimate;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.HttpsConnectionManager;
import com.melneren.evphv.lib.api.IHttpsConnectionListener;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;
import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote Climate Config List screen.
 */
public class RemoteClimateReserveList extends ListActivity 
		implements ICoreServiceListener, IHttpsConnectionListener {

	/**
	 * Tag prefix for every log line of this screen.
	 */
	static final String logTag = RemoteClimateReserveList.class.getName();
	private CoreServiceManager coreServiceManager = null;
	RemoteClimateTabActivity tabActivity = null;
	private HttpsConnectionManager httpsConnectionManager = null;
	private ImageButton backButton = null;
	private Button addButton = null;
	private ProgressBar progressBar = null;
	/**
	 * Starts as NOMAL so the add button is visible and the spinner hidden until a download begins.
	 */
	private RemoteClimateRequestState requestState = RemoteClimateRequestState.NOMAL;

	/**
	 * Sets state of screen.
	 * @param state - State of screen.
	 */
	private void setState(RemoteClimateRequestState state) {
		// The state is recorded before the views change. Values other than the two cases below
		// only record the state and leave the views as they are.
		requestState = state;
		switch (state) {
		case REQUESTING:
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
			// The add button is hidden while a download runs, so a new reservation cannot be
			// started from a list that is still loading.
			addButton.setVisibility(View.INVISIBLE);
			return;
		case NOMAL:
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.VISIBLE);
			return;
		}
	}
	
	/**
	 * Requests air con timer download command to center.
	 * @return Result code.
	 */
	private ResultCode requestAirConTimer() {
		// Puts the screen into REQUESTING and sends the timer download. The answer comes back
		// through onUpdate or onUpdateError, which both return the screen to NOMAL. Returns NG
		// when building or sending the request throws.
		AppLog.info("EVPHV_UI", logTag + ".requestAirConTimerDownload ---------->>>");
		ResultCode result = ResultCode.NG;
		setState(RemoteClimateRequestState.REQUESTING);
		result = ResultCode.OK;
		XmlGenerator2 gen = new XmlGenerator2();
		try {
			String xml = gen.generateAirConTimerDownload(
					coreServiceManager.getUserId(),
					coreServiceManager.getSamlAssertion(),
					coreServiceManager.getVehicleInfo().getVin());
			// The request carries the SAML assertion, so only its size is logged.
			AppLog.info("EVPHV_UI", logTag + ".xml." + xml.length());
			// This screen is passed as the listener, so the result arrives in onUpdate or
			// onUpdateError below.
			result = httpsConnectionManager.requestUpdate(
					"/remoteservices/PreACTimerSettings", 
					xml, 
					10, 
					RemoteClimateFlags.enabled, 
					this);
		} catch (XmlGeneratorException e) {
			// XML generation failures are logged, like the general case below.
			AppLog.error("EVPHV_UI", logTag, e);
			result = ResultCode.NG;
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag, e);
			result = ResultCode.NG;
		}
		if (result != ResultCode.OK) {
			setState(RemoteClimateRequestState.NOMAL);
		}
		AppLog.info("EVPHV_UI", logTag + ".requestAirConTimerDownload <<<----------");
		return result;
	}

	/**
	 * Sets empty text.
	 * @param message - Message.
	 */
	private void setEmptyText(String message) {
		((TextView) getListView().getEmptyView()).setText(message);
	}
	
	/**
	 * Called when a button-key is dispatched.
	 * @param event - KeyEvent.
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key down is consumed and leads to the home tab instead of finishing this tab. Key
		// up and all other keys go to the superclass, and only they reach the exit log.
		AppLog.info("EVPHV_UI", logTag + ".dispatchKeyEvent ---------->>>");
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			onBackBtn(null);
			return true;
		}
		AppLog.info("EVPHV_UI", logTag + ".dispatchKeyEvent <<<----------");
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Called when the add button is clicked.
	 * @param view - View.
	 */
	public void onAddBtn(View view) {
		AppLog.info("EVPHV_UI", logTag + ".onAddBtn ---------->>>");
		// The origin marks this as a new entry for the add screen. The map is stored before the
		// tab switch so it is already in place when that tab is shown.
		Map add_reservation_params = new HashMap();
		add_reservation_params.put("_FROM_ACTIVITY_", ActivityOrigin.FROM_ADD_BUTTON); 
		tabActivity.putParams("_ADD_RESERVATION_",add_reservation_params);
		tabActivity.setCurrentTab(RemoteClimateTabActivity.addReservationTag, null);
		AppLog.info("EVPHV_UI", logTag + ".onAddBtn ---------->>>");
	}
	
	/**
	 * Called when the back button is clicked.
	 * @param view - View.
	 */
	public void onBackBtn(View view) {
		// view may be null, because dispatchKeyEvent calls this directly.
		AppLog.info("EVPHV_UI", logTag + ".onClick Back");
		tabActivity.setCurrentTab(RemoteClimateTabActivity.homeTag, null);
	}

	/**
	 * Called when screen is created at first time.
	 * @param savedInstanceState - Bundle.
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.info("EVPHV_UI", logTag + ".onCreate ---------->>>");
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int viewResourceId = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The layout depends on EvUtils.isWideScreenUnsupported. Both layouts must provide the
		// same view ids, because the lookups below use them.
		if(EvUtils.isWideScreenUnsupported(dm))
		{
			AppLog.info("EVPHV_UI",logTag + " 360dp");
			viewResourceId = R.layout.activity_remote_climate_reserve_list;
		}else
		{
			AppLog.info("EVPHV_UI",logTag + " 320dp");
			viewResourceId = R.layout.activity_remote_climate_reserve_list_wvga;
		}
		
		setContentView(viewResourceId);

		// This screen must run as a tab of RemoteClimateTabActivity, because navigation and the
		// shared params all go through it.
		tabActivity = (RemoteClimateTabActivity) getParent();
		coreServiceManager = CoreServiceManager.getInstance(this);
		backButton = (ImageButton)findViewById(R.id.remote_climate_home_button_back);
		addButton = (Button)findViewById(R.id.remote_climate_reserve_list_button_add);
		progressBar = (ProgressBar)findViewById(R.id.progressbar_circle);

		// onPause and onResume use this manager, so it has to be set here.
		httpsConnectionManager = coreServiceManager.getHttpsConnectionManager();
		backButton.setOnClickListener(new ReserveListBackButtonListener(this));
		addButton.setOnClickListener(new ReserveListAddButtonListener(this));

		/** Title text depends on the vehicle type */		
		TextView tx = (TextView)findViewById(R.id.reserve_list_top_title_txt);
		tx.setText(EvUtils.getTemplateStringId(this, "CTL03034", coreServiceManager.getVehicleInfo().getVehicleType()));
		
		AppLog.info("EVPHV_UI", logTag + ".onCreate <<<----------");
	}

	/**
	 * Called when the screen is destroyed.
	 * @see android.app.ListActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info("EVPHV_UI", logTag + ".onDestroy ----------");
	}

	/**
	 * Called when an item in the list view is clicked. Goes to add reservation screen in edit mode.
	 * @param l - List View.
	 * @param v - View.
	 * @param position - Position.
	 * @param id - Row id.
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppLog.info("EVPHV_UI", logTag + ".onListItemClick");
		AppLog.info("EVPHV_UI", logTag + " position:" + position);
		// Header rows carry the same reservation as the row after them, so either one maps to that
		// reservation.
		ReservationData reserve = ((ReserveItem)this.getListAdapter().getItem(position)).reservation;

		// Only "_SELECTED_RESERVE_" is passed here; the "_FROM_ACTIVITY_" origin that the add
		// button sets is absent.
		Map reserve_params = new HashMap();
		reserve_params.put("_SELECTED_RESERVE_", reserve); 
		tabActivity.putParams("_ADD_RESERVATION_", reserve_params);
		tabActivity.setCurrentTab(RemoteClimateTabActivity.addReservationTag, null);
	}

	/**
	 * Called when screen is paused.
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.info("EVPHV_UI", logTag + ".onPause ---------->>>");

		// Returns the views to NOMAL and drops any pending download, so onResume starts from a
		// known state.
		setState(RemoteClimateRequestState.NOMAL);
		httpsConnectionManager.cancelUpdate();
		coreServiceManager.unbindService();
		
		AppLog.info("EVPHV_UI", logTag + ".onPause <<<----------");
	}

	/**
	 * Called when screen is started or resumed.
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info("EVPHV_UI", logTag + ".onResume ---------->>>");
		
		Map params = null;
		ActivityOrigin fromActivity = null;
		// Cancels any request still open before a new one may be sent below.
		httpsConnectionManager.cancelUpdate();
		// Clears any old message so a stale status is not shown while the list is empty.
		setEmptyText("");
		params = tabActivity.getParams("_RESERVE_LIST_");
		if (params != null) {
			fromActivity = (ActivityOrigin)params.get("_FROM_ACTIVITY_");
			AppLog.info("EVPHV_UI", logTag + ".FromActivity=" + fromActivity);
		}
		// Coming back from the add screen keeps the current list without a download. Every other
		// origin, including no params at all, clears the list and downloads again.
		if(fromActivity != ActivityOrigin.FROM_ADD_RESERVATION){
			// An empty placeholder with no row layouts, kept until onUpdate installs the real
			// adapter.
			setListAdapter(new ReserveListAdapter(this, this, 0, 0, new ArrayList<ReserveItem>()));
			requestAirConTimer();
		} else {
			setEmptyText(getString(R.string.label_status_downloading));
		}
		coreServiceManager.bindService(this);
		// Drops values meant for other screens so they do not carry over into the next visit.
		tabActivity.removeParams("_ADD_RESERVATION_");
		tabActivity.removeParams("_FAILED_LIST_");
		AppLog.info("EVPHV_UI", logTag + ".onResume <<<----------");
	}

	// ========================================================================
	// Events from ICoreServiceListener.
	// ========================================================================
	
	/**
	 * Called when CoreService is connected.
	 */
	@Override
	public void onServiceConnected() {
		AppLog.info("EVPHV_UI", logTag + ".onServiceConnected ----------");
	}

	/**
	 * Called when CoreService is disconnected.
	 */
	@Override
	public void onServiceDisconnected() {
		AppLog.info("EVPHV_UI", logTag + ".onServiceDisconnected ----------");
	}

	// ========================================================================
	// Events from IHttpsConnectionListener.
	// ========================================================================
	
	/**
	 * Called when successful to request update.
	 * @param xml - XML written in a string format.
	 * @param connectionManager - Connection manager.
	 */
	@Override
	public void onUpdate(String xml, HttpsConnectionManager connectionManager) {
		AppLog.info("EVPHV_UI", logTag + ".onUpdate ---------->>>");
		AppLog.info("EVPHV_UI", logTag + " " + xml);
		// The empty view shows this label whenever the list has no rows, including the early
		// return below.
		setEmptyText(getString(R.string.label_status_downloading));
		setState(RemoteClimateRequestState.NOMAL);
		
		XmlParser2 pr = new XmlParser2();
		try {
			ErrorElement err = pr.parseErrorElement(xml);
			// A non-empty error code means the server refused the request; it is handled like a
			// parse failure. The code must not be null, because length() is called on it.
			if (err.getErrorCode().length() != 0) {
				throw new CenterResponseException(err.getErrorCode(), err.getErrorStatement());
			}
			List<ReservationData> reservationList = pr.parseAirConTimerSettings(xml);
			// Sorting puts reservations with the same date next to each other, so the loop below
			// makes one header per date.
			XmlParser2.sortByCompletionDateTime(reservationList);
			// An empty list keeps the empty placeholder adapter and returns before the exit log.
			if(reservationList.isEmpty()){
				return;
			}
			List<ReserveItem> items = new ArrayList<ReserveItem>();
			String currentDate = "";
			// Example: dates A, A, B give header A, row, row, header B, row, so 3 reservations
			// make 5 items. A label that fails to format gets the date "". If it comes first, it
			// gets no header, because currentDate also starts as "".
			for (ReservationData reservation : reservationList) {
				String date = "";
				try {
					date = EvUtils.formatIsoDate(reservation.getLabel());
				} catch (Exception e) {
					AppLog.error("EVPHV_UI", logTag, e);
				}
				// A header row starts each new date.
				if(currentDate.equals(date)){
					items.add(new ReserveItem(this, false ,reservation));
				} else {
					items.add(new ReserveItem(this, true ,reservation));
					items.add(new ReserveItem(this, false ,reservation));
					currentDate = date;
				}
				reservation.getLabel();
			}
			// The first layout is for reservation rows, the second for header rows.
			setListAdapter(
					new ReserveListAdapter(this, 
							this, 
							R.layout.remote_climate_reserve_list_row, 
							R.layout.remote_climate_reserve_list_label_row, 
							items
					)
			);
		} catch (CenterResponseException e) {
			EvUtils.showMessageResource(
					tabActivity, 
					R.string.msg_com_601_airconfupload_ng
					);
		} catch (XmlParserException e) {
			EvUtils.showMessageResource(
					tabActivity, 
					R.string.msg_com_601_airconfupload_ng
					);
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", logTag, e);
			EvUtils.showMessageResource(
					tabActivity, 
					R.string.msg_com_601_airconfupload_ng);
		}
		
		AppLog.info("EVPHV_UI", logTag + ".onUpdate <<<----------");
	}

	/**
	 * Called when failed to request update.
	 * @param errorCode - Error code.
	 * @param message - Message string.
	 * @param connectionManager - Connection manager.
	 */
	@Override
	public void onUpdateError(
			ResultCode errorCode,
			String message, 
			HttpsConnectionManager connectionManager) {
		AppLog.info("EVPHV_UI", logTag + ".onUpdateError ---------->>>");
		AppLog.info("EVPHV_UI", logTag + ": errorCode=" + errorCode);
		AppLog.info("EVPHV_UI", logTag + ": errorMessage=" + message);
		// The same label and state reset as onUpdate, followed by a connection error message.
		setEmptyText(getString(R.string.label_status_downloading));
		setState(RemoteClimateRequestState.NOMAL);
		
		EvUtils.showMessageResource(
				tabActivity, 
				R.string.msg_com_101_connect_ng);

		AppLog.info("EVPHV_UI", logTag + ".onUpdateError <<<----------");
	}
}
