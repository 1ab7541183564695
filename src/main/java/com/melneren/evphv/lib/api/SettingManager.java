/*
 * Keeps the app's settings in two places: three local values in shared preferences, and five
 * server-side updates that run asynchronously (initialization data, nickname, notification mail,
 * support address read, support address change). Each update method stores the listener and
 * refuses to start while the core service accessor reports an active manager. It then registers
 * itself, builds request XML and hands it to _httpsClientManager or _smartGBookLibManager, setting
 * the matching requesting flag. Responses and errors come back through the listener interface
 * methods, which act only while that flag is set. They parse the reply, write results to the
 * remote service and then to the accessor's cached vehicle info, and post a message to _handler.
 * The handler calls cancelUpdate before telling the listener, which resets the flags, cancels
 * requests and clears the accessor's active managers.
 */
package com.melneren.evphv.lib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.https.HttpsClientManager;
import com.melneren.evphv.common.https.IHttpsClientListener;
import com.melneren.evphv.common.record.SrvSetInfoRecord;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.common.smartgbook.ISmartGBookLibListener;
import com.melneren.evphv.common.smartgbook.SmartGBookLibManager;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlGenerator;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.common.xml.XmlParser;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting manager class.
 */
public class SettingManager extends BaseManager implements IHttpsClientListener, ISmartGBookLibListener {
	/**
	 * Prefix put on every log line this class writes, after the "EVPHV_LIB" tag.
	 */
	private static final String CLASS_NAME = "SettingManager";

	/**
	 * Values of Message.what posted to _handler. Each success code is sent by exactly one response
	 * path. MESSAGE_ERROR always carries an EvphvException in obj.
	 */
	private static final int MESSAGE_UPDATE_INITIALIZATION_DATA = 0;
	private static final int MESSAGE_UPDATE_NICKNAME_CHANGE = 1;
	private static final int MESSAGE_UPDATE_NOTIFICATION_MAIL = 2;
	private static final int MESSAGE_UPDATE_SUPPORT_ADDRESS = 3;
	private static final int MESSAGE_UPDATE_SUPPORT_ADDRESS_CHANGE = 4;
	private static final int MESSAGE_ERROR = 9;

	/**
	 * Fully qualified class names allowed to construct this manager. The constructor compares its
	 * direct caller's class name against each entry with equals, so an entry must match the
	 * caller's class exactly.
	 */
	private static List PERMISSION_CLASS_NAME = new ArrayList();

	static {
		// Only CoreServiceManager is listed, so construction from any other class ends in a
		// RuntimeException.
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.core.CoreServiceManager");
	}

	/**
	 * Supplies user credentials, the SAML assertion, cached vehicle info, the remote service and
	 * the active-manager registry that all update methods share.
	 */
	private ICoreServiceAccessor _coreServiceAccessor = null;
	/**
	 * Overwritten by every update method on entry, even one that then fails with MULTIPLE_LAUNCH.
	 * Callbacks always go to the listener passed by the most recent call.
	 */
	ISettingListener _callbackListener = null;
	private HttpsClientManager _httpsClientManager = null;
	private SmartGBookLibManager _smartGBookLibManager = null;

	/**
	 * Gates for incoming callbacks, one per request channel. Each is set just before its request
	 * is sent and reset when sending fails or cancelUpdate runs. While a flag is false, the
	 * matching response and error callbacks return without doing anything.
	 */
	private boolean _isRequestingToTsc = false;
	private boolean _isRequestingToGdc = false;
	/**
	 * Kept from the request so the response path can write the same nickname to the remote service
	 * and to the cached vehicle info. The server reply is not used for this.
	 */
	private String _inputNickname = "";
	/**
	 * Kept from the request so the response path knows whether to store "on" or "off".
	 */
	private boolean _inputNotificationMail = false;

