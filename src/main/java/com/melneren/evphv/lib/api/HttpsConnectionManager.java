/*
 * Runs one HTTPS request through HttpsClientManagerEx and hands its outcome to an
 * IHttpsConnectionListener on the thread that built this manager. requestUpdate refuses to start
 * while the core service accessor reports an active manager; otherwise it sets the requesting
 * flag, registers this manager and starts the request. Client callbacks get through only while
 * that flag is set, and they are posted to the handler. handleMessage first runs cancelUpdate,
 * which clears the flag, drops queued messages, cancels the client request and clears active
 * managers, and then it calls the listener. SAML assertion updates are pushed to the remote
 * service and kept on the accessor, and a failure becomes an error message.
 */
package com.melneren.evphv.lib.api;

import android.os.Handler;
import android.os.Message;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.https.HttpsClientManagerEx;
import com.melneren.evphv.common.https.IHttpsClientListenerEx;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;

public class HttpsConnectionManager
    extends BaseManager
    implements IHttpsClientListenerEx
{
    private static final  String   CLASS_NAME           = "HttpsConnectionManager";
    /**
     * Class names of the callers allowed to construct this manager, filled by the static block
     * with CoreServiceManager alone.
     */
    private static        List     PERMISSION_CLASS_NAME  = new ArrayList();
                          
    /**
     * Message codes for the handler: MESSAGE_UPDATE carries the response String, and MESSAGE_ERROR
     * carries an EvphvException.
     */
    private static final  int      MESSAGE_UPDATE         = 0;
    private static final  int      MESSAGE_ERROR          = 9;
                          
    private               ICoreServiceAccessor   _coreServiceAccessor = null;
                          
    /**
     * Replaced on every requestUpdate call, even one rejected as MULTIPLE_LAUNCH; when it is null,
     * delivered results are dropped without a call.
     */
    IHttpsConnectionListener       _callbackListener    = null;
    private               HttpsClientManagerEx   _httpsClientManagerEx = null;
                          
    /**
     * Gate for client callbacks: true from the start of a request until cancelUpdate or a failed
     * start clears it.
     */
    private               boolean  _isRequestingToTsc    = false;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * listener calls run on that thread, which must have a Looper.
     */
    private               Handler  _handler              = new Handler()
    {
        @Override
        public void handleMessage(Message message) 
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + message);
            try
            {
                switch(message.what)
                {
                    case MESSAGE_UPDATE :
                    {
                        // Cancelling before the listener call clears the flag and removes any
                        // other queued result, so at most one result per request reaches the
                        // listener and later client callbacks are ignored.
                        cancelUpdate();
                        String response = (String) message.obj;
                        if (_callbackListener != null)
                        {
                            _callbackListener.onUpdate(response, HttpsConnectionManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdate");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + response);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + HttpsConnectionManager.this);
                        }
                        break;
                    }
                    case MESSAGE_ERROR  :
                    {
                        cancelUpdate();
                        // Each error path in this class posts an EvphvException, so this cast
                        // matches what is sent.
                        EvphvException ex = (EvphvException)message.obj;
                        if (_callbackListener != null)
                        {
                            _callbackListener.onUpdateError(ex.getResultCode(), ex.getMessage(), HttpsConnectionManager.this);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateError");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + ex.getResultCode());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + ex.getMessage());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + HttpsConnectionManager.this);
                        }
                        break;
                    }
                }
            }
            catch(Exception ex)
            {
                // An exception thrown by the listener is logged and swallowed; by this point
                // cancelUpdate has already run.
                Log.e("EVPHV_LIB", CLASS_NAME, ex);
            }
            Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage <<<----------");
        }
    };
                          
    static
    {
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.core.CoreServiceManager");
    }

    public HttpsConnectionManager(ICoreServiceAccessor coreServiceAccessor)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":HttpsConnectionManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Core Service Accessor:" + coreServiceAccessor);
        _coreServiceAccessor = coreServiceAccessor;
        // This manager registers itself as the client's listener, and the client is built before
        // the caller check below, so a rejected construction still creates it.
        _httpsClientManagerEx = new HttpsClientManagerEx(_coreServiceAccessor.getUserId(), _coreServiceAccessor.getUserPassword(), _coreServiceAccessor.getContext(), this);

        // Only permitted classes may create this manager
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // trace[0] is this constructor's frame, so trace[1] is the code that called new.
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Invoker Class Name:" + trace[1].getClassName());
        for(int i = 0; i < PERMISSION_CLASS_NAME.size(); i++)
        {
            if(trace[1].getClassName().equals(PERMISSION_CLASS_NAME.get(i)))
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":HttpsConnectionManager <<<----------");
                return;
            }
        }
        // Any caller not in the list gets a RuntimeException with no message, and no instance
        // reaches it.
        throw new RuntimeException();
    }

    /**
     * Public abort. It also runs before every delivered result, so after it nothing more from the
     * current request reaches the listener.
     */
    public void cancelUpdate()
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate ---------->>>");

        _isRequestingToTsc = false;
        // Both codes are removed so that a result queued just before the cancel is not delivered
        // afterwards.
        _handler.removeMessages(MESSAGE_UPDATE);
        _handler.removeMessages(MESSAGE_ERROR);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager Ex) ----->>>");
        _httpsClientManagerEx.cancelRequest();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager Ex) <<<-----");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) ----->>>");
        // Clears all active managers through the accessor, not only this one, which lets a new
        // requestUpdate pass the busy check.
        _coreServiceAccessor.clearActiveManagers();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) <<<-----");

        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate <<<----------");
    }

    /**
     * Core service callbacks are only logged here; they neither deliver results nor change state.
     */
    @Override
    public void onCallbackFromCoreServiceManager(byte byRespAPI, byte[] abyData)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromCoreServiceManager ----------");
    }

    @Override
    public void onCallbackFromHttpsClientManagerEx(String strResponse)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManagerEx ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Response:" + strResponse);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);

        // Drops a response that arrives after a cancel or when no request was started.
        if (!_isRequestingToTsc)
        {
            return;
        }

        // Hands the response to the handler's thread instead of calling the listener from the
        // client's callback thread.
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE, strResponse));
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManagerEx <<<----------");
    }

    @Override
    public void onCanBtActivatedFromCoreServiceManager(String strCanBtDevName)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtActivatedFromCoreServiceManager ----------");
    }

    @Override
    public void onCanBtDisconnectedFromCoreServiceManager()
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtDisconnectedFromCoreServiceManager ----------");
    }

    @Override
    public void onErrorFromCoreServiceManager(ResultCode result, String strMessage)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromCoreServiceManager ----------");
    }

    @Override
    public void onErrorFromHttpsClientManagerEx(ResultCode result, String strMessage)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManagerEx ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Result :" + result);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + strMessage);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);

        // The same gate as for responses keeps errors from a cancelled request away from the
        // listener.
        if (!_isRequestingToTsc)
        {
            return;
        }

        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(result, strMessage)));
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManagerEx <<<----------");
    }

    @Override
    public void onSamlAssertionUpdatedFromHttpsClientManagerEx(String strSamlAssertion)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManagerEx ---------->>>");
        // Logs only whether an assertion was given, never its value.
        Log.d("EVPHV_LIB", CLASS_NAME + ":--New SAML Assertion:" + (strSamlAssertion != null ? "(set)" : null));

        if (!_isRequestingToTsc)
        {
            return;
        }

        try
        {
            String userId = _coreServiceAccessor.getUserId();

            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) ----->>>");
            // The remote service answers with an int that ResultCode.getValueOf maps. For example,
            // any code other than OK raises an EvphvException, which the first catch turns into a
            // MESSAGE_ERROR.
            int result = _coreServiceAccessor.getRemoteService().setSamlAssertion(userId, strSamlAssertion);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) <<<-----:" + ResultCode.getValueOf(result));

            ResultCode resultCode = ResultCode.getValueOf(result);
            if (resultCode != ResultCode.OK)
            {
                throw new EvphvException(resultCode);
            }

            // The assertion is stored on the accessor only after the remote service has accepted
            // it with OK.
            _coreServiceAccessor.setSamlAssertion(strSamlAssertion);
        }
        catch(EvphvException ex)
        {
            // Rewraps the failure, copying its code, message and extra message, for delivery
            // through the handler.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ex.getResultCode(), ex.getMessage(), ex.getMessageEx())));
        }
        catch(Exception ex)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            // Any other failure, such as getRemoteService throwing, is reported to the listener as
            // NG.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManagerEx <<<----------");
    }

    /**
     * An OK return means the request was started, and its response or error arrives later through
     * the listener; a failure to start comes back as a non-OK return.
     */
    public ResultCode requestUpdate(String strApiUri, String strRequestData, int nRequestedDataId, boolean bIsEncoded, IHttpsConnectionListener callbackListener)
    {
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestUpdate ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Request URL      :" + strApiUri);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Request Data     :***");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Retry Limit      :" + nRequestedDataId);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Require GZIP     :" + bIsEncoded);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + callbackListener);

        ResultCode result = ResultCode.OK;
        // The listener is stored before the busy check, so a rejected call still replaces the
        // previous one.
        _callbackListener = callbackListener;

        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);
            if (hasActiveManager)
            {
                // Another manager is active, so the call returns MULTIPLE_LAUNCH with nothing
                // registered and the flag left as it was.
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }

            // The flag is set before executeRequest so that a callback fired while executeRequest
            // runs is not dropped by the gate.
            _isRequestingToTsc = true;
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            _coreServiceAccessor.registerActiveManager(this);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Execute Request (Https Client Manager Ex) ----->>>");
            result = _httpsClientManagerEx.executeRequest(strApiUri, strRequestData, nRequestedDataId, bIsEncoded);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Execute Request (Https Client Manager Ex) <<<-----:" + result);
            if(result != ResultCode.OK)
            {
                // When the request did not start, the flag and the registration are undone so that
                // later calls pass the busy check.
                _isRequestingToTsc = false;
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch(EvphvException ex)
        {
            result = ex.getResultCode();
        }
        catch(Exception ex)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            // Unexpected exceptions are reported to the caller as NG.
            result = ResultCode.NG;
        }
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestUpdate <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        
        return result;
    }
}
