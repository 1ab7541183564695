/*
 * Runs the library's certification flows: login through _smartGBookLibManager, XML requests for
 * initialization data, subscribe and unsubscribe through _httpsClientManager, and CAN-BT
 * activation through the remote service under a 20 s timer. Each update entry point refuses to
 * start while the core service accessor reports an active manager. Otherwise it registers this
 * instance, fires an asynchronous request and returns only whether the start succeeded. The
 * matching callback is accepted only while its _isRequesting flag is set; it stores results in the
 * remote service and accessor, then posts a Message to _handler. The handler runs cancelUpdate to
 * reset state before notifying the current ICertificationListener.
 */
package com.melneren.evphv.lib.api;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.https.HttpsClientManager;
import com.melneren.evphv.common.https.IHttpsClientListener;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.common.smartgbook.ISmartGBookLibListener;
import com.melneren.evphv.common.smartgbook.SmartGBookAuthenticationData;
import com.melneren.evphv.common.smartgbook.SmartGBookLibManager;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.common.xml.XmlParser;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Only CoreServiceManager may construct it, as the constructor checks. Instances share one
 * callback listener and three in-flight flags, so one flow at a time is expected. The accessor's
 * active-manager registry is what rejects a second start with MULTIPLE_LAUNCH.
 */
public class CertificationManager extends BaseManager
    implements IHttpsClientListener, ISmartGBookLibListener {

    private static final String CLASS_NAME  = "CertificationManager";

    /**
     * Fully qualified names of the classes allowed to invoke the constructor. The check compares
     * exact class names, so a nested class or subclass of CoreServiceManager would not match.
     */
    private static List PERMISSION_CLASS_NAME = new ArrayList();

    static{
        PERMISSION_CLASS_NAME.add(CoreServiceManager.class.getName());
    }

    /**
     * Values of Message.what posted to _handler. Each success value maps to one listener method,
     * and MESSAGE_ERROR carries an EvphvException in obj.
     */
    private static final int MESSAGE_UPDATE_AUTHENTICATION_DATA   = 0;
    private static final int MESSAGE_UPDATE_INITIALIZATION_DATA   = 1;
    private static final int MESSAGE_UPDATE_SUBSCRIBE             = 2;
    private static final int MESSAGE_UPDATE_UNSUBSCRIBE           = 3;
    private static final int MESSAGE_UPDATE_CAN_BT_ACTIVATION     = 4;
    private static final int MESSAGE_ERROR                        = 9;

    private ICoreServiceAccessor  _coreServiceAccessor   = null;
    /**
     * Replaced by every public update call and read only when _handler delivers, so an outcome
     * goes to the listener passed most recently.
     */
    ICertificationListener _callbackListener = null;
    /**
     * Recreated after a successful login so later HTTPS requests use the new user ID and password;
     * the instance built in the constructor uses whatever credentials the accessor held at that
     * time.
     */
    private HttpsClientManager    _httpsClientManager    = null;
    private SmartGBookLibManager  _smartGBookLibManager  = null;

    /**
     * Single thread that only runs _scheduledTask. _scheduledFuture keeps the latest timer so the
     * activation-success, disconnect, start-failure and cancel paths can cancel it.
     */
    private ScheduledExecutorService _scheduledExecutor = null;
    private ScheduledFuture          _scheduledFuture   = null;
    /**
     * Each flag marks one kind of request in flight: CAN-BT activation, HTTPS requests and login.
     * Callbacks return early when their flag is clear, which is how results arriving after
     * cancelUpdate are dropped.
     */
    private boolean _isRequestingToCanBt = false;
    private boolean _isRequestingToTsc   = false;
    private boolean _isRequestingToGdc   = false;
    /**
     * Credentials passed to authenticationDataUpdate, kept until
     * onCallbackFromSmartGBookLibManager stores them in the remote service and accessor after a
     * successful login.
     */
    private String  _inputUserId         = "";
    private String  _inputUserPassword   = "";

    /**
     * Builds both request managers and the timer executor from the accessor. It then requires that
     * the direct caller is listed in PERMISSION_CLASS_NAME, and throws a bare RuntimeException
     * otherwise.
     */
    public CertificationManager(ICoreServiceAccessor coreServiceAccessor) {
        Log.d("EVPHV_LIB", CLASS_NAME +":CertificationManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME +":--Core Service Accessor:"+ coreServiceAccessor);
        _coreServiceAccessor  = coreServiceAccessor;
        _httpsClientManager   = new HttpsClientManager(coreServiceAccessor.getUserId(), coreServiceAccessor.getUserPassword(), coreServiceAccessor.getContext(), this);
        _smartGBookLibManager = new SmartGBookLibManager(coreServiceAccessor.getContext(), this);
        _scheduledExecutor    = Executors.newSingleThreadScheduledExecutor();

        // Permission Check //
        Throwable         throwable          = new Throwable();
        // Index 0 of a Throwable created here is this constructor's own frame, so index 1 is the
        // code that invoked new CertificationManager(...).
        StackTraceElement stackTraceElements = throwable.getStackTrace()[1];
        Log.d("EVPHV_LIB", CLASS_NAME +":--Invoker Class Name:"+ stackTraceElements.getClassName());
        boolean hasPermission = false;
        for (int index = 0; index < PERMISSION_CLASS_NAME.size(); index ++) {
            if (stackTraceElements.getClassName().equals(PERMISSION_CLASS_NAME.get(index))) {
                hasPermission = true;
                break;
            }
        }
        // Any caller whose class name is not in the list gets RuntimeException, so no instance
        // reaches it.
        if (false == hasPermission) {
            throw new RuntimeException();
        }
        // Permission Check //
    
        Log.d("EVPHV_LIB", CLASS_NAME +":CertificationManager <<<----------");
    }

    // Public Interface //
    public ResultCode authenticationDataUpdate(String userId, String password, ICertificationListener callbackListener) {
        // Starts a login and returns at once. OK means the request was sent, and the outcome
        // reaches callbackListener later through onUpdateAuthenticationData or onUpdateError.
        // MULTIPLE_LAUNCH is returned when another manager is active, and then this one is not
        // registered.
        String LOG_FUNC_NAME = CLASS_NAME + ":authenticationDataUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id          :"+ userId);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--User Password    :********");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:"+ callbackListener);

        _callbackListener = callbackListener;
        ResultCode result = ResultCode.OK;

        try {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean IsLaunched = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:"+ IsLaunched);
            if (true == IsLaunched){
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }

            // Set before executeLogin so a callback delivered during or right after the call
            // passes the _isRequestingToGdc gate.
            _isRequestingToGdc = true;
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            _coreServiceAccessor.registerActiveManager(this);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

            // Stored for the login callback, which takes the user ID and password from these
            // fields rather than from the response.
            _inputUserId        = userId;
            _inputUserPassword  =  password;

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Execute Login (smartG-BOOK Lib Manager) ----->>>");
            // A non-OK return means the login did not start. Otherwise the result arrives through
            // onCallbackFromSmartGBookLibManager or onErrorFromSmartGBookLibManager.
            result = _smartGBookLibManager.executeLogin(_inputUserId, _inputUserPassword, true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Execute Login (smartG-BOOK Lib Manager) <<<-----:"+ result);
            // A refused start clears the flag and unregisters, so the accessor stops reporting an
            // active manager and the next call is not rejected with MULTIPLE_LAUNCH.
            if (ResultCode.OK != result){
                _isRequestingToGdc = false;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch(EvphvException e){
            // The MULTIPLE_LAUNCH check throws before registration, so that case needs no
            // unregister.
            result = e.getResultCode();
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.NG;
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    public ResultCode initializationDataUpdate(ICertificationListener callbackListener) {
        // Requests initialization data for the stored login. The user ID and SAML assertion come
        // from the accessor, which the login callback fills, so this expects a completed
        // authenticationDataUpdate. The result arrives as onUpdateInitializationData with the
        // accessor's vehicle-info subset, or as onUpdateError.
        String LOG_FUNC_NAME = CLASS_NAME + ":initializationDataUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:"+ callbackListener);

        _callbackListener = callbackListener;
        ResultCode result = ResultCode.OK;

        try {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean IsLaunched = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:"+ IsLaunched);
            if (true == IsLaunched){
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            _coreServiceAccessor.registerActiveManager(this);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

            // Initialization Data Download //
            String userId = "";
            String samlAssertion = "";
            // The inner catch turns any failure while reading values, building XML or sending into
            // NG. Control then still reaches the unregister step below instead of leaving this
            // instance registered.
            try {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
                userId = _coreServiceAccessor.getUserId();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:"+ userId);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
                samlAssertion = _coreServiceAccessor.getSamlAssertion();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----:********");
    
                String requestData = "";
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Generate (XML Generator) ----->>>");
                requestData = new XmlGenerator().generateInitializationData(userId, samlAssertion);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Generate (XML Generator) <<<-----:"+ requestData);

                // Raised just before sending so onCallbackFromHttpsClientManager and
                // onSamlAssertionUpdatedFromHttpsClientManager accept callbacks for this request.
                // It is cleared again if the start is refused.
                _isRequestingToTsc = true;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data Download (Https Client Manager) ----->>>");
                // OK only means the request was started. The response or failure is handled later
                // in onCallbackFromHttpsClientManager or onErrorFromHttpsClientManager.
                result = _httpsClientManager.initializationDataDownload(requestData, true);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data Download (Https Client Manager) <<<-----:"+ result);
                if (ResultCode.OK != result){
                    _isRequestingToTsc = false;
                }
            }
            catch(Exception e){
                Log.e("EVPHV_LIB", CLASS_NAME, e);
                result = ResultCode.NG;
            }
            // Initialization Data Download //

            if (ResultCode.OK != result){
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch(EvphvException e){
            result = e.getResultCode();
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.NG;
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    public ResultCode subscribeUpdate(ICertificationListener callbackListener) {
        // Sends a subscribe request that identifies the vehicle by the VIN and CAN-BT serial held
        // in the accessor's vehicle info. The serial there is the one
        // onCanBtActivatedFromCoreServiceManager stores. Success arrives as onUpdateSubscribe,
        // failure as onUpdateError.
        String LOG_FUNC_NAME  = CLASS_NAME + ":subscribeUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:"+ callbackListener);

        _callbackListener = callbackListener;
        ResultCode result = ResultCode.OK;

        try {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean IsLaunched = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:"+ IsLaunched);
            if (true == IsLaunched){
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            _coreServiceAccessor.registerActiveManager(this);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

            // Subscribe //
            String userId         = "";
            String samlAssertion  = "";
            String vin            = "";
            String canBtId        = "";
            try {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
                userId   = _coreServiceAccessor.getUserId();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:"+ userId);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
                samlAssertion  = _coreServiceAccessor.getSamlAssertion();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----:********");
                Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) ----->>>");
                // If the accessor holds no vehicle info, getVehicleInfo() is null here. The
                // resulting exception is caught below, and the call returns NG after
                // unregistering.
                vin      = _coreServiceAccessor.getVehicleInfo().getVin();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) <<<-----:"+ vin);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--CAN-BT Serial Number (Core Service Accessor) ----->>>");
                canBtId  = _coreServiceAccessor.getVehicleInfo().getCanBtSerialNumber();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--CAN-BT Serial Number (Core Service Accessor) <<<-----:"+ canBtId);

                String requestData = "";
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Subscribe XML Generate (XML Generator) ----->>>");
                requestData = new XmlGenerator().generateSubscribe(userId, samlAssertion, vin, canBtId);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Subscribe XML Generate (XML Generator) <<<-----:"+ requestData);

                _isRequestingToTsc = true;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Subscribe (Https Client Manager) ----->>>");
                result = _httpsClientManager.subscribe(requestData, true);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Subscribe (Https Client Manager) <<<-----:"+ result);
                if (ResultCode.OK != result){
                    _isRequestingToTsc = false;
                }
            }
            catch(Exception e){
                Log.e("EVPHV_LIB", CLASS_NAME, e);
                result = ResultCode.NG;
            }
            // Subscribe //

            if (ResultCode.OK != result){
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch(EvphvException e){
            result = e.getResultCode();
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.NG;
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    public ResultCode unsubscribeUpdate(ICertificationListener callbackListener) {
        // Sends an unsubscribe request for the stored user and VIN. When the response has no error
        // code, onCallbackFromHttpsClientManager removes the login and vehicle data from the
        // remote service and the accessor before onUpdateUnsubscribe is raised.
        String LOG_FUNC_NAME = CLASS_NAME + ":unsubscribeUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:"+ callbackListener);

        _callbackListener = callbackListener;
        ResultCode result = ResultCode.OK;

        try {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean IsLaunched = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:"+ IsLaunched);
            if (true == IsLaunched){
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            _coreServiceAccessor.registerActiveManager(this);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

            // Unsubscribe //
            String userId         = "";
            String samlAssertion  = "";
            String vin            = "";
            try {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
                userId = _coreServiceAccessor.getUserId();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:"+ userId);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
                samlAssertion = _coreServiceAccessor.getSamlAssertion();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----:********");
                Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) ----->>>");
                vin = _coreServiceAccessor.getVehicleInfo().getVin();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) <<<-----:"+ vin);

                String requestData = "";
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Unsubscribe XML Generate (XML Generator) ----->>>");
                requestData = new XmlGenerator().generateUnsubscribe(userId, samlAssertion, vin);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Unsubscribe XML Generate (XML Generator) <<<-----:"+ requestData);

                _isRequestingToTsc = true;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Unsubscribe (Https Client Manager) ----->>>");
                result = _httpsClientManager.unsubscribe(requestData, true);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Unsubscribe (Https Client Manager) <<<-----:"+ result);
                if (ResultCode.OK != result){
                    _isRequestingToTsc = false;
                }
            }
            catch(Exception e){
                Log.e("EVPHV_LIB", CLASS_NAME, e);
                result = ResultCode.NG;
            }
            // Unsubscribe //

            if (ResultCode.OK != result){
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch(EvphvException e){
            result = e.getResultCode();
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.NG;
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    /**
     * Starts CAN-BT activation mode and arms a 20 s timeout. The outcome is
     * onUpdateCanBtActivation with the serial, or onUpdateError with CAN_BT_ACTIVATION_TIMEOUT,
     * CAN_BT_DISCONNECTED or a start failure. Here registration sits inside the inner try, so a
     * failed start undoes both the registration and the timer.
     */
    public ResultCode canBtActivationUpdate(ICertificationListener callbackListener) {
        String LOG_FUNC_NAME = CLASS_NAME + ":canBtActivationUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:"+ callbackListener);

        _callbackListener = callbackListener;
        ResultCode result = ResultCode.OK;

        try {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean IsLaunched = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:"+ IsLaunched);
            if (true == IsLaunched){
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }


            // CAN-BT Activation Mode Start //
            try {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
                _coreServiceAccessor.registerActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

                // Raised before the timer and the start call so an activation or disconnect event
                // that arrives immediately is not dropped by the _isRequestingToCanBt gate.
                _isRequestingToCanBt = true;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled ----->>>");
                // Armed before the remote start, so the timeout fires on the executor thread even
                // if startCanBtActivationMode blocks. The future is kept so success, disconnect,
                // start failure and cancelUpdate can cancel it.
                _scheduledFuture = _scheduledExecutor.schedule(_scheduledTask, 20000L, TimeUnit.MILLISECONDS);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled <<<-----");

                Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Activation Mode Start (Remote Service) ----->>>");
                _coreServiceAccessor.getRemoteService().startCanBtActivationMode();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Activation Mode Start (Remote Service) <<<-----");
            }
            catch(Exception e){
                // Undo the registration and the watchdog before reporting the failure
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
    
                // Cleared so a late activation or disconnect event for this failed start is
                // ignored.
                _isRequestingToCanBt = false;
                if (null != _scheduledFuture) {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
                    _scheduledFuture.cancel(true);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
                }
                // Rethrown so the outer catches map it: RemoteException becomes REMOTE_INVOCATION,
                // and anything else, such as a null remote service, becomes NG.
                throw e;
            }
            // CAN-BT Activation Mode Start //
        }
        catch(EvphvException e){
            result = e.getResultCode();
        }
        catch(RemoteException e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.REMOTE_INVOCATION;
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            result = ResultCode.NG;
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    /**
     * Resets the manager to idle, and is also the teardown the handler runs before every listener
     * notification. It clears the three flags first so late callbacks from the requests it cancels
     * are ignored. Then it cancels the timer, stops CAN-BT activation mode, cancels both request
     * managers and clears the accessor's active managers.
     */
    public void cancelUpdate() {
        String LOG_FUNC_NAME = CLASS_NAME + ":cancelUpdate";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");

        _isRequestingToCanBt = false;
        _isRequestingToTsc   = false;
        _isRequestingToGdc   = false;

        if (null != _scheduledFuture) {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
            // cancel(true) also interrupts the executor thread if the timeout task is already
            // running.
            _scheduledFuture.cancel(true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
        }

        try {
            // Activation mode is stopped whenever a remote service exists, whether or not an
            // activation was started. Any exception is logged and swallowed so the remaining
            // cleanup still runs.
            if (null != _coreServiceAccessor.getRemoteService()) {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Activation Mode Stop (Remote Service) ----->>>");
                _coreServiceAccessor.getRemoteService().stopCanBtActivationMode();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Activation Mode Stop (Remote Service) <<<-----");
            }
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) ----->>>");
        _httpsClientManager.cancelRequest();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) <<<-----");

        Log.d("EVPHV_LIB", CLASS_NAME + ":--Request Cancel (smartG-BOOK Lib Manager) ----->>>");
        _smartGBookLibManager.cancelRequest();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Request Cancel (smartG-BOOK Lib Manager) <<<-----");

        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) ----->>>");
        // Runs last, after the requests are cancelled. The accessor then stops reporting an active
        // manager, and a new update call is not rejected with MULTIPLE_LAUNCH, even one made from
        // inside a listener callback.
        _coreServiceAccessor.clearActiveManagers();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) <<<-----");

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    public ResultCode installServiceKey() {
        // Passes straight through to _smartGBookLibManager. Unlike the update methods, it does not
        // check or register an active manager, set any flag or touch the listener.
        String LOG_FUNC_NAME = CLASS_NAME + ":installServiceKey";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");

        ResultCode result = ResultCode.OK;

        Log.d("EVPHV_LIB", CLASS_NAME + ":--Install ServiceKey (smartG-BOOK Lib Manager) ----->>>");
        result = _smartGBookLibManager.installServiceKey();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Install ServiceKey (smartG-BOOK Lib Manager) <<<-----:"+ result);

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }
    // Public Interface //


    @Override
    public void onCallbackFromCoreServiceManager(byte category, byte[] data) {
        // Required by the listener interface; raw core-service callbacks are not used by this
        // manager and are only logged.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromCoreServiceManager ----------");
    }

    @Override
    public void onCallbackFromHttpsClientManager(String requestName, String responseData) {
        // Handles a completed HTTPS request. Responses are dropped unless an HTTPS request is in
        // flight and the name is one of the three this class sends. Any error element fails the
        // flow; otherwise the branch for that request updates the remote service and accessor and
        // posts its success message. Every outcome reaches the listener through _handler, where
        // cancelUpdate ends the flow.
        String LOG_FUNC_NAME = CLASS_NAME + ":onCallbackFromHttpsClientManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--RequestName:"+ requestName);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Response   :"+ responseData);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToTsc);

        if (false == _isRequestingToTsc) {
            return;
        }

        if (!(requestName.equals("_INITIALIZATION_DATA_DOWNLOAD_")  ||
              requestName.equals("_SUBSCRIBE_")                      ||
              requestName.equals("_UNSUBSCRIBE_"))) {
            return;
        }

        try {
            String resultCode = "";
            String message    = "";

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>");
            XmlParser xmlParser = new XmlParser();
            XmlParser.ErrorElement errorElement = xmlParser.getErrorElement(responseData);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>:"+ errorElement);

            resultCode = errorElement.getErrorCode();
            message    = errorElement.getErrorStatement();

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Code     :"+ resultCode);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Statement:"+ message);
            // A non-empty error code fails the flow with TSC_RESULT_ERROR. The code and statement
            // are carried in the exception and passed on to onUpdateError.
            if (false == resultCode.equals("")) {
                throw new EvphvException(ResultCode.TSC_RESULT_ERROR, resultCode, message);
            }

            Message msg = null;
            if (requestName.equals("_INITIALIZATION_DATA_DOWNLOAD_")) {
                List vehicleInfoRecords = null;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Parse (XML Parser) ----->>>");
                vehicleInfoRecords = xmlParser.parseInitializationData(responseData);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Parse (XML Parser) <<<-----:"+ vehicleInfoRecords);

                // Acquired Initialization Data Management //
                VehicleInfoRecord vehicleInfoRecord = null;
                // Record choice works like this. With no records, vehicleInfoRecord stays null.
                // Exactly one record is taken whatever its activated flag. With several, the first
                // whose flag is "TRUE" wins. For example, flags FALSE, TRUE, TRUE select the
                // second record, while FALSE, FALSE raises TSC_INVALID_INITIALIZATION_DATA.
                if          (vehicleInfoRecords.size()  ==  0)  {
                    // No Operation
                } else if   (vehicleInfoRecords.size()  ==  1)   {
                    vehicleInfoRecord = (VehicleInfoRecord)vehicleInfoRecords.get(0);
                } else if   (vehicleInfoRecords.size()  >   1)  {
                    for (int index = 0; index < vehicleInfoRecords.size(); index ++) {
                        // The comparison is exact and case-sensitive, so only the string "TRUE"
                        // counts as activated.
                        if (((VehicleInfoRecord)vehicleInfoRecords.get(index)).getActivatedFlag().equals("TRUE")) {
                            vehicleInfoRecord = (VehicleInfoRecord)vehicleInfoRecords.get(index);
                            break;
                        }
                    }
                    if (null == vehicleInfoRecord) {
                        throw new EvphvException(ResultCode.TSC_INVALID_INITIALIZATION_DATA);
                    }
                }
                // The remote service is updated only for an activated record. With zero records,
                // or a single record whose flag is not "TRUE", this step is skipped, and the
                // accessor below still receives that record or null.
                if ((null != vehicleInfoRecord) && (vehicleInfoRecord.getActivatedFlag().equals("TRUE"))) {
                    String userId        = _coreServiceAccessor.getUserId();
                    List   vehicleInfos  = new ArrayList();
                    vehicleInfos.add(vehicleInfoRecord);
                
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Remote Service) ----->>>");
                    // The remote service returns an int code that ResultCode.getValueOf maps. Any
                    // non-OK value becomes the reported error, thrown before the accessor is
                    // changed.
                    int remoteResult = _coreServiceAccessor.getRemoteService().setVehicleInfo(userId, vehicleInfos);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Remote Service) <<<-----:"+ ResultCode.getValueOf(remoteResult));
                    ResultCode setVehicleResult = ResultCode.getValueOf(remoteResult);
                    if (ResultCode.OK != setVehicleResult) {
                        throw new EvphvException(setVehicleResult);
                    }
                    // For CAN-BT hardware, the record's serial also becomes the remote service's
                    // selected CAN-BT ID.
                    if (vehicleInfoRecord.getHardwareType().equals("CAN-BT")) {
                        Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] ID Set (Remote Service) ----->>>");
                        _coreServiceAccessor.getRemoteService().setSelectedCanBtId(vehicleInfoRecord.getCanBtSerialNumber());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] ID Set (Remote Service) <<<-----");
                    }
                }
                // Acquired Initialization Data Management //

                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) ----->>>");
                // Runs even when no record was chosen, so an empty response stores null as the
                // accessor's vehicle info. The listener then gets whatever subset the accessor
                // returns.
                _coreServiceAccessor.setVehicleInfo(vehicleInfoRecord);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) <<<-----");

                msg = new Message();
                msg.what = MESSAGE_UPDATE_INITIALIZATION_DATA;
                msg.obj  = _coreServiceAccessor.getVehicleInfoSubset();
            }
            else if (requestName.equals("_SUBSCRIBE_")) {
                List vehicleInfoRecords = null;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Parse (XML Parser) ----->>>");
                // Subscribe responses are parsed with the same initialization-data parser and
                // yield the same list of VehicleInfoRecord.
                vehicleInfoRecords = xmlParser.parseInitializationData(responseData);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Initialization Data XML Parse (XML Parser) <<<-----:"+ vehicleInfoRecords);
                
                // Acquired Subscribe Management //
                String vin          = _coreServiceAccessor.getVehicleInfo().getVin();
                String canBtId      = _coreServiceAccessor.getVehicleInfo().getCanBtSerialNumber();
                VehicleInfoRecord vehicleInfoRecord = null;
                // For each record, the stored VIN is tried first and the stored CAN-BT serial
                // second, each only when non-empty; the first record matching either wins. For
                // example, with an empty stored VIN and serial S, the first record whose serial is
                // S is chosen.
                for (int index = 0; index < vehicleInfoRecords.size(); index ++){
                    if        ((vin.length()   != 0) &&
                                (vin.equals(((VehicleInfoRecord)vehicleInfoRecords.get(index)).getVin()))) {
                        vehicleInfoRecord = (VehicleInfoRecord)vehicleInfoRecords.get(index);
                        break;
                    } else if ((canBtId.length() != 0) &&
                                (canBtId.equals(((VehicleInfoRecord)vehicleInfoRecords.get(index)).getCanBtSerialNumber()))) {
                        vehicleInfoRecord = (VehicleInfoRecord)vehicleInfoRecords.get(index);
                        break;
                    }
                }
                // No matching record, or a match whose flag is not "TRUE", ends the flow with
                // plain NG.
                if (vehicleInfoRecord == null) {
                    throw new EvphvException(ResultCode.NG);
                }
                if (!vehicleInfoRecord.getActivatedFlag().equals("TRUE")) {
                    throw new EvphvException(ResultCode.NG);
                }
                String userId        = _coreServiceAccessor.getUserId();
                List   vehicleInfos  = new ArrayList();
                vehicleInfos.add(vehicleInfoRecord);

                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Remote Service) ----->>>");
                int remoteResult = _coreServiceAccessor.getRemoteService().setVehicleInfo(userId, vehicleInfos);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Remote Service) <<<-----:"+ ResultCode.getValueOf(remoteResult));
                ResultCode setVehicleResult = ResultCode.getValueOf(remoteResult);
                if (ResultCode.OK != setVehicleResult) {
                    throw new EvphvException(setVehicleResult);
                }

                if (vehicleInfoRecord.getHardwareType().equals("CAN-BT")) {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] ID Set (Remote Service) ----->>>");
                    _coreServiceAccessor.getRemoteService().setSelectedCanBtId(vehicleInfoRecord.getCanBtSerialNumber());
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] ID Set (Remote Service) <<<-----");
                }
                // Acquired Subscribe Management //

                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) ----->>>");
                _coreServiceAccessor.setVehicleInfo(vehicleInfoRecord);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) <<<-----");

                msg = new Message();
                msg.what = MESSAGE_UPDATE_SUBSCRIBE;
                msg.obj  = _coreServiceAccessor.getVehicleInfoSubset();
            }
            else if (requestName.equals("_UNSUBSCRIBE_")) {
                // Acquired Unsubscribe Management //
                String userId        = _coreServiceAccessor.getUserId();
                String vin           = _coreServiceAccessor.getVehicleInfo().getVin();
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info and Vehicle Info Data Remove (Remote Service) ----->>>");
                // Remote data for this user and VIN is removed first. A non-OK code stops here, so
                // the accessor keeps its login and vehicle data when removal fails.
                int remoteResult1 = _coreServiceAccessor.getRemoteService().removeLoginInfoAndVehicleInfo(userId, vin);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info and Vehicle Info Data Remove (Remote Service) <<<-----:"+ ResultCode.getValueOf(remoteResult1));
                ResultCode setLoginInfoAndVehicleInfoResult = ResultCode.getValueOf(remoteResult1);
                if (ResultCode.OK != setLoginInfoAndVehicleInfoResult) {
                    throw new EvphvException(setLoginInfoAndVehicleInfoResult);
                }

                // Hardware type and serial are read here, before setVehicleInfo(null) below
                // removes the record they come from.
                String hardwareType  = _coreServiceAccessor.getVehicleInfo().getHardwareType();
                String canBtId       = _coreServiceAccessor.getVehicleInfo().getCanBtSerialNumber();
                if (hardwareType.equals("CAN-BT")) {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Disconnect [CAN-BT] (Remote Service) ----->>>");
                    _coreServiceAccessor.getRemoteService().disconnectCanBt(canBtId);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Disconnect [CAN-BT] (Remote Service) <<<-----");
                }
                // Acquired Unsubscribe Management //

                Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data (Core Service Accessor) ----->>>");
                // The local login and vehicle data are cleared only after the remote removal
                // succeeded, keeping the two stores in step.
                _coreServiceAccessor.setUserId("");
                _coreServiceAccessor.setUserPassword("");
                _coreServiceAccessor.setSamlAssertion("");
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data (Core Service Accessor) <<<-----");
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) ----->>>");
                _coreServiceAccessor.setVehicleInfo(null);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Set (Core Service Accessor) <<<-----");

                msg = new Message();
                msg.what = MESSAGE_UPDATE_UNSUBSCRIBE;
            }
            // msg is non-null here because the request-name filter above admits only the three
            // names these branches handle.
            _handler.sendMessage(msg);
        }
        catch(EvphvException e){
            // Failures are posted rather than returned because this runs as a callback. The
            // handler's cancelUpdate then ends the flow, and onUpdateError receives the code and
            // both message parts.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
        }
        catch(RemoteException e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            // A RemoteException from any remote-service call is reported as REMOTE_INVOCATION. Any
            // other exception, including a null vehicle info or remote service, is reported as NG.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.REMOTE_INVOCATION)));
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onCallbackFromSmartGBookLibManager(String serviceKey, int status, String responseData) {
        // Completes a login, acting only while a login is in flight and only for service key
        // "01001". Status must be 1 and the result code "001000" or "101003". The SAML assertion
        // is then parsed and saved with the entered credentials, first to the remote service and
        // then to the accessor. The HTTPS manager is rebuilt, and
        // MESSAGE_UPDATE_AUTHENTICATION_DATA is posted.
        String LOG_FUNC_NAME = CLASS_NAME + ":onCallbackFromSmartGBookLibManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Service Key:"+ serviceKey);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Status     :"+ status);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Response   :"+ responseData);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToGdc);

        if (false == _isRequestingToGdc) {
            return;
        }

        if (!(serviceKey.equals("01001"))) {
            return;
        }

        try {
            String resultCode   = "";
            String message      = "";

            if (status != 1) {
                // Any other status becomes GDC_STATUS_ERROR with the status number as text; for
                // example, status 0 is reported as "0".
                throw new EvphvException(ResultCode.GDC_STATUS_ERROR, String.valueOf(status));
            }

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Result Element XML Parse (SmartGBook XML Parser) ----->>>");
            SmartGBookXmlParser smartGBookXmlParser = new SmartGBookXmlParser();
            SmartGBookXmlParser.ResultElement resultElement = smartGBookXmlParser.getResultElement(responseData);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Result Element XML Parse (SmartGBook XML Parser) ----->>>:"+ resultElement);

            resultCode = resultElement.getCode();
            message    = resultElement.getDescription();

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Result Code       :"+ resultCode);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Result Description:"+ message);
            if (!(resultCode.equals("001000") ||
                  resultCode.equals("101003"))) {
                // Result codes other than the two accepted ones end the flow with
                // GDC_RESULT_ERROR, carrying the code and its description.
                throw new EvphvException(ResultCode.GDC_RESULT_ERROR, resultCode, message);
            }

            // The user ID and password are the values stored by authenticationDataUpdate; only the
            // SAML assertion is taken from the response.
            String    password              = _inputUserPassword;
            String    userId                = _inputUserId;
            String    samlAssertion         = "";

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Authentication XML Parse (SmartGBook XML Parser) ----->>>");
            SmartGBookAuthenticationData authenticationData = smartGBookXmlParser.parseAuthentication(responseData);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Authentication XML Parse (SmartGBook XML Parser) <<<-----"+ authenticationData);
            samlAssertion         = authenticationData.getSamlAssertion();

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data Set (Remote Service) ----->>>");
            int remoteResult = _coreServiceAccessor.getRemoteService().setLoginInfo(userId, password, samlAssertion);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data Set (Remote Service) <<<-----:"+ ResultCode.getValueOf(remoteResult));
            ResultCode setLoginInfoResult = ResultCode.getValueOf(remoteResult);
            // The accessor is updated only after the remote service accepts the login, so a
            // refused save leaves the accessor's previous login in place.
            if (ResultCode.OK != setLoginInfoResult) {
                throw new EvphvException(setLoginInfoResult);
            }

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data (Core Service Accessor) ----->>>");
            _coreServiceAccessor.setUserId(userId);
            _coreServiceAccessor.setUserPassword(password);
            _coreServiceAccessor.setSamlAssertion(samlAssertion);

            // Result code "101003" is passed on as isSurrender(true); "001000" sets it false.
            if (resultCode.equals("101003")) {
                _coreServiceAccessor.isSurrender(true);
            }
            else {
                _coreServiceAccessor.isSurrender(false);
            }
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Login Info Data (Core Service Accessor) <<<-----");

            // Replaced before posting success, so the handler's cancelUpdate and every later HTTPS
            // request use the instance built with the new user ID and password.
            _httpsClientManager   = null;
            _httpsClientManager   = new HttpsClientManager(userId, password, _coreServiceAccessor.getContext(), this);
            Message msg = new Message();
            msg.what = MESSAGE_UPDATE_AUTHENTICATION_DATA;
            _handler.sendMessage(msg);
        }
        catch(EvphvException e){
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onErrorFromCoreServiceManager(ResultCode resultCode, String message) {
        // Only logs; core-service errors do not affect any flow in this class.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromCoreServiceManager ----------");
    }

    @Override
    public void onErrorFromHttpsClientManager(ResultCode result, String message) {
        // Forwards an HTTPS failure's result code and message to onUpdateError, but only while an
        // HTTPS request is in flight. After cancelUpdate the flag is clear and the error is
        // ignored.
        String LOG_FUNC_NAME = CLASS_NAME + ":onErrorFromHttpsClientManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Result :"+ result);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:"+ message);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToTsc);

        if (false == _isRequestingToTsc) {
            return;
        }
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(result, message)));

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onErrorFromSmartGBookLibManager(String serviceKey) {
        // Any login error becomes GDC_NG while a login is in flight. Unlike the success callback,
        // this one does not check the service key.
        String LOG_FUNC_NAME = CLASS_NAME + ":onErrorFromSmartGBookLibManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Service Key:"+ serviceKey);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToGdc);

        if (false == _isRequestingToGdc) {
            return;
        }
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.GDC_NG)));

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onSamlAssertionUpdatedFromHttpsClientManager(String samlAssertion) {
        // Receives a refreshed SAML assertion during an HTTPS request. It saves the assertion to
        // the remote service and, if accepted, to the accessor, whose value the XML builders read
        // for later requests. Success posts nothing, and the request keeps waiting for its main
        // response; a failure posts an error, which ends the whole flow.
        String LOG_FUNC_NAME = CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--New SAML Assertion:********");

        if (false == _isRequestingToTsc) {
            return;
        }

        try {
            String userId = _coreServiceAccessor.getUserId();

            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) ----->>>");
            int remoteResult = _coreServiceAccessor.getRemoteService().setSamlAssertion(userId, samlAssertion);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) <<<-----:"+ ResultCode.getValueOf(remoteResult));
            ResultCode setSamlAssertionResult = ResultCode.getValueOf(remoteResult);
            if (ResultCode.OK != setSamlAssertionResult) {
                throw new EvphvException(setSamlAssertionResult);
            }

            _coreServiceAccessor.setSamlAssertion(samlAssertion);
        }
        catch(EvphvException e){
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(e.getResultCode(), e.getMessage(), e.getMessageEx())));
        }
        catch(Exception e){
            Log.e("EVPHV_LIB", CLASS_NAME, e);
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onCanBtActivatedFromCoreServiceManager(String canBtId) {
        // Ends a CAN-BT activation with success. It cancels the timer, stores the serial in the
        // accessor's vehicle info, creating an empty VehicleInfoRecord if none exists, and posts
        // the serial for onUpdateCanBtActivation.
        String LOG_FUNC_NAME = CLASS_NAME + ":onCanBtActivatedFromCoreServiceManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Serial Number:"+ canBtId);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToCanBt);

        if (false == _isRequestingToCanBt) {
            return;
        }

        if (null != _scheduledFuture) {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
            _scheduledFuture.cancel(true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
        }

        if (_coreServiceAccessor.getVehicleInfo() == null) {
            _coreServiceAccessor.setVehicleInfo(new VehicleInfoRecord());
        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Serial Number Set (Core Service Accessor) ----->>>");
        // This stored serial is what subscribeUpdate later sends and matches against.
        _coreServiceAccessor.getVehicleInfo().setCanBtSerialNumber(canBtId);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--[CAN-BT] Serial Number Set (Core Service Accessor) <<<-----");

        Message msg = new Message();
        msg.what = MESSAGE_UPDATE_CAN_BT_ACTIVATION;
        msg.obj  = canBtId;
        _handler.sendMessage(msg);

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    @Override
    public void onCanBtDisconnectedFromCoreServiceManager() {
        // Ends an activation in progress with CAN_BT_DISCONNECTED after cancelling the timer;
        // outside an activation the event is ignored.
        String LOG_FUNC_NAME = CLASS_NAME + ":onCanBtDisconnectedFromCoreServiceManager";

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:"+ _isRequestingToCanBt);

        if (false == _isRequestingToCanBt) {
            return;
        }

        if (null != _scheduledFuture) {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
            _scheduledFuture.cancel(true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
        }
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.CAN_BT_DISCONNECTED)));

        Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
    }

    /**
     * Created by a field initializer, so the no-argument Handler binds to the Looper of the thread
     * constructing this manager, and every listener call happens on that thread. Each case calls
     * cancelUpdate before notifying, so the listener sees an idle manager and can start the next
     * update from inside its callback.
     */
    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String LOG_FUNC_NAME = CLASS_NAME + ":handleMessage";

            Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:"+ msg);

            try {
                String    canBtId   = "";
                EvphvException evphvException = null;
                switch (msg.what) {
                    case MESSAGE_UPDATE_AUTHENTICATION_DATA:
                        cancelUpdate();
                        // With no listener the outcome is dropped, though cleanup has already run.
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateAuthenticationData(CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateAuthenticationData");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    case MESSAGE_UPDATE_INITIALIZATION_DATA:
                        cancelUpdate();
                        CoreServiceManager.VehicleInfo vehicleInfoSubset = null;
                        // A null obj reaches the listener as a null subset rather than being
                        // skipped.
                        if (null != msg.obj) {
                            vehicleInfoSubset = (CoreServiceManager.VehicleInfo)msg.obj;
                        }
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateInitializationData(vehicleInfoSubset, CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateInitializationData");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ vehicleInfoSubset);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    case MESSAGE_UPDATE_SUBSCRIBE:
                        cancelUpdate();
                        vehicleInfoSubset = null;
                        if (null != msg.obj) {
                            vehicleInfoSubset = (CoreServiceManager.VehicleInfo)msg.obj;
                        }
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateSubscribe(vehicleInfoSubset, CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateSubscribe");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ vehicleInfoSubset);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    case MESSAGE_UPDATE_UNSUBSCRIBE:
                        cancelUpdate();
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateUnsubscribe(CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateUnsubscribe");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    case MESSAGE_UPDATE_CAN_BT_ACTIVATION:
                        cancelUpdate();
                        // obj holds the serial posted by onCanBtActivatedFromCoreServiceManager.
                        canBtId = (String)msg.obj;
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateCanBtActivation(canBtId, CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateCanBtActivation");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ canBtId);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    case MESSAGE_ERROR:
                        cancelUpdate();
                        // Every MESSAGE_ERROR post in this class puts an EvphvException in obj, so
                        // the cast holds for the messages posted here.
                        evphvException = (EvphvException)msg.obj;
                        if (null != _callbackListener) {
                            _callbackListener.onUpdateError(evphvException.getResultCode(), evphvException.getMessage(), evphvException.getMessageEx(), CertificationManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateError");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ evphvException.getResultCode());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ evphvException.getMessage());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ evphvException.getMessageEx());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:"+ CertificationManager.this);
                        }
                        break;

                    default:
                        // No Operation
                }
            }
            catch(Exception e){
                // Exceptions thrown by the listener are caught and logged here rather than
                // reaching the Looper.
                Log.e("EVPHV_LIB", CLASS_NAME, e);
            }

            Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        }
    };

    /**
     * Runs on the executor thread 20 s after activation starts unless cancelled. It only posts
     * CAN_BT_ACTIVATION_TIMEOUT; all cleanup happens in the handler through cancelUpdate.
     */
    private Runnable _scheduledTask = new Runnable() {
        @Override
        public void run() {
            String LOG_FUNC_NAME = CLASS_NAME + ":run";

            Log.d("EVPHV_LIB", LOG_FUNC_NAME + " ---------->>>");

            // Posting from the executor thread hands the timeout to the Handler's thread. There,
            // cancelUpdate also stops activation mode on the remote service.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.CAN_BT_ACTIVATION_TIMEOUT)));

            Log.d("EVPHV_LIB", LOG_FUNC_NAME + " <<<----------");
        }
    };
}