	/**
	 * Handler that delivers update results and errors to the callback listener.
	 */
	private Handler _handler = new Handler() {
		// Runs on the Looper of the thread that built this manager, because the Handler was
		// created without an explicit Looper in a field initializer. That thread must have a
		// Looper, and all listener callbacks run on it rather than on the network callback
		// threads.
		@Override
		public void handleMessage(Message msg) {
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "handleMessage ---------->>>");
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Message:" + msg);

			// Handle the message
			try {
				// Every case calls cancelUpdate before notifying the listener. By the time the
				// listener runs, both flags are false, pending requests are cancelled and the
				// accessor's active managers are cleared. Late callbacks for the finished request
				// are therefore ignored.
				switch (msg.what) {
				case MESSAGE_UPDATE_INITIALIZATION_DATA:
					// Cancel update
					cancelUpdate();

					// Get parameter
					CoreServiceManager.VehicleInfo vehicleInfo = null;
					// obj is whatever getVehicleInfoSubset returned when the message was posted. A
					// null there reaches the listener as a null vehicleInfo instead of failing the
					// cast.
					if (msg.obj != null) {
						vehicleInfo = (CoreServiceManager.VehicleInfo) msg.obj;
					}

					// Notify initialization data update
					if (_callbackListener != null) {
						_callbackListener.onUpdateInitializationData(vehicleInfo, SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateInitializationData");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + vehicleInfo);
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				case MESSAGE_UPDATE_NICKNAME_CHANGE:
					// Cancel update
					cancelUpdate();

					// Notify nickname change update
					if (_callbackListener != null) {
						_callbackListener.onUpdateNicknameChange(SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateNicknameChange");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				case MESSAGE_UPDATE_NOTIFICATION_MAIL:
					// Cancel update
					cancelUpdate();

					// Notify notification mail update
					if (_callbackListener != null) {
						_callbackListener.onUpdateNotificationMail(SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateNotificationMail");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				// obj holds the data parsed from a "07001" response whose result code was
				// "007000".
				case MESSAGE_UPDATE_SUPPORT_ADDRESS:
					// Cancel update
					cancelUpdate();

					// Get parameter
					SmartGBookSupportAddressData supportAddressData = (SmartGBookSupportAddressData) msg.obj;

					// Notify address update
					if (_callbackListener != null) {
						_callbackListener.onUpdateSupportAddress(supportAddressData, SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateSupportAddress");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + supportAddressData);
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				case MESSAGE_UPDATE_SUPPORT_ADDRESS_CHANGE:
					// Cancel update
					cancelUpdate();

					// Notify support address change update
					if (_callbackListener != null) {
						_callbackListener.onUpdateSupportAddressChange(SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateRegisterSupportAddress");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				// obj is always an EvphvException built by one of the callback methods below. The
				// listener gets its result code plus both message strings, which may be null when
				// the exception was built from a result code alone.
				case MESSAGE_ERROR:
					// Cancel update
					cancelUpdate();

					// Get parameter
					EvphvException e = (EvphvException) msg.obj;

					// Notify error
					if (_callbackListener != null) {
						_callbackListener.onUpdateError(e.getResultCode(), e.getMessage(), e.getMessageEx(), SettingManager.this);

						Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateError");
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + e.getResultCode());
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + e.getMessage());
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + e.getMessageEx());
						Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + SettingManager.this);
					}
					break;

				default:
					break;
				}
			} catch (Exception ex) {
				// Anything thrown while casting or inside a listener callback is logged and
				// dropped. The handler's thread keeps running, and cancelUpdate may already have
				// run for that message.
				Log.e("EVPHV_LIB", CLASS_NAME, ex);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "handleMessage <<<----------");
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param coreServiceAccessor
	 *            Core service accessor
	 */
	public SettingManager(ICoreServiceAccessor coreServiceAccessor) {
		// Only the class in PERMISSION_CLASS_NAME may create this manager. Both request managers
		// are created before the caller check, so a rejected caller still triggers their
		// construction before the RuntimeException.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "SettingManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Core Service Accessor:" + coreServiceAccessor);

		// Initialize
		_coreServiceAccessor = coreServiceAccessor;
		// User id and password are read from the accessor once, here. The HTTPS client keeps them
		// for the lifetime of this manager, and this object receives its callbacks.
		_httpsClientManager = new HttpsClientManager(coreServiceAccessor.getUserId(), coreServiceAccessor.getUserPassword(), coreServiceAccessor.getContext(), this);
		_smartGBookLibManager = new SmartGBookLibManager(coreServiceAccessor.getContext(), this);

		// Check invoker class
		StackTraceElement[] elements = (new Throwable()).getStackTrace();
		// elements[0] is this constructor's own frame and elements[1] is the method that called
		// new SettingManager, so only that caller's class name is checked. For example, a call
		// from CoreServiceManager matches the single entry and returns, while a call from any
		// other class falls through to the throw.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Invoker Class Name:" + elements[1].getClassName());

		// The caller is accepted as soon as one entry matches, and construction ends there.
		for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
			if (elements[1].getClassName().equals(PERMISSION_CLASS_NAME.get(i))) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "SettingManager <<<----------");
				return;
			}
		}

		// Reached only when no entry matched the caller's class name.
		throw new RuntimeException();
	}

	/**
	 * Get shared preferences.
	 * 
	 * @return Application settings information
	 */
	private SharedPreferences getSharedPreferences() {
		// Reopened through the accessor's context on every getter and setter call. The file is
		// private to the app.
		return _coreServiceAccessor.getContext().getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);
	}

	/**
	 * Cancel update.
	 */
	public void cancelUpdate() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "cancelUpdate ---------->>>");

		// Initialize
		_isRequestingToTsc = false;
		// With both flags false, any response or error that arrives later from either manager is
		// ignored by the gates in the callback methods.
		_isRequestingToGdc = false;

		// Request cancel to http client manager
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Http Request Cancel (Https Client Manager) ----->>>");
		// Cancels whatever the HTTPS client has in flight. It is called even when no request was
		// started, for example from the handler after a SAML update error.
		_httpsClientManager.cancelRequest();
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Http Request Cancel (Https Client Manager) <<<-----");

		// Request cancel to smartgbook lib manager
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Request Cancel (smartG-BOOK Lib Manager) ----->>>");
		_smartGBookLibManager.cancelRequest();
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Request Cancel (smartG-BOOK Lib Manager) <<<-----");

		// Clear active manager
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Clear (Core Service Accessor) ----->>>");
		// Releases the registration that an update method made with registerActiveManager, so a
		// following update no longer sees an active manager.
		_coreServiceAccessor.clearActiveManagers();
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Clear (Core Service Accessor) <<<-----");

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "cancelUpdate <<<----------");
	}

	/**
	 * Get automatic login.
	 * 
	 * @return Active/Inactive
	 */
	public boolean getAutomaticLogin() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getAutomaticLogin ---------->>>");

