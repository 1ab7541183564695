package com.melneren.evphv.lib.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.generic.IRemoteServiceListener;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.record.SrvSetInfoRecord;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.HttpsConnectionManager;
import com.melneren.evphv.lib.api.LatestDataManager;
import com.melneren.evphv.lib.api.RealDataManager;
import com.melneren.evphv.lib.api.RemoteDataManager;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.api.SmartGBookLinkManager;
import com.melneren.evphv.service.BluetoothService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Core Service Manager Service.<br>
 */
public class CoreServiceManager {
	/** Class Name for Logging */
	private static final String CLASS_NAME = "CoreServiceManager";

	/** Instance */
	private static CoreServiceManager _instance = new CoreServiceManager();

	/** Android Context */
	Context _context = null;

	/** Callback Listener */
	ICoreServiceListener _callbackListener = null;

	/** Remote Service */
	IRemoteService _remoteService = null;

	/** User ID */
	String _userId = "";
	/** User Password */
	String _userPassword = "";
	/** SAML Assertion */
	String _samlAssertion = "";

	/** Vehicle Information Record */
	VehicleInfoRecord _vehicleInfoRecord = null;
	/** Vehicle Information */
	VehicleInfo _vehicleInfo = null;

	/** Data Storage Map */
	private Map _storage = new HashMap();

	/** Active Manager List */
	List _activeManagers = Collections.synchronizedList(new ArrayList());

	/** Surrender Flag */
	boolean _isSurrender = false;

	/** Service Connection */
	private ServiceConnection _connection = new CoreServiceConnection(this);
	/** Bound Flag */
	private boolean _isBound = false;
	/** Callback Listener */
	IRemoteServiceListener.Stub _remoteCallbackListener = new RemoteCallbackListener(this);

	/** Core Service Accessor */
	private ICoreServiceAccessor _accessor = new CoreServiceAccessorImpl(this);

	/**
	 * Constructor.<br>
	 */
	private CoreServiceManager() {
		// The single instance is built when the class loads, so getInstance never returns null.
		// Until getInstance(Context) has run, _context is null and every service call here would
		// fail.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "CoreServiceManager ----------");
	}

	/**
	 * Get Instance (Singleton Pattern Factory Method).<br>
	 *
	 * @param context Android Context
	 *
	 * @return Instance
	 */
	public static CoreServiceManager getInstance(Context context) {
		// Each call replaces the stored context with the caller's application context. The
		// long-lived singleton therefore keeps no Activity alive. A null context throws
		// NullPointerException before anything is stored.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "CoreServiceManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Context:" + context);

		// Set Context
		_instance._context = context.getApplicationContext();

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "CoreServiceManager <<<----------");

