/*
 * Sends requests to the smartG-BOOK library one at a time and relays the answers to a caller's
 * ISmartGBookLinkListener. gMemoryUpdate and requestUpdate first check that the core service has
 * no active manager. They then register this object as the active manager and hand request XML to
 * SmartGBookLibManager. The library answers through onCallbackFromSmartGBookLibManager or
 * onErrorFromSmartGBookLibManager, which wrap the answer in a Message posted to _handler. The
 * handler calls cancelUpdate and then invokes the stored listener. The shared flag
 * _isRequestingToGdc lets library answers through only while a request is outstanding.
 */
package com.melneren.evphv.lib.api;

import android.os.Handler;
import android.os.Message;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.ISmartGBookLibListener;
import com.melneren.evphv.common.smartgbook.SmartGBookLibManager;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlGenerator;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser.ResultElement;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @class SmartGBookLinkManager
 */
public class SmartGBookLinkManager
extends BaseManager
implements ISmartGBookLibListener
{

    private static final String CLASS_NAME = "SmartGBookLinkManager";
    /**
     * Message.what codes posted to _handler; the GMemory code is used only for service key
     * "02003", the update code for every other key, and the error code for all failures.
     */
    private static final int MESSAGE_UPDATE_GMEMORY = 1;
    private static final int MESSAGE_UPDATE         = 0;
    private static final int MESSAGE_ERROR          = 9;

    // Classes that are allowed to construct this manager
    private static List<String> PERMISSION_CLASS_NAME = new ArrayList<>();

    static {
        // The constructor compares its direct caller's class name against these entries by exact
        // string equality.
        PERMISSION_CLASS_NAME.add( "com.melneren.evphv.lib.core.CoreServiceManager" );
    }

    /////////////////////////////////////////////////////////////////
    private ICoreServiceAccessor _coreServiceAccessor;
    /**
     * Set by gMemoryUpdate or requestUpdate only after the busy check passes; if it is still null
     * when a message is handled, the result is dropped after cleanup.
     */
    ISmartGBookLinkListener _callbackListener;

    /**
     * Built with this object as its listener, so library answers arrive at the two
     * onXxxFromSmartGBookLibManager methods below.
     */
    private SmartGBookLibManager _smartGBookLibManager;
    /**
     * True from the start of a request until cancelUpdate or a failed start clears it; library
     * callbacks that arrive while it is false are ignored.
     */
    private boolean _isRequestingToGdc;

    public SmartGBookLinkManager( ICoreServiceAccessor coreServiceAccessor )
    {
        _coreServiceAccessor = null;
        _callbackListener = null;
        _smartGBookLibManager = null;
        _isRequestingToGdc = false;
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "SmartGBookLinkManager" + " ---------->>>" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Core Service Accessor:" + coreServiceAccessor );
        _coreServiceAccessor = coreServiceAccessor;
        // coreServiceAccessor must be non-null, since getContext is called on it here before the
        // caller check.
        _smartGBookLibManager = new SmartGBookLibManager( coreServiceAccessor.getContext(), this );
        // Element 0 is this constructor's own frame, so element 1 is the frame that invoked it;
        // its class name is the one checked against PERMISSION_CLASS_NAME.
        StackTraceElement[] stackTraceElementArray = new Throwable().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElementArray[1];
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Invoker Class Name:" + stackTraceElement.getClassName() );

        for(int i = 0; i < PERMISSION_CLASS_NAME.size(); ++i ){
            if( stackTraceElement.getClassName().equals( PERMISSION_CLASS_NAME.get(i) ) ){
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "SmartGBookLinkManager" + " <<<----------" );
                return;
            }
        }

        // Thrown when no entry matches, including when the list is empty, so no instance reaches a
        // caller that is not listed.
        throw new RuntimeException();
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the Looper of
     * the thread that built this manager, and listener callbacks run there too.
     */
    private Handler _handler = new Handler(){
        @Override
        public void handleMessage( Message message ) {
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "handleMessage" + " ---------->>>" );
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Message:" + message );

            try{
                // Each case calls cancelUpdate before the listener, so the busy state is cleared
                // and a listener that starts a new request from inside its callback is not refused
                // with MULTIPLE_LAUNCH.
                switch( message.what ){
                    case MESSAGE_UPDATE:
                        cancelUpdate();
                        // For this code, obj is always the SmartGBookLibData built in
                        // onCallbackFromSmartGBookLibManager.
                        SmartGBookLibData smartGBookLibData = ( SmartGBookLibData )message.obj;
                        if( _callbackListener != null ){
                            _callbackListener.onUpdate( smartGBookLibData.getServiceKey(), smartGBookLibData.getStatus(), smartGBookLibData.getResponse(), SmartGBookLinkManager.this );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "Listener.onUpdate" );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + smartGBookLibData.getServiceKey() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + smartGBookLibData.getStatus() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + smartGBookLibData.getResponse() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + SmartGBookLinkManager.this );
                        }
                        break;
                    case MESSAGE_UPDATE_GMEMORY:
                        cancelUpdate();
                        if( _callbackListener != null ){
                            _callbackListener.onUpdateGMemory( SmartGBookLinkManager.this );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "Listener.onUpdateGMemory" );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + SmartGBookLinkManager.this );
                        }
                        break;
                    case MESSAGE_ERROR:
                        cancelUpdate();
                        // Every MESSAGE_ERROR sent in this class carries an EvphvException as obj.
                        EvphvException evphvException = ( EvphvException )message.obj;
                        if( _callbackListener != null ){
                            _callbackListener.onUpdateError( evphvException.getResultCode(), evphvException.getMessage(), evphvException.getMessageEx(), SmartGBookLinkManager.this );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "Listener.onUpdateError" );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + evphvException.getResultCode() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + evphvException.getMessage() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + evphvException.getMessageEx() );
                            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + ">>>Param:" + SmartGBookLinkManager.this );
                        }
                        break;
                };
            }catch ( Exception e ){
                // An exception from cancelUpdate, a cast or the listener is logged and swallowed,
                // not propagated out of handleMessage.
                Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
            }
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "handleMessage" + " <<<----------" );
        }
    };

    ///////////////////////////////////////////////////////////////
    // GMemory Update
    public ResultCode gMemoryUpdate( String dataName, String latitude, String longitude, String address, String callNumber, ISmartGBookLinkListener callbackListener )
    {
        // Builds a GMemory update XML from the stored user credentials and the given place data,
        // then sends it under service key "02003". The call returns as soon as the library accepts
        // or rejects the request; the outcome arrives later through the listener's onUpdateGMemory
        // or onUpdateError.
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "gMemoryUpdate" + " ---------->>>" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Name             :" + dataName );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Latitude         :" + latitude );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Longitude        :" + longitude );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Address          :" + address );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Phone            :" + callNumber );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Callback Listener:" + callbackListener );
        // Stays OK unless an error path or executeRequest replaces it.
        ResultCode resultCode = ResultCode.OK;
        try{
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Has Active Manager (Core Service Accessor) ----->>>" );
            // If another manager is active, MULTIPLE_LAUNCH is thrown before anything is
            // registered or stored, and the outer catch returns it.
            boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager );
            if( hasActiveManager ){
                throw new EvphvException( ResultCode.MULTIPLE_LAUNCH );
            }
            // The listener is stored after the busy check, so a call that returns MULTIPLE_LAUNCH
            // leaves the previous listener in place.
            _callbackListener = callbackListener;
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Register (Core Service Accessor) ----->>>" );
            // Registering here makes any later call, from either entry method, fail the busy check
            // until this request is unregistered or cleared.
            _coreServiceAccessor.registerActiveManager( this );
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Register (Core Service Accessor) <<<-----" );

            try{
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--User Id (Core Service Accessor) ----->>>" );
                String userId = _coreServiceAccessor.getUserId();
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--User Id (Core Service Accessor) <<<-----:" + userId );

                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--User Password (Core Service Accessor) ----->>>" );
                String userPassword = _coreServiceAccessor.getUserPassword();
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--User Password (Core Service Accessor) <<<-----" );

                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--GMemory Update XML Generate (SmartGBook XML Generator) ----->>>" );
                String gMemoryUpdateXml = ( new SmartGBookXmlGenerator() ).generatorGMemoryUpdate( userId, userPassword, dataName, latitude, longitude, address, callNumber );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--GMemory Update XML Generate (SmartGBook XML Generator) <<<-----" );

                // Set before executeRequest, so a library answer delivered as soon as the request
                // runs passes the flag check instead of being discarded.
                _isRequestingToGdc = true;
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Execute Request.GMemory Update (smartG-BOOK Lib Manager) ----->>>" );
                // "02003" is the service key of the GMemory update request
                resultCode = _smartGBookLibManager.executeRequest( "02003", gMemoryUpdateXml, true );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Execute Request.GMemory Update (smartG-BOOK Lib Manager) <<<-----:" + resultCode );

                // A rejected start means no answer will be relayed, so the flag is cleared at
                // once.
                if( resultCode != ResultCode.OK ){
                    _isRequestingToGdc = false;
                }
            }catch( Exception e ){
                Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
                // Any exception from reading credentials, generating XML or sending the request
                // becomes NG, and the unregister step below still runs.
                resultCode = ResultCode.NG;
            }

            // Undoes the registration above. Example: executeRequest returns NG, the flag is
            // already false, this object is unregistered, and NG is returned, so the next call is
            // not refused.
            if( resultCode != ResultCode.OK ){
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>" );
                _coreServiceAccessor.unregisterActiveManager( this );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----" );
            }
        }catch( EvphvException e ){
            // Only the busy check throws EvphvException in this block, so this normally returns
            // MULTIPLE_LAUNCH.
            resultCode = e.getResultCode();
        }catch( Exception e ){
            Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
            resultCode = ResultCode.NG;
        }
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "gMemoryUpdate" + " <<<----------" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "<<<Return:" + resultCode );
        return resultCode;
    }

    ///////////////////////////////////////////////////////////////
    // Request Update
    public ResultCode requestUpdate( String serviceKey, String request, ISmartGBookLinkListener callbackListener )
    {
        // Sends a request the caller has already built, under the caller's service key, with no
        // XML generation. If that key is "02003", the answer goes through the GMemory parsing
        // path. Otherwise the raw status and response reach onUpdate.
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "requestUpdate" + " ---------->>>" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Service Key      :" + serviceKey );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Request          :" + request );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Callback Listener:" + callbackListener );

        ResultCode resultCode = ResultCode.OK;
        try{
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Has Active Manager (Core Service Accessor) ----->>>" );
            boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager );
            if( hasActiveManager ){
                throw new EvphvException( ResultCode.MULTIPLE_LAUNCH );
            }
            // Same listener rule as gMemoryUpdate: stored only once the busy check has passed.
            _callbackListener = callbackListener;

           // Set before registering and sending, and cleared again below if the start fails.
           _isRequestingToGdc = true;

            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Register (Core Service Accessor) ----->>>" );
            _coreServiceAccessor.registerActiveManager( this );
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Register (Core Service Accessor) <<<-----" );

            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Execute Request (smartG-BOOK Lib Manager) ----->>>" );
            try{
                // Exceptions from the library are turned into NG here, so the unregister step
                // below still runs.
                resultCode = _smartGBookLibManager.executeRequest( serviceKey, request, true );
            }catch( Exception e ){
                Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
                resultCode = ResultCode.NG;
            }
            Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Execute Request (smartG-BOOK Lib Manager) <<<-----:" + resultCode );

            // Same cleanup as gMemoryUpdate: with a non-OK start, the flag is reset and this
            // manager is unregistered so later calls are not blocked.
            if( resultCode != ResultCode.OK ){
                _isRequestingToGdc = false;
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>" );
                _coreServiceAccessor.unregisterActiveManager( this );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----" );
            }
        }catch( EvphvException e ){
            resultCode = e.getResultCode();
        }catch( Exception e ){
            Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
            resultCode = ResultCode.NG;
        }
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "requestUpdate" + " <<<----------" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "<<<Return:" + resultCode );
        return resultCode;
    }

    /**
     * Clearing the flag first makes any callback that arrives during or after the cancel return
     * early. clearActiveManagers is called instead of unregistering this object alone. The handler
     * runs this before every listener call, so each finished request ends here.
     */
    public void cancelUpdate()
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "cancelUpdate" + " ---------->>>" );
        _isRequestingToGdc = false;

        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Request Cancel (smartG-BOOK Lib Manager) ----->>>" );
        _smartGBookLibManager.cancelRequest();
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Request Cancel (smartG-BOOK Lib Manager) <<<-----" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Clear (Core Service Accessor) ----->>>" );
        _coreServiceAccessor.clearActiveManagers();
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Active Manager Clear (Core Service Accessor) <<<-----" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "cancelUpdate" + " <<<----------" );
    }

    ///////////////////////////////////////////////////////////////
    // Callback From smartG-BOOK Lib Manager
    @Override
    public void onCallbackFromSmartGBookLibManager( String serviceKey, int status, String result )
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onCallbackFromSmartGBookLibManager" + " ---------->>>" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Service Key:" + serviceKey );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Status     :" + status );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Response   :" + result );

        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Is Requesting:" + _isRequestingToGdc );
        // Drops answers that arrive when no request is outstanding, for example after cancelUpdate
        // or after a failed start.
        if( !_isRequestingToGdc ){
            return;
        }

        // Only "02003" answers are checked and parsed here; every other key is forwarded
        // unchanged.
        if( serviceKey.equals( "02003" ) ){
            try{
                // any status other than 1 is treated as an error
                if( status != 1 ){
                    throw new EvphvException( ResultCode.GDC_STATUS_ERROR, String.valueOf( status ) );
                }

                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Result Element XML Parse (SmartGBook XML Parser) ----->>>" );
                // The response body is parsed only after the status check passes.
                ResultElement resultElement = ( new SmartGBookXmlParser() ).getResultElement( result );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Result Element XML Parse (SmartGBook XML Parser) ----->>>:" + resultElement );

                String resultCode = resultElement.getCode();
                String resultDescription = resultElement.getDescription();
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Result Code       :" + resultCode );
                Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Result Description:" + resultDescription );

                // Only the code "002000" is accepted; any other code throws GDC_RESULT_ERROR
                // carrying that code and its description.
                if( !resultCode.equals( "002000" ) ){
                    throw new EvphvException( ResultCode.GDC_RESULT_ERROR, resultCode, resultDescription );
                }

                // Success carries no payload, so the listener's onUpdateGMemory receives only this
                // manager.
                _handler.sendMessage( _handler.obtainMessage( MESSAGE_UPDATE_GMEMORY ) );
            }catch( EvphvException e ){
                // A new exception is built from the caught one's result code, message and extra
                // message, and these three values are what onUpdateError receives.
                _handler.sendMessage( _handler.obtainMessage( MESSAGE_ERROR, new EvphvException( e.getResultCode(), e.getMessage(), e.getMessageEx() ) ) );
            }catch( Exception e ){
                Log.e( "EVPHV_LIB", "SmartGBookLinkManager", e );
                // Parser failures, or a null element or code leading to a NullPointerException,
                // are reported as NG.
                _handler.sendMessage( _handler.obtainMessage( MESSAGE_ERROR, new EvphvException( ResultCode.NG ) ) );
            }
        }else{
            // For other keys, the status and response are forwarded whatever their values, and any
            // checking is left to the listener.
            _handler.sendMessage( _handler.obtainMessage( MESSAGE_UPDATE, new SmartGBookLibData( serviceKey, status, result ) ) );
        }

        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onCallbackFromSmartGBookLibManager" + " <<<----------" );
    }

    @Override
    public void onErrorFromSmartGBookLibManager( String serviceKey )
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onErrorFromSmartGBookLibManager" + " ---------->>>" );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Service Key:" + serviceKey );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "--Is Requesting:" + _isRequestingToGdc );
        if( !_isRequestingToGdc ){
            return;
        }
        // Every library error becomes GDC_NG; the service key is not passed on to the listener.
        _handler.sendMessage(  _handler.obtainMessage( MESSAGE_ERROR, new EvphvException( ResultCode.GDC_NG ) ) );
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onErrorFromSmartGBookLibManager" + " <<<----------" );
    }

    ///////////////////////////////////////////////////////////////
    // Callback From Core Service Manager
    @Override
    public void onCallbackFromCoreServiceManager( byte messageCode, byte[] data )
    {
        // The four core service callbacks below only log; they do not touch the request flag, the
        // listener or the active manager registration.
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onCallbackFromCoreServiceManager" + " ----------" );
    }

    @Override
    public void onCanBtActivatedFromCoreServiceManager( String deviceName )
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onCanBtActivatedFromCoreServiceManager" + " ----------" );
    }

    @Override
    public void onCanBtDisconnectedFromCoreServiceManager()
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onCanBtDisconnectedFromCoreServiceManager" + " ----------" );
    }

    @Override
    public void onErrorFromCoreServiceManager( ResultCode resultCode, String message )
    {
        Log.d( "EVPHV_LIB", "SmartGBookLinkManager" + ":" + "onErrorFromCoreServiceManager" + " ----------" );
    }
}