		// Stays false if reading the preferences throws.
		boolean value = false;
		try {
			// False when the key has never been written.
			value = getSharedPreferences().getBoolean("automaticLogin", false);
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getAutomaticLogin <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + value);
		return value;
	}

	/**
	 * Get resident service.
	 * 
	 * @return Active/Inactive
	 */
	public boolean getResidentService() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getResidentService ---------->>>");

		// Starts false, so an exception while reading returns false even though the stored default
		// is true.
		boolean value = false;
		try {
			// Defaults to true when the key has never been written. So a fresh install reports
			// true, but a read error reports false.
			value = getSharedPreferences().getBoolean("residentService", true);
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getResidentService <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + value);
		return value;
	}

	/**
	 * Get temperature unit.
	 * 
	 * @return Temperature unit
	 */
	public String getTemperatureUnit() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getTemperatureUnit ---------->>>");

		// An empty string is returned both when the key is absent and when reading fails.
		String value = "";
		try {
			value = getSharedPreferences().getString("temperatureUnit", "");
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "getTemperatureUnit <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + value);
		return value;
	}

	/**
	 * Initialization data update.
	 * 
	 * @param callbackListener
	 *            Callback listener
	 * @return Result code
	 */
	public ResultCode initializationDataUpdate(ISettingListener callbackListener) {
		// Starts the initialization data download and returns at once. OK here only means the
		// request was sent; the vehicle info or the error arrives later through the listener on
		// _handler's thread.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "initializationDataUpdate ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + callbackListener);

		// Initialize
		_callbackListener = callbackListener;
		// Remains OK only if the guard passes and the download call itself returns OK. Any other
		// path replaces it before the return.
		ResultCode resultCode = ResultCode.OK;

		// Invoke method
		try {
			// Register active manager
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
			// Refuses to run alongside another active manager. The listener has already been
			// replaced at this point, but no request is sent and nothing is registered.
			boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

			if (hasActiveManager) {
				// Caught by the outer EvphvException handler, which returns MULTIPLE_LAUNCH. The
				// unregister step is skipped because nothing was registered.
				throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
			// Stays registered after a successful send. The handler's cancelUpdate clears it once
			// the response or error is delivered.
			_coreServiceAccessor.registerActiveManager(this);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");

			// A failure while requesting still unregisters the active manager below
			try {
				// Get parameter data
				String userId = "";
				// The request carries the user id and the current SAML assertion.
				// onSamlAssertionUpdatedFromHttpsClientManager may replace that assertion while
				// the request is running.
				String samlAssertion = "";

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) ----->>>");
				userId = _coreServiceAccessor.getUserId();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId);

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) ----->>>");
				samlAssertion = _coreServiceAccessor.getSamlAssertion();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) <<<-----");

				// Generate initialization data XML
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data XML Generate (XML Generator) ----->>>");
				// A new generator is built per call, so no XML state is shared between updates.
				String xmlData = (new XmlGenerator()).generateInitializationData(userId, samlAssertion);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data XML Generate (XML Generator) <<<-----");

				// Request initialization data download
				_isRequestingToTsc = true;

				// The flag is set before the call, so a response or error delivered while the call
				// is still running passes the gate in the callback methods.
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data Download (Https Client Manager) ----->>>");
				resultCode = _httpsClientManager.initializationDataDownload(xmlData, true);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data Download (Https Client Manager) <<<-----:" + resultCode);

				// When the download could not be started, the flag is reset so a stray callback
				// cannot post a second result.
				if (resultCode != ResultCode.OK) {
					_isRequestingToTsc = false;
				}
			} catch (Exception e) {
				Log.e("EVPHV_LIB", CLASS_NAME, e);
				// An exception anywhere after registration, including a null from the accessor,
				// becomes NG. NG then triggers the unregister step below.
				resultCode = ResultCode.NG;
			}

			// Unregister active manager
			if (resultCode != ResultCode.OK) {
				// Undone only on failure. On OK the registration stays until the handler's
				// cancelUpdate runs after the asynchronous result.
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
				_coreServiceAccessor.unregisterActiveManager(this);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
			}

		} catch (EvphvException e) {
			// Only the MULTIPLE_LAUNCH guard throws EvphvException here; every other failure is
			// caught by the inner block.
			resultCode = e.getResultCode();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			// Catches failures of the guard or registration calls themselves, which happen outside
			// the inner block.
			resultCode = ResultCode.NG;
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "initializationDataUpdate <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
		return resultCode;
	}

	/**
	 * Nickname change update.
	 * 
	 * @param nickname
	 *            Nickname
	 * @param callbackListener
	 *            Callback listener
	 * @return Result code
	 */
	public ResultCode nicknameChangeUpdate(String nickname, ISettingListener callbackListener) {
		// Same register, send and unregister-on-failure pattern as initializationDataUpdate. The
		// request also carries the VIN of the accessor's cached vehicle, and the new nickname is
		// kept for the response path.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "nicknameChangeUpdate ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname         :" + nickname);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + callbackListener);

		// Initialize
		_callbackListener = callbackListener;
		ResultCode resultCode = ResultCode.OK;

		// Invoke method
		try {
			// Register active manager
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
			boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

			if (hasActiveManager) {
				throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
			_coreServiceAccessor.registerActiveManager(this);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");

			// A failure while requesting still unregisters the active manager below
			try {
				// Get parameter data
				String userId = "";
				String samlAssertion = "";
				String vin = "";

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) ----->>>");
				userId = _coreServiceAccessor.getUserId();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId);

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) ----->>>");
				samlAssertion = _coreServiceAccessor.getSamlAssertion();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) <<<-----");

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--VIN (Core Service Accessor) ----->>>");
				// Reads the VIN from the accessor's current vehicle info. A null vehicle info
				// throws here and the method returns NG after unregistering.
				vin = _coreServiceAccessor.getVehicleInfo().getVin();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--VIN (Core Service Accessor) <<<-----:" + vin);

				// Generate nickname change XML
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Change XML Generate (XML Generator) ----->>>");
				String xmlData = (new XmlGenerator()).generateNicknameChange(userId, samlAssertion, vin, nickname);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Change XML Generate (XML Generator) <<<-----");

				// Request nickname change
				_isRequestingToTsc = true;
				// Saved just before sending, so a later call overwrites it. The response handler
				// always writes the value from the most recent request.
				_inputNickname = nickname;

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Change (Https Client Manager) ----->>>");
				// The outcome is reported later as MESSAGE_UPDATE_NICKNAME_CHANGE or MESSAGE_ERROR
				// through _handler.
				resultCode = _httpsClientManager.nicknameChange(xmlData, true);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Change (Https Client Manager) <<<-----:" + resultCode);

				if (resultCode != ResultCode.OK) {
					_isRequestingToTsc = false;
				}
			} catch (Exception e) {
				Log.e("EVPHV_LIB", CLASS_NAME, e);
				resultCode = ResultCode.NG;
			}

			// Unregister active manager
			if (resultCode != ResultCode.OK) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
				_coreServiceAccessor.unregisterActiveManager(this);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
			}

		} catch (EvphvException e) {
			resultCode = e.getResultCode();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			resultCode = ResultCode.NG;
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "nicknameChangeUpdate <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
		return resultCode;
	}

	/**
	 * Notification mail update.
	 * 
	 * @param notificationMail
	 *            Notification Mail(Active/Inactive)
	 * @param callbackListener
	 *            Callback listener
	 * @return Result code
	 */
	public ResultCode notificationMailUpdate(boolean notificationMail, ISettingListener callbackListener) {
		// Same flow as nicknameChangeUpdate, with the boolean setting sent instead of a nickname.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "notificationMailUpdate ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail:" + notificationMail);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + callbackListener);

		// Initialize
		_callbackListener = callbackListener;
		ResultCode resultCode = ResultCode.OK;

		// Invoke method
		try {
			// Register active manager
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
			boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

			if (hasActiveManager) {
				throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
			_coreServiceAccessor.registerActiveManager(this);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");

			// A failure while requesting still unregisters the active manager below
			try {
				// Get parameter data
				String userId = "";
				String samlAssertion = "";
				String vin = "";

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) ----->>>");
				userId = _coreServiceAccessor.getUserId();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId);

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) ----->>>");
				samlAssertion = _coreServiceAccessor.getSamlAssertion();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion (Core Service Accessor) <<<-----");

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--VIN (Core Service Accessor) ----->>>");
				vin = _coreServiceAccessor.getVehicleInfo().getVin();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--VIN (Core Service Accessor) <<<-----:" + vin);

				// Generate notification mail XML
				String notify = "";
				// The request XML takes "TRUE" or "FALSE". The stored service setting later uses
				// "on" or "off" for the same choice.
				if (notificationMail) {
					notify = "TRUE";
				} else {
					notify = "FALSE";
				}

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail XML Generate (XML Generator) ----->>>");
				String xmlData = (new XmlGenerator()).generateNotificationMail(userId, samlAssertion, vin, notify);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail XML Generate (XML Generator) <<<-----");

				// Request notification mail setting
				_isRequestingToTsc = true;
				// Saved so the response path can turn the choice into "on" or "off".
				_inputNotificationMail = notificationMail;

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail (Https Client Manager) ----->>>");
				// The outcome is reported later as MESSAGE_UPDATE_NOTIFICATION_MAIL or
				// MESSAGE_ERROR through _handler.
				resultCode = _httpsClientManager.notificationMail(xmlData, true);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail (Https Client Manager) <<<-----:" + resultCode);

				if (resultCode != ResultCode.OK) {
					_isRequestingToTsc = false;
				}
			} catch (Exception e) {
				Log.e("EVPHV_LIB", CLASS_NAME, e);
				resultCode = ResultCode.NG;
			}

			// Unregister active manager
			if (resultCode != ResultCode.OK) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
				_coreServiceAccessor.unregisterActiveManager(this);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
			}

		} catch (EvphvException e) {
			resultCode = e.getResultCode();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			resultCode = ResultCode.NG;
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "notificationMailUpdate <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
		return resultCode;
	}

	/**
	 * Callback from core service manager (not used).
	 * 
	 * @param type
	 *            Callback type
	 * @param data
	 *            Callback data
	 */
	@Override
	public void onCallbackFromCoreServiceManager(byte type, byte[] data) {
		// Callbacks from the core service manager are logged and otherwise ignored by this
		// manager.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromCoreServiceManager ----------");

		// None
	}

	/**
	 * Notify response data.
	 * 
	 * @param requestName
	 *            Request name
	 * @param data
	 *            Response data
	 */
	/*
	 * Callback method of IHttpsClientListener.
	 */
	@Override
	public void onCallbackFromHttpsClientManager(String requestName, String data) {
		// Handles replies to the three HTTPS requests. It checks for a server error element first,
		// then applies the result for the named request to the remote service and the accessor's
		// cache, and posts the outcome to _handler. Every failure, including RemoteException,
		// becomes a MESSAGE_ERROR with a matching result code.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromHttpsClientManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--RequestName:" + requestName);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Response   :" + data);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToTsc);

		// Check requesting
		if (!_isRequestingToTsc) {
			// Drops responses that arrive after cancelUpdate or with no request pending.
			return;
		}

		// Check request name
		if (!requestName.equals("_INITIALIZATION_DATA_DOWNLOAD_") && !requestName.equals("_NICKNAME_CHANGE_") && !requestName.equals("_NOTIFICATION_MAIL_")) {
			// Any other request name is ignored without notifying the listener and without
			// resetting the flag.
			return;
		}

		// Check response
		try {
			// Parse data
			XmlParser xmlParser = new XmlParser();

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Error Element XML Parse (XML Parser) ----->>>");
			// Parsed for every handled request before the request-specific data. A non-empty error
			// code ends the update as TSC_RESULT_ERROR carrying the code and the statement.
			XmlParser.ErrorElement errorElement = xmlParser.getErrorElement(data);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Error Element XML Parse (XML Parser) ----->>>:" + errorElement);

			String errorCode = errorElement.getErrorCode();
			String errorStatement = errorElement.getErrorStatement();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Error Code     :" + errorCode);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Error Statement:" + errorStatement);

			if (!errorCode.equals("")) {
				throw new EvphvException(ResultCode.TSC_RESULT_ERROR, errorCode, errorStatement);
			}

			if (requestName.equals("_INITIALIZATION_DATA_DOWNLOAD_")) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data XML Parse (XML Parser) ----->>>");
				// The reply may list several vehicles. The code keeps only one of them.
				List vehicleInfoRecordList = xmlParser.parseInitializationData(data);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Initialization Data XML Parse (XML Parser) <<<-----:" + vehicleInfoRecordList);

				VehicleInfoRecord activeVehicleInfoRecord = null;
				// With one record it is taken whatever its flag says. With several, the first
				// flagged "TRUE" wins: for three records where only the second has "TRUE", the
				// second is chosen. If none of several is flagged, the update fails as
				// TSC_INVALID_INITIALIZATION_DATA. An empty list leaves the record null.
				if (vehicleInfoRecordList.size() == 1) {
					activeVehicleInfoRecord = (VehicleInfoRecord) vehicleInfoRecordList.get(0);
				} else if (vehicleInfoRecordList.size() > 1) {
					for (int i = 0; i < vehicleInfoRecordList.size(); i++) {
						if (((VehicleInfoRecord) vehicleInfoRecordList.get(i)).getActivatedFlag().equals("TRUE")) {
							activeVehicleInfoRecord = (VehicleInfoRecord) vehicleInfoRecordList.get(i);
							break;
						}
					}

					if (activeVehicleInfoRecord == null) {
						throw new EvphvException(ResultCode.TSC_INVALID_INITIALIZATION_DATA);
					}
				}

				// Only an activated record is stored. A single record whose flag is not "TRUE", or
				// an empty list, skips storing but still notifies the listener below.
				if (activeVehicleInfoRecord != null && activeVehicleInfoRecord.getActivatedFlag().equals("TRUE")) {
					String userId = _coreServiceAccessor.getUserId();

					// The remote service takes a list, so the chosen record is wrapped in a
					// one-element list.
					List temporaryVehicleInfoRecordList = new ArrayList();
					temporaryVehicleInfoRecordList.add(activeVehicleInfoRecord);

					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info Data Set (Remote Service) ----->>>");
					// The remote service returns an int that ResultCode.getValueOf maps. Any value
					// other than OK becomes the error sent to the listener, and the local cache is
					// then left unchanged.
					int resultCode = _coreServiceAccessor.getRemoteService().setVehicleInfo(userId, temporaryVehicleInfoRecordList);
					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info Data Set (Remote Service) <<<-----:" + ResultCode.getValueOf(resultCode));

					ResultCode remoteResultCode = ResultCode.getValueOf(resultCode);
					if (remoteResultCode != ResultCode.OK) {
						throw new EvphvException(remoteResultCode);
					}

					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info Data Set (Core Service Accessor) ----->>>");
					// The accessor's cache is updated only after the remote store succeeded, so
					// the two are written in this order.
					_coreServiceAccessor.setVehicleInfo(activeVehicleInfoRecord);
					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info Data Set (Core Service Accessor) <<<-----");
				}

				// The listener receives the accessor's vehicle info subset, not the parsed record.
				// When nothing was stored, that is whatever the accessor already held.
				_handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_INITIALIZATION_DATA, _coreServiceAccessor.getVehicleInfoSubset()));
			} else if (requestName.equals("_NICKNAME_CHANGE_")) {
				String userId = _coreServiceAccessor.getUserId();
				String vin = _coreServiceAccessor.getVehicleInfo().getVin();

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Set (Remote Service) ----->>>");
				// The nickname written is the one saved by nicknameChangeUpdate; the reply carries
				// no nickname that is used here.
				int resultCode = _coreServiceAccessor.getRemoteService().setNickname(userId, vin, _inputNickname);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Set (Remote Service) <<<-----:" + ResultCode.getValueOf(resultCode));

				ResultCode remoteResultCode = ResultCode.getValueOf(resultCode);
				if (remoteResultCode != ResultCode.OK) {
					throw new EvphvException(remoteResultCode);
				}

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Set (Core Service Accessor) ----->>>");
				// Changes the accessor's cached vehicle info in place, after the remote store
				// succeeded.
				_coreServiceAccessor.getVehicleInfo().setNickname(_inputNickname);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Nickname Set (Core Service Accessor) <<<-----");

				_handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_NICKNAME_CHANGE));
			} else if (requestName.equals("_NOTIFICATION_MAIL_")) {
				// The same type string is used for the remote store and for matching records in
				// the cached list below.
				String type = "NotificationMail";

				String value = "";
				if (_inputNotificationMail) {
					// "on" or "off" is what both the remote service and the cached
					// SrvSetInfoRecord receive.
					value = "on";
				} else {
					value = "off";
				}

				String userId = _coreServiceAccessor.getUserId();
				String vin = _coreServiceAccessor.getVehicleInfo().getVin();

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail Set (Remote Service) ----->>>");
				// Stores the setting remotely by type. A non-OK result ends the update before the
				// cached list is touched.
				int resultCode = _coreServiceAccessor.getRemoteService().setSrvSetInfoByType(userId, vin, type, value);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail Set (Remote Service) <<<-----:" + ResultCode.getValueOf(resultCode));

				ResultCode remoteResultCode = ResultCode.getValueOf(resultCode);
				if (remoteResultCode != ResultCode.OK) {
					throw new EvphvException(remoteResultCode);
				}

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail Set (Core Service Accessor) ----->>>");
				// The cached record list is changed in place. The loop does not stop at the first
				// match, so every record of type "NotificationMail" gets the new value. When none
				// exists, one new record is appended; for example, a list with two other types
				// grows to three.
				List srvSetInfoRecordList = _coreServiceAccessor.getVehicleInfo().getSrvSetInfoRecordList();
				boolean isRegisteredValue = false;
				for (int i = 0; i < srvSetInfoRecordList.size(); i++) {
					if (((SrvSetInfoRecord) (srvSetInfoRecordList.get(i))).getType().equals("NotificationMail")) {
						((SrvSetInfoRecord) (srvSetInfoRecordList.get(i))).setValue(value);
						isRegisteredValue = true;
					}
				}
				if (!isRegisteredValue) {
					SrvSetInfoRecord temporarySrvSetInfoRecord = new SrvSetInfoRecord();
					temporarySrvSetInfoRecord.setType("NotificationMail");
					temporarySrvSetInfoRecord.setValue(value);
					srvSetInfoRecordList.add(temporarySrvSetInfoRecord);
				}
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Notification Mail Set (Core Service Accessor) <<<-----");

				_handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_NOTIFICATION_MAIL));
			}
		} catch (EvphvException e) {
			// Rebuilt with the same code and both messages so the handler receives an
			// EvphvException it can read the same way on every path.
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
		} catch (RemoteException e) {
			// Thrown by the remote service calls above and reported as REMOTE_INVOCATION.
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.REMOTE_INVOCATION)));
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			// Parser failures and null values from the accessor end up here as NG.
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromHttpsClientManager <<<----------");
	}

	/**
	 * Notify response data.
	 * 
	 * @param serviceKey
	 *            Service key
	 * @param status
	 *            Transfer status
	 * @param data
	 *            Response data
	 */
	/*
	 * Callback method of ISmartGBookLibListener.
	 */
	@Override
	public void onCallbackFromSmartGBookLibManager(String serviceKey, int status, String data) {
		// Handles replies to the two support address requests. The reply must have status 1 and a
		// result code of "007000"; anything else becomes a MESSAGE_ERROR. Key "07001" carries the
		// parsed address data to the listener, while key "07002" only signals completion.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromSmartGBookLibManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Service Key:" + serviceKey);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Status     :" + status);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Response   :" + data);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToGdc);

		// Check requesting
		if (!_isRequestingToGdc) {
			// Drops replies that arrive after cancelUpdate or with no request pending on this
			// channel.
			return;
		}

		// Check service key
		if (!serviceKey.equals("07001") && !serviceKey.equals("07002")) {
			// "07001" is the key supportAddressUpdate sends and "07002" the one
			// supportAddressChangeUpdate sends. Other keys are ignored without resetting the flag.
			return;
		}

		// Check response
		try {
			// Checked before parsing. For example, status 2 fails as GDC_STATUS_ERROR with "2" as
			// its message.
			if (status != 1) {
				throw new EvphvException(ResultCode.GDC_STATUS_ERROR, String.valueOf(status));
			}

			// Parse data
			SmartGBookXmlParser xmlParser = new SmartGBookXmlParser();

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result Element XML Parse (SmartGBook XML Parser) ----->>>");
			SmartGBookXmlParser.ResultElement resultElement = xmlParser.getResultElement(data);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result Element XML Parse (SmartGBook XML Parser) ----->>>:" + resultElement);

			String resultCode = resultElement.getCode();
			String resultDescription = resultElement.getDescription();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result Code       :" + resultCode);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result Description:" + resultDescription);

			if (serviceKey.equals("07001")) {
				// "007000" is the only result code accepted as success. Any other code fails as
				// GDC_RESULT_ERROR carrying the code and the description.
				if (resultCode.equals("007000")) {
					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address XML Parse (SmartGBook XML Parser) ----->>>");
					// Parsed only after success, and passed to the listener as
					// MESSAGE_UPDATE_SUPPORT_ADDRESS.
					SmartGBookSupportAddressData supportAddressData = xmlParser.parseSupportAddress(data);
					Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address XML Parse (SmartGBook XML Parser) <<<-----" + supportAddressData);

					_handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_SUPPORT_ADDRESS, supportAddressData));
				} else {
					throw new EvphvException(ResultCode.GDC_RESULT_ERROR, resultCode, resultDescription);
				}
			} else if (serviceKey.equals("07002")) {
				if (resultCode.equals("007000")) {
					// A successful change has no data to return, so the message carries no object.
					_handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_SUPPORT_ADDRESS_CHANGE));
				} else {
					throw new EvphvException(ResultCode.GDC_RESULT_ERROR, resultCode, resultDescription);
				}
			}
		} catch (EvphvException e) {
			// Rebuilt with the same code and both messages so the handler can read every error the
			// same way.
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			// Covers parser failures and a null result element.
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromSmartGBookLibManager <<<----------");
	}

	/**
	 * Notify CAN-BT activation.
	 * 
	 * @param deviceId
	 *            Device Id
	 */
	@Override
	public void onCanBtActivatedFromCoreServiceManager(String deviceId) {
		// CAN-BT activation is ignored by this manager.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtActivatedFromCoreServiceManager ----------");

		// None
	}

	/**
	 * Notify CAN-BT disconnect.
	 */
	@Override
	public void onCanBtDisconnectedFromCoreServiceManager() {
		// CAN-BT disconnection is ignored by this manager.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtDisconnectedFromCoreServiceManager ----------");

		// None
	}

	/**
	 * Notify error.
	 * 
	 * @param resultCode
	 *            Result code
	 * @param message
	 *            Error message
	 */
	@Override
	public void onErrorFromCoreServiceManager(ResultCode resultCode, String message) {
		// Errors from the core service manager are ignored here; only the two request managers'
		// errors reach the listener.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromCoreServiceManager ----------");

		// None
	}

	/**
	 * Notify error.
	 * 
	 * @param resultCode
	 *            Result code
	 * @param message
	 *            Error message
	 */
	@Override
	public void onErrorFromHttpsClientManager(ResultCode resultCode, String message) {
		// Forwards an HTTPS failure unchanged as MESSAGE_ERROR, keeping the client's result code
		// and message. The handler then ends the update through cancelUpdate.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromHttpsClientManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result :" + resultCode);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Message:" + message);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToTsc);

		// Check requesting
		if (!_isRequestingToTsc) {
			// Errors with no request pending are dropped, so they never reach the listener.
			return;
		}

		// Notify error
		_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(resultCode, message)));

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromHttpsClientManager <<<----------");
	}

	/**
	 * Notify error.
	 * 
	 * @param serviceKey
	 *            Service key
	 */
	@Override
	public void onErrorFromSmartGBookLibManager(String serviceKey) {
		// Every failure from this manager becomes GDC_NG. The service key is only logged, so read
		// and change failures look the same to the listener.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromSmartGBookLibManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Service Key:" + serviceKey);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToGdc);

		// Check requesting
		if (!_isRequestingToGdc) {
			// Errors with no request pending on this channel are dropped, so they never reach the
			// listener.
			return;
		}

		// Notify error
		_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.GDC_NG)));

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromSmartGBookLibManager <<<----------");
	}

	/**
	 * Notify SAML assertion update.
	 * 
	 * @param samlAssertion
	 *            New SAML assertion
	 */
	@Override
	public void onSamlAssertionUpdatedFromHttpsClientManager(String samlAssertion) {
		// Persists a renewed SAML assertion that arrives during an HTTPS request: first to the
		// remote service, then to the accessor. On success nothing is posted and the request
		// carries on. On failure a MESSAGE_ERROR is posted, which ends the update.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onSamlAssertionUpdatedFromHttpsClientManager ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--New SAML Assertion");

		// Check requesting
		if (!_isRequestingToTsc) {
			// Only accepted while an HTTPS request from this manager is pending.
			return;
		}

		// Set new SAML assertion
		try {
			String userId = _coreServiceAccessor.getUserId();

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion Set (Remote Service) ----->>>");
			int resultCode = _coreServiceAccessor.getRemoteService().setSamlAssertion(userId, samlAssertion);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--SAML Assertion Set (Remote Service) <<<-----:" + ResultCode.getValueOf(resultCode));

			ResultCode remoteResultCode = ResultCode.getValueOf(resultCode);
			if (remoteResultCode != ResultCode.OK) {
				throw new EvphvException(remoteResultCode);
			}

			// Set locally only after the remote store returned OK, so the local value is not
			// changed when the remote one fails.
			_coreServiceAccessor.setSamlAssertion(samlAssertion);
		} catch (EvphvException e) {
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			_handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onSamlAssertionUpdatedFromHttpsClientManager <<<----------");
	}

	/**
	 * Set automatic login.
	 * 
	 * @param automaticLogin
	 *            Active/Inactive
	 */
	public void setAutomaticLogin(boolean automaticLogin) {
		// Writes synchronously with commit. Any exception is logged and not reported, so callers
		// cannot tell that a save failed.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setAutomaticLogin ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Value:" + automaticLogin);

		try {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putBoolean("automaticLogin", automaticLogin);
			// commit blocks until the preference is written.
			editor.commit();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setAutomaticLogin <<<----------");
	}

	/**
	 * Set resident service.
	 * 
	 * @param residentService
	 *            Active/Inactive
	 */
	public void setResidentService(boolean residentService) {
		// Writes synchronously; a failure is only logged. getResidentService then reads back true
		// if the key was never written.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setResidentService ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Value:" + residentService);

		try {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putBoolean("residentService", residentService);
			editor.commit();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setResidentService <<<----------");
	}

	/**
	 * Set temperature unit.
	 * 
	 * @param temperatureUnit
	 *            Temperature unit
	 */
	public void setTemperatureUnit(String temperatureUnit) {
		// Written as given, so a null or empty unit reads back as the stored value or as the
		// empty-string default.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setTemperatureUnit ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Value:" + temperatureUnit);

		try {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("temperatureUnit", temperatureUnit);
			editor.commit();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "setTemperatureUnit <<<----------");
	}

	/**
	 * Support address change update.
	 * 
	 * @param supportAddressData
	 *            Support address data
	 * @param callbackListener
	 *            Callback listener
	 * @return Result code
	 */
	public ResultCode supportAddressChangeUpdate(SmartGBookSupportAddressData supportAddressData, ISettingListener callbackListener) {
		// Sends a support address change through _smartGBookLibManager under key "07002". The
		// outcome arrives later through onCallbackFromSmartGBookLibManager or
		// onErrorFromSmartGBookLibManager. It authenticates with the user id and password instead
		// of a SAML assertion.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "supportAddressChangeUpdate ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address  :" + supportAddressData);
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + callbackListener);

		// Initialize
		_callbackListener = callbackListener;
		ResultCode resultCode = ResultCode.OK;

		// Invoke method
		try {
			// Register active manager
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
			boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

			if (hasActiveManager) {
				throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
			_coreServiceAccessor.registerActiveManager(this);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");

			// A failure while requesting still unregisters the active manager below
			try {
				// Get parameter data
				String userId = "";
				String userPassword = "";

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) ----->>>");
				userId = _coreServiceAccessor.getUserId();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId);

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Password (Core Service Accessor) ----->>>");
				userPassword = _coreServiceAccessor.getUserPassword();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Password (Core Service Accessor) <<<-----");

				// Generate support address update XML
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address Update XML Generate (SmartGBook XML Generator) ----->>>");
				// The whole address object given by the caller is turned into the update XML.
				String xmlData = (new SmartGBookXmlGenerator()).generateSupportAddressUpdate(userId, userPassword, supportAddressData);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address Update XML Generate (SmartGBook XML Generator) <<<-----");

				// Request support address update
				_isRequestingToGdc = true;

				// The flag is set before executeRequest, so a reply delivered while the call runs
				// passes the gate.
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Execute Request.Support Address Update (smartG-BOOK Lib Manager) ----->>>");
				// Must stay "07002" to match the key the response handler checks for this request.
				resultCode = _smartGBookLibManager.executeRequest("07002", xmlData, true);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Execute Request.Support Address Update (smartG-BOOK Lib Manager) <<<-----:" + resultCode);

				if (resultCode != ResultCode.OK) {
					// When the request could not be started, the flag is reset so no late reply is
					// handled.
					_isRequestingToGdc = false;
				}
			} catch (Exception e) {
				Log.e("EVPHV_LIB", CLASS_NAME, e);
				resultCode = ResultCode.NG;
			}

			// Unregister active manager
			if (resultCode != ResultCode.OK) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
				_coreServiceAccessor.unregisterActiveManager(this);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
			}

		} catch (EvphvException e) {
			resultCode = e.getResultCode();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			resultCode = ResultCode.NG;
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "supportAddressChangeUpdate <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
		return resultCode;
	}

	/**
	 * Support address update.
	 * 
	 * @param callbackListener
	 *            Callback listener
	 * @return Result code
	 */
	public ResultCode supportAddressUpdate(ISettingListener callbackListener) {
		// Reads the current support address under key "07001". On success the listener receives
		// the parsed data through MESSAGE_UPDATE_SUPPORT_ADDRESS. It follows the same guard,
		// register and unregister-on-failure steps as the other update methods.
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "supportAddressUpdate ---------->>>");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + callbackListener);

		// Initialize
		_callbackListener = callbackListener;
		ResultCode resultCode = ResultCode.OK;

		// Invoke method
		try {
			// Register active manager
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
			boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

			if (hasActiveManager) {
				throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
			}

			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
			_coreServiceAccessor.registerActiveManager(this);
			Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");

			// A failure while requesting still unregisters the active manager below
			try {
				// Get parameter data
				String userId = "";
				String userPassword = "";

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) ----->>>");
				userId = _coreServiceAccessor.getUserId();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId);

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Password (Core Service Accessor) ----->>>");
				userPassword = _coreServiceAccessor.getUserPassword();
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--User Password (Core Service Accessor) <<<-----");

				// Generate support address read XML
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address Read XML Generate (SmartGBook XML Generator) ----->>>");
				String xmlData = (new SmartGBookXmlGenerator()).generateSupportAddressRead(userId, userPassword);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Support Address Read XML Generate (SmartGBook XML Generator) <<<-----");

				// Request support address read
				_isRequestingToGdc = true;

				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Execute Request.Support Address Read (smartG-BOOK Lib Manager) ----->>>");
				// Must stay "07001" to match the key the response handler treats as a read.
				resultCode = _smartGBookLibManager.executeRequest("07001", xmlData, true);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Execute Request.Support Address Read (smartG-BOOK Lib Manager) <<<-----:" + resultCode);

				if (resultCode != ResultCode.OK) {
					// When the request could not be started, the flag is reset so no late reply is
					// handled.
					_isRequestingToGdc = false;
				}
			} catch (Exception e) {
				Log.e("EVPHV_LIB", CLASS_NAME, e);
				resultCode = ResultCode.NG;
			}

			// Unregister active manager
			if (resultCode != ResultCode.OK) {
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
				// On any non-OK result the registration is removed here. On OK it stays until the
				// handler's cancelUpdate runs.
				_coreServiceAccessor.unregisterActiveManager(this);
				Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
			}

		} catch (EvphvException e) {
			resultCode = e.getResultCode();
		} catch (Exception e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
			resultCode = ResultCode.NG;
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "supportAddressUpdate <<<----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
		return resultCode;
	}
}