		return _instance;
	}

	/**
	 * Bind Service.<br>
	 *
	 * @param listener Callback Listener
	 *
	 * @return - true Success
	 * - false Failure
	 */
	public boolean bindService(ICoreServiceListener listener) {
		// The listener is stored before anything else and stays set even when this returns false.
		// The service is started and then bound. A started service keeps running after unbind
		// until stopService is called.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "bindService ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + listener);

		// Set Callback Listener
		_callbackListener = listener;

		// Create Remote Core Service Intent
		Intent intent = new Intent(_context, BluetoothService.class);
		// stopService builds an identical intent, so both calls address the same service
		// component.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Start Remote Core Service
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Start ----->>>");
		ComponentName componentName;
		// From API 26 a background app may not start a plain service. A service started this way
		// must call startForeground soon after, or the system stops it with an error.
		if (Build.VERSION.SDK_INT >= 26) {
			componentName = _context.startForegroundService(intent);
		} else {
			componentName = _context.startService(intent);
		}
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Start <<<-----");
		// Check Return Value
		if (componentName == null) {
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "bindService <<<----------");
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:false");
			return false;
		}

		// Bind Remote Core Service
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Bind ----->>>");
		// A true result only means the bind request was accepted. The remote interface arrives
		// later and asynchronously through _connection.
		boolean binded = _context.bindService(intent, _connection, Context.BIND_AUTO_CREATE);
		_isBound |= binded;
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Bind <<<-----");

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "bindService <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + binded);
		return binded;
	}

	/**
	 * Get Certification Manager.<br>
	 *
	 * @return Certification Manager
	 */
	public CertificationManager getCertificationManager() {
		// Each getter returns a new manager wrapping the shared accessor. Nothing is cached, so
		// two calls give two distinct managers over the same state.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getCertificationManager ----------");

		// Create and Return Instance
		return new CertificationManager(_accessor);
	}

	/**
	 * Get HTTPS Connection Manager.<br>
	 *
	 * @return HTTPS Connection Manager
	 */
	public HttpsConnectionManager getHttpsConnectionManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getHttpsConnectionManager ----------");

		// Create and Return Instance
		return new HttpsConnectionManager(_accessor);
	}

	/**
	 * Get Latest Data Manager.<br>
	 *
	 * @return Latest Data Manager
	 */
	public LatestDataManager getLatestDataManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getLatestDataManager ----------");

		// Create and Return Instance
		return new LatestDataManager(_accessor);
	}

	/**
	 * Get Real Data Manager.<br>
	 *
	 * @return Real Data Manager
	 */
	public RealDataManager getRealDataManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getRealDataManager ----------");

		// Create and Return Instance
		return new RealDataManager(_accessor);
	}

	/**
	 * Get Remote Data Manager.<br>
	 *
	 * @return Remote Data Manager
	 */
	public RemoteDataManager getRemoteDataManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getRemoteDataManager ----------");

		// Create and Return Instance
		return new RemoteDataManager(_accessor);
	}

	/**
	 * Get SAML Assertion.<br>
	 *
	 * @return SAML Assertion
	 */
	public String getSamlAssertion() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getSamlAssertion ----------");

		// Return SAML Assertion
		return _samlAssertion;
	}

	/**
	 * Get Setting Manager.<br>
	 *
	 * @return Setting Manager
	 */
	public SettingManager getSettingManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getSettingManager ----------");

		// Create and Return Instance
		return new SettingManager(_accessor);
	}

	/**
	 * Get Smart GBook Link Manager.<br>
	 *
	 * @return Smart GBook Link Manager
	 */
	public SmartGBookLinkManager getSmartGBookLinkManager() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getSmartGBookLinkManager ----------");

		// Create and Return Instance
		return new SmartGBookLinkManager(_accessor);
	}

	/**
	 * Get Storage.<br>
	 *
	 * @param key Key
	 *
	 * @return Storage <br>
	 * If not found, returns null.
	 */
	public Object getStorage(String key) {
		// Returns null both for an absent key and for a key stored with a null value.
		return _storage.get(key);
	}

	/**
	 * Get User ID.<br>
	 *
	 * @return User ID
	 */
	public String getUserId() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getUserId ----------");

		// Return User ID
		return _userId;
	}

	/**
	 * Get User Password.<br>
	 *
	 * @return User Password
	 */
	public String getUserPassword() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getUserPassword ----------");

		// Return User Password
		return _userPassword;
	}

	/**
	 * Get Vehicle Information.<br>
	 *
	 * @return Vehicle Information
	 */
	public VehicleInfo getVehicleInfo() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getVehicleInfo ----------");

		// Return Vehicle Information
		return _vehicleInfo;
	}

	/**
	 * Is Surrender.<br>
	 *
	 * @return Surrender Flag
	 */
	public boolean isSurrender() {
		// Return Surrender Flag
		return _isSurrender;
	}

	/**
	 * Remove Storage.<br>
	 *
	 * @param key Key
	 */
	public void removeStorage(String key) {
		_storage.remove(key);
	}

	/**
	 * Store Storage.<br>
	 *
	 * @param key     Key
	 * @param storage Storage
	 */
	public void setStorage(String key, Object storage) {
		// A second put for the same key replaces the earlier value.
		_storage.put(key, storage);
	}

	/**
	 * Stop Service.<br>
	 *
	 * @return true : Service was running and has been stopped.<br>
	 * false : Service was not running.
	 */
	public boolean stopService() {
		// This ends the started state only. While a bind made with BIND_AUTO_CREATE is still held,
		// the service keeps running until it is unbound.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "stopService ---------->>>");

		// Create Remote Core Service Intent
		Intent intent = new Intent(_context, BluetoothService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Stop Remote Core Service
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Stop ----->>>");
		boolean result = _context.stopService(intent);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service Stop <<<-----");

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "stopService <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + result);
		return result;
	}

	/**
	 * Unbind Service.<br>
	 */
	public void unbindService() {
		// The listener is cleared first, so no further callback reaches the caller. Unbinding
		// happens whenever a bind request was accepted, even before the remote service has been
		// delivered.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "unbindService ---------->>>");

		// Clear Callback Listener
		_callbackListener = null;

		// Check Remote Service
		if (_remoteService != null) {
			try {
				// Unregister Callback Listener from Remote Core Service
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener UnRegister (Remote Service) ----->>>");
				// The callback is unregistered before unbinding, while the binder is still
				// connected.
				_remoteService.unregisterCallbackListener(_remoteCallbackListener);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener UnRegister (Remote Service) <<<-----");
				// Clear Remote Service
				_remoteService = null;
			} catch (RemoteException e) {
				// After a RemoteException, _remoteService keeps its value, but the unbind below
				// still runs.
				Log.e("EVPHV_LIB", CLASS_NAME, e);
			}
		}

		if (_isBound) {
			_isBound = false;
			// Unbind Remote Core Service
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service UnBind ----->>>");
			_context.unbindService(_connection);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Remote Service UnBind <<<-----");
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "unbindService <<<----------");
	}

	/**
	 * Vehicle Information (read-only view of the selected vehicle).<br>
	 */
	public static class VehicleInfo {
		/** Core Service Manager holding the record */
		private final CoreServiceManager _manager;

		VehicleInfo(CoreServiceManager manager) {
			_manager = manager;
		}

		public String getVin() {
			return _manager._vehicleInfoRecord.getVin();
		}

		public String getCarName() {
			return _manager._vehicleInfoRecord.getCarName();
		}

		public String getNickname() {
			return _manager._vehicleInfoRecord.getNickname();
		}

		public String getHardwareType() {
			return _manager._vehicleInfoRecord.getHardwareType();
		}

		public String getVehicleType() {
			return _manager._vehicleInfoRecord.getVehicleType();
		}

		public String getActivatedFlag() {
			return _manager._vehicleInfoRecord.getActivatedFlag();
		}

		/**
		 * Get Notification Mail Setting.<br>
		 *
		 * @return true when the NotificationMail service setting is "on"
		 */
		public boolean getNotificationMail() {
			List srvSetInfoRecordList = _manager._vehicleInfoRecord.getSrvSetInfoRecordList();
			for (int i = 0; i < srvSetInfoRecordList.size(); i++) {
				SrvSetInfoRecord srvSetInfoRecord = (SrvSetInfoRecord) srvSetInfoRecordList.get(i);
				if ("NotificationMail".equals(srvSetInfoRecord.getType())) {
					return "on".equals(srvSetInfoRecord.getValue());
				}
			}
			return false;
		}
	}
}
