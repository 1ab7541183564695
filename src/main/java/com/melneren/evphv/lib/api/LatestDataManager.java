/*
 * Runs one asynchronous request for the latest vehicle data and reports the outcome to an
 * ILatestDataListener. The request goes either over a CAN BT link through the core service's
 * remote service or over HTTPS to the TSC. The public request methods refuse to start while any
 * manager is active, register this manager, and start the request; their return code only says
 * whether the request was started. Replies arrive through the core-service and HTTPS callbacks,
 * are used only while the matching requesting flag is set, and are posted to the Handler as update
 * or error messages. The handler calls cancelUpdate before notifying the listener, and a CAN BT
 * request also arms a 3000 ms timeout that claimCanBtRequest keeps from acting on a request the
 * response already took.
 */
package com.melneren.evphv.lib.api;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.LocationGetManager;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.https.HttpsClientManager;
import com.melneren.evphv.common.https.IHttpsClientListener;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.common.xml.XmlParser;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class is to request the Latest Data.
 * 
 */
public class LatestDataManager extends BaseManager implements IHttpsClientListener
{
    /** Class Name */
    private static final String CLASS_NAME = "LatestDataManager";
    
    /** Message to Notify Updated */
    private static final int MESSAGE_UPDATE = 0;
    
    /** Message to Notify Error */
    private static final int MESSAGE_ERROR = 9;
    
    /** Permission Class Name List */
    private static List PERMISSION_CLASS_NAME = new ArrayList();
    
    /** Core Service Accessor */
    private ICoreServiceAccessor _coreServiceAccessor = null;
    
    /** Callback Listener */
    ILatestDataListener _callbackListener = null;
    
    /** Https Client Manager */
    private HttpsClientManager _httpsClientManager = null;
    
    /** Location Get Manager */
    LocationGetManager _locationManager = null;
    
    /** Scheduled Executor */
    private ScheduledExecutorService _scheduledExecutor = null;
    
    /** Scheduled Future */
    private ScheduledFuture _scheduledFuture = null;
    
    /** Private Handler */
    Handler _handler = null;
    
    /** Private Scheduled Task */
    private Runnable _scheduledTask = null;
    
    /** Requesting flag (To TSC) */
    private boolean _isRequestingToTsc = false;
    
    /** Requesting flag (To CAN BT) */
    private boolean _isRequestingToCanBt = false;
    
    /*****************************************************************************/
    /**
     * The Private Static Initializer.
     * 
     */
    /*****************************************************************************/
    static
    {
        /* Set invoker class to Permission Class list.*/
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.core.CoreServiceManager");
    }
    
    /*****************************************************************************/
    /**
     * The Class Constructor.
     * 
     * @param coreServiceAccessor Core Service Accessor (Not Null)
     */
    /*****************************************************************************/
    public LatestDataManager(ICoreServiceAccessor coreServiceAccessor)
    {
        // Creates the HTTPS client, location manager, single-thread scheduler, handler and timeout
        // task first and checks the caller last; the accessor must not be null because its user
        // id, password and context are read straight away.
        Log.d("EVPHV_LIB", CLASS_NAME + ":" + CLASS_NAME + " ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Core Service Accessor:" + coreServiceAccessor);
        
        /* Set Core Service Accessor */
        this._coreServiceAccessor = coreServiceAccessor;
        
        /* Create Https Client Manager */
        this._httpsClientManager = new HttpsClientManager(coreServiceAccessor.getUserId(),
                                                          coreServiceAccessor.getUserPassword(),
                                                          coreServiceAccessor.getContext(),
                                                          this);
        
        /* Create Location Get Manager */
        this._locationManager = new LocationGetManager(coreServiceAccessor.getContext());
        
        /* Create Scheduled Executor */
        this._scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        
        /* Create Handler */
        this._handler = new Handler()
        {
            // Built with the no-argument Handler constructor, so it is bound to the Looper of the
            // thread that runs this constructor and the listener is always called on that thread,
            // while the callbacks, the timeout task and the parse thread only post messages to it.
            @Override
            public void handleMessage(Message message)
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage ---------->>>");
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + message);
                
                try
                {
                    // MESSAGE_UPDATE (0) carries a LatestDataRecord in obj and MESSAGE_ERROR (9)
                    // carries an EvphvException; a message with any other what value is ignored
                    // apart from the logging.
                    switch (message.what)
                    {
                      /****************************************************************************/
                      case MESSAGE_UPDATE:
                        /* Cancel Update */
                        cancelUpdate();
                        
                        /* Get parameter */
                        LatestDataRecord latestDataRecord = (LatestDataRecord)message.obj;
                        
                        // cancelUpdate has already cleared both requesting flags and the timeout,
                        // so a late reply or timeout arriving after this point is dropped by the
                        // flag checks; with no listener set, the record is discarded silently.
                        if (_callbackListener != null)
                        {
                            /* Notify data updated */
                            _callbackListener.onUpdate(latestDataRecord, LatestDataManager.this);
                            
                            // These logs run only after the listener returns, so a listener that
                            // throws skips them and lands in the catch below.
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdate");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + latestDataRecord);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + LatestDataManager.this);
                        }
                        break;
                        
                      /****************************************************************************/
                      case MESSAGE_ERROR:
                        /* Cancel Update */
                        cancelUpdate();
                        
                        /* Get parameter */
                        EvphvException evphvException = (EvphvException)message.obj;
                        
                        // Same teardown as the update path: cancelUpdate has run first, so the
                        // flags, the timeout, the HTTPS request and the active managers are
                        // cleared before the listener hears about the error.
                        if (_callbackListener != null)
                        {
                            /* Notify update error */
                            _callbackListener.onUpdateError(evphvException.getResultCode(),
                                                            evphvException.getMessage(),
                                                            evphvException.getMessageEx(),
                                                            LatestDataManager.this);
                            
                            Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateError");
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + evphvException.getResultCode());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + evphvException.getMessage());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + evphvException.getMessageEx());
                            Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + LatestDataManager.this);
                        }
                        break;
                    }
                }
                catch (Exception exception)
                {
                    // Catches a ClassCastException from a mismatched obj as well as anything the
                    // listener throws, so the exception does not escape into the Looper thread.
                    Log.e("EVPHV_LIB", CLASS_NAME, exception);
                }
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage <<<----------");
            }
        };
        
        /* Create Scheduled Task */
        this._scheduledTask = new Runnable()
        {
            // Fires 3000 ms after requestToCanBt on the scheduler thread when no Vehicle Info 1
            // response has claimed the request and nothing cancelled the future.
            @Override
            public void run()
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":Scheduled Task ---------->>>");
                
                try
                {
                    /* Claim the pending CAN BT request */
                    if (claimCanBtRequest() == false)
                    {
                        // The response already claimed the request, or cancelUpdate or a failed
                        // send cleared the flag, so the timeout does nothing.
                        return;
                    }
                    
                    // Releases the registration made by the request method, then reports
                    // TCM_COMM_ERROR through the handler, which also runs cancelUpdate.
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Unregister (Core Service Accessor) ----->>>");
                    
                    /* Active Manager Unregister */
                    _coreServiceAccessor.unregisterActiveManager(LatestDataManager.this);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Unregister (Core Service Accessor) <<<-----");
                    
                    /* Send Error Message */
                    _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.TCM_COMM_ERROR)));
                }
                catch (Exception exception)
                {
                    // If unregistering throws, the error message above is never posted, so in that
                    // case the listener hears nothing about the timeout.
                    Log.e("EVPHV_LIB", CLASS_NAME, exception);
                }
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":Scheduled Task <<<----------");
            }
        };
        
        // Frame 0 of a fresh stack trace is this constructor, so frame 1 is the method that
        // invoked it.
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Invoker Class Name:"
                + new Throwable().getStackTrace()[1].getClassName());
        
        /* Confirm the invoker class has the permission. */
        for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++)
        {
            // The caller class must equal a list entry exactly; the static initializer adds one
            // entry, so only CoreServiceManager passes, and any other caller gets a
            // RuntimeException after the helpers above are already built.
            if (new Throwable().getStackTrace()[1].getClassName().equals(PERMISSION_CLASS_NAME.get(i)))
            {
                /* Found */
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + CLASS_NAME + " <<<----------");
                // Returning here is the success path; falling out of the loop means no listed
                // class matched.
                return;
            }
        }
        
        /* Not Found */
        throw new RuntimeException();
    }
    
    /*****************************************************************************/
    /**
     * Claims the pending CAN BT request, so that only one of the response and the timeout
     * handles it.
     * 
     * @return true when a request was pending and is now claimed.
     */
    /*****************************************************************************/
    private synchronized boolean claimCanBtRequest()
    {
        // Test and clear run under this object's lock, so when the response callback and the
        // timeout task race for the same request, only one of them gets true.
        if (_isRequestingToCanBt == false)
        {
            return false;
        }
        // Once cleared, later CAN BT callbacks and onErrorFromCoreServiceManager also ignore this
        // request.
        _isRequestingToCanBt = false;
        return true;
    }
    
    /*****************************************************************************/
    /**
     * Request to CAN BT.
     * 
     * @return the result code.
     */
    /*****************************************************************************/
    private ResultCode requestToCanBt()
    {
        // Sets the flag and arms the timeout before sending the command, so a response arriving
        // before the send returns still finds the flag set; on any failure the finally block
        // undoes both.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToCanBt ---------->>>");
        
        ResultCode resultCode = ResultCode.OK;
        
        try
        {
            /* Set requesting flag to CAN-BT */
            _isRequestingToCanBt = true;
            
            // The returned future replaces any earlier one and is cancelled by the response
            // callback, by cancelUpdate, or by the finally block below.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled ----->>>");
            
            /* Schedule task (CAN BT response timeout) */
            _scheduledFuture =
                _scheduledExecutor.schedule(_scheduledTask, 3000L, TimeUnit.MILLISECONDS);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled <<<-----");
            // The byte 49 is the Vehicle Info 1 request command named above; its response comes
            // back through onCallbackFromCoreServiceManager, which only acts on command class 33.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info 1 Request (Remote Service) ----->>>");
            
            /* Request to CAN BT (Vehicle Info 1 request command) */
            int result = _coreServiceAccessor.getRemoteService()
                                             .requestToCanBt((byte)49, null);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info 1 Request (Remote Service) <<<-----:"
                    + ResultCode.getValueOf(result));
            
            // Converts the remote service's int result; any value other than OK is thrown and
            // caught below so that the finally block sees a failure code.
            resultCode = ResultCode.getValueOf(result);
            
            if (resultCode != ResultCode.OK)
            {
                throw new EvphvException(resultCode);
            }
        }
        catch (EvphvException evphvException)
        {
            // The thrown code is kept as the return value.
            resultCode = evphvException.getResultCode();
        }
        catch (RemoteException remoteException)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, remoteException);
            
            // A binder failure is reported as REMOTE_INVOCATION rather than NG, as in the public
            // request methods.
            resultCode = ResultCode.REMOTE_INVOCATION;
        }
        catch (Exception exception)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            // Any other exception, for example from scheduling on the executor, becomes NG.
            resultCode = ResultCode.NG;
        }
        finally
        {
            // On any failure the request is withdrawn: the flag is cleared and the timeout
            // cancelled, so the caller only has to unregister, and no timeout error follows a
            // request the caller already saw fail.
            if (resultCode != ResultCode.OK)
            {
                /* Reset requesting flag to CAN-BT */
                _isRequestingToCanBt = false;
                
                if (_scheduledFuture != null)
                {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
                    
                    /* Cancel task */
                    _scheduledFuture.cancel(true);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
                }
            }
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToCanBt <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + resultCode);
        
        // OK means only that the command was accepted; the data or the timeout error arrives later
        // through the handler.
        return resultCode;
    }
    
    /*****************************************************************************/
    /**
     * Request to TSC.
     * 
     * @return the result code.
     */
    /*****************************************************************************/
    private ResultCode requestToTsc()
    {
        // Builds the Latest Data request XML from the user id, SAML assertion and VIN held by the
        // accessor, then starts the HTTPS download, whose reply comes back through
        // onCallbackFromHttpsClientManager.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTsc ---------->>>");
        
        ResultCode resultCode = ResultCode.OK;
        
        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
            
            /* Get User Id */
            String userId = _coreServiceAccessor.getUserId();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:" + userId);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
            
            /* Get SAML Assertion */
            String samlAssertion = _coreServiceAccessor.getSamlAssertion();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) ----->>>");
            
            /* Get VIN */
            String vin = _coreServiceAccessor.getVehicleInfo().getVin();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) <<<-----:" + vin);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Generate (XML Generator) ----->>>");
            
            /* Generate Latest Data XML */
            XmlGenerator xmlGenerator = new XmlGenerator();
            // An exception while reading the accessor values or generating the XML is thrown
            // before the flag is set, and it is reported as NG.
            String xmlLatestData = xmlGenerator.generateLatestData(userId, samlAssertion, vin);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Generate (XML Generator) <<<-----");
            
            /* Set requesting flag to TSC */
            _isRequestingToTsc = true;
            
            // The flag is set before dataDownload so that a reply delivered while or after the
            // download starts is accepted; it is cleared again when dataDownload does not return
            // OK.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Data Download (Https Client Manager) ----->>>");
            
            /* Request to TSC */
            resultCode = _httpsClientManager.dataDownload(xmlLatestData, true);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Data Download (Https Client Manager) <<<-----:" + resultCode);
            
            if (resultCode != ResultCode.OK)
            {
                /* Reset requesting flag to TSC */
                _isRequestingToTsc = false;
            }
        }
        catch (Exception exception)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            // Any exception becomes NG, and the calling request method then unregisters this
            // manager.
            resultCode = ResultCode.NG;
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTsc <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + resultCode);
        
        // As on the CAN BT path, OK means the download was started, not that data arrived.
        return resultCode;
    }
    
    /*****************************************************************************/
    /**
     * Cancel the update.
     * 
     */
    /*****************************************************************************/
    public void cancelUpdate()
    {
        // Tears down whatever request is running and can be called with none running; it calls
        // clearActiveManagers on the accessor rather than unregistering only this manager.
        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate ---------->>>");
        
        /* Reset requesting flag */
        _isRequestingToTsc = false;
        // Clearing both flags makes every reply, timeout and error callback that arrives later
        // return early.
        _isRequestingToCanBt = false;
        
        // The future stays referenced after cancel; cancelling a finished or already cancelled
        // future has no effect, and cancel(true) interrupts the timeout task if it is already
        // running.
        if (_scheduledFuture != null)
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
            
            /* Cancel task */
            _scheduledFuture.cancel(true);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
        }
        
        // Called on the CAN BT path too, where no HTTPS request was started.
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) ----->>>");
        
        /* Cancel HTTPS request */
        _httpsClientManager.cancelRequest();
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) <<<-----");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) ----->>>");
        
        /* Clear all active managers */
        _coreServiceAccessor.clearActiveManagers();
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) <<<-----");
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Core Service Manager) Notifies the specified result information.
     * 
     * @param commandClass the command class.
     * @param resultInfo the result information.
     */
    /*****************************************************************************/
    @Override
    public void onCallbackFromCoreServiceManager(byte commandClass, byte[] resultInfo)
    {
        // Receives CAN BT results from the core service; only a command class 33 result arriving
        // while a CAN BT request is pending is used, and anything else returns early without the
        // exit log.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromCoreServiceManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Class:" + commandClass);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Serial Data  :" + resultInfo);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToCanBt);
        
        /* Check requesting flag */
        if (_isRequestingToCanBt == false)
        {
            // No CAN BT request is pending: it was claimed by the timeout, cleared by
            // cancelUpdate, or the last request went to the TSC.
            return;
        }
        
        switch (commandClass)
        {
          /****************************************************************************/
          /* Vehicle Info 1 response */
          case 33:
            /* Claim the pending CAN BT request */
            if (claimCanBtRequest() == false)
            {
                // The flag check above is not atomic with this claim, so the timeout may have
                // claimed the request in between; the claim decides which side reports.
                return;
            }
            
            // Stops the timeout from firing; if the cancel comes too late, the timeout task's own
            // claim fails and it returns without effect.
            if (_scheduledFuture != null)
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
                
                /* Cancel task */
                _scheduledFuture.cancel(true);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
            }
            
            // Parsing runs on a new thread so this callback returns at once; the record or error
            // goes back to the handler's thread as a message.
            try
            {
                /* Create task */
                Runnable task = new Runnable()
                {
                    // Holds the byte array handed over through setParameter, which stores the
                    // reference and returns the same Runnable so it can be passed straight to new
                    // Thread.
                    private byte[] _serialData = null;
                    
                    public Runnable setParameter(byte[] serialData)
                    {
                        this._serialData = serialData;
                        return (this);
                    }
                    
                    @Override
                    public void run()
                    {
                        // Parses the serial data with the second argument true and posts the
                        // resulting record as an update.
                        Log.d("EVPHV_LIB", CLASS_NAME + ":run(task) ---------->>>");
                        
                        try
                        {
                            // The claim has already cleared the flag, so this log shows false.
                            Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToCanBt);
                            Log.d("EVPHV_LIB", CLASS_NAME + ":--Vehicle Info Data Parse (Vehicle Info Parser) ----->>>");
                            
                            /* Parse Vehicle Info 1 Data */
                            LatestDataRecord latestDataRecord = new VehicleInfoParser().parseVehicleInfoData1(_serialData, true);
                            
                            Log.d("EVPHV_LIB", CLASS_NAME
                                    + ":--Vehicle Info Data Parse (Vehicle Info Parser) <<<-----:" + latestDataRecord);
                            
                            /* Send parameter */
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE, latestDataRecord));
                        }
                        catch (Exception exception)
                        {
                            // An EvphvException from the parser keeps its own result code; any
                            // other exception is reported as NG.
                            Log.e("EVPHV_LIB", CLASS_NAME, exception);
                            
                            /* Send Error Message */
                            EvphvException evphvException = null;
                            
                            if (exception instanceof EvphvException)
                            {
                                evphvException = (EvphvException)exception;
                            }
                            else
                            {
                                evphvException = new EvphvException(ResultCode.NG);
                            }
                            
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, evphvException));
                        }
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":run(task) <<<----------");
                    }
                }.setParameter(resultInfo);
                
                /* Start */
                new Thread(task).start();
            }
            catch (Exception exception)
            {
                // Reached when creating or starting the thread fails; the request is already
                // claimed and the timeout cancelled, so only this error reaches the listener.
                Log.e("EVPHV_LIB", CLASS_NAME, exception);
                
                /* Send Error Message */
                _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
            }
            break;
            
          /****************************************************************************/
          default:
            // Other command classes are ignored and leave the pending request and its timeout
            // untouched.
            return;
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromCoreServiceManager <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Https Client Manager) Notifies the specified information.
     * 
     * @param requestName the request name.
     * @param result the result information.
     */
    /*****************************************************************************/
    @Override
    public void onCallbackFromHttpsClientManager(String requestName, String result)
    {
        // Handles the HTTPS reply body: it is used only for a pending TSC request and the
        // _DATA_DOWNLOAD_ request name, and the error element is checked before the data is
        // parsed.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--RequestName:" + requestName);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Response   :" + result);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);
        
        /* Check requesting flag */
        if (_isRequestingToTsc == false)
        {
            // Drops replies after cancelUpdate, after a failed download start, or when no TSC
            // request was started.
            return;
        }
        
        // requestName must not be null here; replies for any other request name are ignored and
        // leave the TSC flag set.
        if (requestName.equals("_DATA_DOWNLOAD_") == false)
        {
            return;
        }
        
        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>");
            
            /* Get parsed error element */
            XmlParser xmlParser = new XmlParser();
            // The same XmlParser instance reads the error element and then the data from the same
            // result string.
            XmlParser.ErrorElement errorElement = xmlParser.getErrorElement(result);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>:" + errorElement);
            
            String errorCode = errorElement.getErrorCode();
            String errorStatement = errorElement.getErrorStatement();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Code     :" + errorCode);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Statement:" + errorStatement);
            
            // Any error code other than the empty string is reported as TSC_RESULT_ERROR with the
            // code and statement as the exception's message and extended message; a null code
            // throws NullPointerException and ends as NG.
            if (errorCode.equals("") == false)
            {
                throw new EvphvException(ResultCode.TSC_RESULT_ERROR, errorCode, errorStatement);
            }
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Parse (XML Parser) ----->>>");
            
            /* Get parsed latest data */
            LatestDataRecord latestDataRecord = xmlParser.parseLatestData(result);
            
            // The record is handed to the handler, which cancels the request state and then calls
            // onUpdate.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Parse (XML Parser) <<<-----:" + latestDataRecord);
            
            /* Send parameter */
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE, latestDataRecord));
        }
        catch (EvphvException evphvException)
        {
            // Rebuilds the exception from its result code, message and extended message, the three
            // values the handler passes to the listener.
            EvphvException evphvException2 =
                new EvphvException(evphvException.getResultCode(), evphvException.getMessage(), evphvException.getMessageEx());
            
            /* Send Error Message */
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, evphvException2));
        }
        catch (Exception exception)
        {
            // Covers XML parse failures and other runtime errors, reported as NG.
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            /* Send Error Message */
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManager <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Core Service Manager) CAN BT has been activated.
     * 
     * @param canBtId the CAN BT ID.
     */
    /*****************************************************************************/
    @Override
    public void onCanBtActivatedFromCoreServiceManager(String canBtId)
    {
        // Activation is only logged; it neither starts nor affects a request.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtActivatedFromCoreServiceManager ----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Core Service Manager) CAN BT has been disconnected.
     * 
     */
    /*****************************************************************************/
    @Override
    public void onCanBtDisconnectedFromCoreServiceManager()
    {
        // A disconnect is only logged; a pending CAN BT request then ends through its timeout, an
        // error callback or cancelUpdate.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtDisconnectedFromCoreServiceManager ----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Core Service Manager) Notifies that the specified error occurred.
     * 
     * @param resultCode the result code.
     * @param optionInfo the option information.
     */
    /*****************************************************************************/
    @Override
    public void onErrorFromCoreServiceManager(ResultCode resultCode, String optionInfo)
    {
        // Reports a core-service error only while a CAN BT request is pending; the handler's
        // cancelUpdate then clears the flag and cancels the timeout.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromCoreServiceManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Result :" + resultCode);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + optionInfo);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToCanBt);
        
        /* Check requesting flag */
        if (_isRequestingToCanBt == false)
        {
            return;
        }
        
        /* Send Error Message */
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(resultCode, optionInfo)));
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromCoreServiceManager <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Https Client Manager) Notifies that the specified error occurred.
     * 
     * @param resultCode the result code.
     * @param requestName the message.
     */
    /*****************************************************************************/
    @Override
    public void onErrorFromHttpsClientManager(ResultCode resultCode, String requestName)
    {
        // Reports an HTTPS error only while a TSC request is pending; the second argument is
        // logged as the message and becomes the exception's message.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Result :" + resultCode);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + requestName);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);
        
        /* Check requesting flag */
        if (_isRequestingToTsc == false)
        {
            return;
        }
        
        /* Send Error Message */
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(resultCode, requestName)));
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManager <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * (Callback from Https Client Manager) Notifies that the SAML Assertion has been updated.
     * 
     * @param samlAssertion the new SAML assertion.
     */
    /*****************************************************************************/
    @Override
    public void onSamlAssertionUpdatedFromHttpsClientManager(String samlAssertion)
    {
        // Handles a renewed SAML assertion only while a TSC request is pending: the remote service
        // stores it first, and only when that returns OK is the accessor's copy replaced, which
        // requestToTsc reads on the next request.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--New SAML Assertion");
        
        /* Check requesting flag */
        if (_isRequestingToTsc == false)
        {
            return;
        }
        
        try
        {
            String userId = _coreServiceAccessor.getUserId();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) ----->>>");
            
            /* Store new SAML assertion */
            int resultCode = _coreServiceAccessor.getRemoteService().setSamlAssertion(userId, samlAssertion);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) <<<-----:"
                    + ResultCode.getValueOf(resultCode));
            
            // A non-OK store result is thrown and reported like other failures, and the accessor
            // keeps the old assertion.
            ResultCode _resultCode = ResultCode.getValueOf(resultCode);
            
            if (_resultCode != ResultCode.OK)
            {
                throw new EvphvException(_resultCode);
            }
            
            /* Set Core Service Accessor */
            _coreServiceAccessor.setSamlAssertion(samlAssertion);
        }
        catch (EvphvException evphvException)
        {
            // Reported as an update error, which through cancelUpdate also ends the pending TSC
            // request.
            EvphvException evphvException2 =
                new EvphvException(evphvException.getResultCode(), evphvException.getMessage(), evphvException.getMessageEx());
            
            /* Send Error Message */
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, evphvException2));
        }
        catch (Exception exception)
        {
            // Any other failure, for example a RemoteException from the store call, is reported as
            // NG.
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            /* Send Error Message */
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.NG)));
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManager <<<----------");
    }
    
    /*****************************************************************************/
    /**
     * Request the update of Latest Data via CAN BT.
     * 
     * @param callbackListener the callback listener.
     * @return the result code.
     */
    /*****************************************************************************/
    public ResultCode reqestUpdateBT(ILatestDataListener callbackListener)
    {
        // Stores the listener before any check, so even a refused call replaces the previous
        // listener. Returns OK only when the Vehicle Info 1 command was sent; the data or error
        // arrives later through the handler.
        Log.d("EVPHV_LIB", CLASS_NAME + ":reqestUpdateBT ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + callbackListener);
        
        /* Set Callback Listener */
        _callbackListener = callbackListener;
        
        ResultCode resultCode = ResultCode.OK;
        
        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            
            /* Check other managers has been active */
            boolean hasActiveManagers = _coreServiceAccessor.hasActiveManager();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManagers);
            
            // Any registered manager blocks the request, so a second request is refused with
            // MULTIPLE_LAUNCH while one is registered, and nothing is registered by this call.
            if (hasActiveManagers == true)
            {
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }
            
            // All three remote values are read before either check, so a RemoteException from any
            // of them ends the call as REMOTE_INVOCATION.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Is [CAN-BT] Connected (Remote Service) ----->>>");
            
            /* Check CAN BT has been connected */
            boolean isConnectedWithCanBt = _coreServiceAccessor.getRemoteService().isConnectedWithCanBt();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Is [CAN-BT] Connected (Remote Service) <<<-----:" + isConnectedWithCanBt);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Connected [CAN-BT] Id (Remote Service) ----->>>");
            
            /* Get Connected CAN BT Id */
            String connectedCanBtId = _coreServiceAccessor.getRemoteService().getConnectedCanBtId();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Connected [CAN-BT] Id (Remote Service) <<<-----:" + connectedCanBtId);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] Id (Remote Service) ----->>>");
            
            /* Get Selected CAN BT Id */
            String selectedCanBtId = _coreServiceAccessor.getRemoteService().getSelectedCanBtId();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] Id (Remote Service) <<<-----:" + selectedCanBtId);
            
            // Checked in this order, so a missing connection gives CAN_BT_NO_CONNECTION even when
            // the ids also differ.
            if (isConnectedWithCanBt == false)
            {
                throw new EvphvException(ResultCode.CAN_BT_NO_CONNECTION);
            }
            
            // With a connection present, a null connected id throws NullPointerException here and
            // the call ends as NG.
            if (connectedCanBtId.equals(selectedCanBtId) == false)
            {
                throw new EvphvException(ResultCode.CAN_BT_MISMATCH);
            }
            
            // Registered before the command is sent, so a request call arriving meanwhile sees an
            // active manager and is refused.
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            
            /* Active Manager Register */
            _coreServiceAccessor.registerActiveManager(this);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");
            
            /* Request Vehicle Info 1 via CAN BT */
            resultCode = requestToCanBt();
            
            // requestToCanBt has already cleared its flag and cancelled its timeout on failure;
            // unregistering here releases the active slot.
            if (resultCode != ResultCode.OK)
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                
                /* Active Manager UnRegister */
                _coreServiceAccessor.unregisterActiveManager(this);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch (EvphvException evphvException)
        {
            // Check failures return their own result code; nothing was registered for them.
            resultCode = evphvException.getResultCode();
        }
        catch (RemoteException remoteException)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, remoteException);
            
            // Only the remote calls above throw RemoteException here, since requestToCanBt catches
            // its own.
            resultCode = ResultCode.REMOTE_INVOCATION;
        }
        catch (Exception exception)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            resultCode = ResultCode.NG;
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":reqestUpdateBT <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + resultCode);
        
        return resultCode;
    }
    
    /*****************************************************************************/
    /**
     * Request the update of Latest Data via HTTP.
     * 
     * @param callbackListener the callback listener.
     * @return the result code.
     */
    /*****************************************************************************/
    public ResultCode reqestUpdateHTTP(ILatestDataListener callbackListener)
    {
        // Same flow as reqestUpdateBT without the CAN BT checks: refuse when a manager is active,
        // register, start the TSC download, and unregister when it did not start.
        Log.d("EVPHV_LIB", CLASS_NAME + ":reqestUpdateHTTP ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + callbackListener);
        
        /* Set Callback Listener */
        _callbackListener = callbackListener;
        
        ResultCode resultCode = ResultCode.OK;
        
        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            
            /* Check other managers has been active */
            boolean hasActiveManagers = _coreServiceAccessor.hasActiveManager();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManagers);
            
            // Any registered manager blocks the request with MULTIPLE_LAUNCH, as on the CAN BT
            // path.
            if (hasActiveManagers == true)
            {
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
            
            /* Active Manager Register */
            _coreServiceAccessor.registerActiveManager(this);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");
            
            /* Request Latest Data via TSC */
            resultCode = requestToTsc();
            
            // requestToTsc has already cleared its flag on failure; only the registration is left
            // to release.
            if (resultCode != ResultCode.OK)
            {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                
                /* Active Manager UnRegister */
                _coreServiceAccessor.unregisterActiveManager(this);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
            }
        }
        catch (EvphvException evphvException)
        {
            resultCode = evphvException.getResultCode();
        }
        catch (Exception exception)
        {
            // There is no RemoteException branch here, so any unexpected exception becomes NG.
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            resultCode = ResultCode.NG;
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":reqestUpdateHTTP <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + resultCode);
        
        return resultCode;
    }
    
    /*****************************************************************************/
    /**
     * Request the update of Latest Data. (CAN BT or HTTP)
     * 
     * @param callbackListener the callback listener.
     * @return the result code.
     */
    /*****************************************************************************/
    public ResultCode requestUpdate(ILatestDataListener callbackListener)
    {
        // Prefers CAN BT and falls back to the TSC only when the link is down or the connected id
        // differs from the selected one. Example: connected is true, connected id "A", selected id
        // "B", so InnerCanBtInvalidException is thrown and the HTTPS download starts instead.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestUpdate ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + callbackListener);
        
        /* Set Callback Listener */
        _callbackListener = callbackListener;
        
        ResultCode resultCode = ResultCode.OK;
        
        try
        {
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            
            /* Check other managers has been active */
            boolean hasActiveManagers = _coreServiceAccessor.hasActiveManager();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManagers);
            
            // The active-manager check runs once, before either path, and a refusal skips both.
            if (hasActiveManagers == true)
            {
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }
            
            /* Check CAN BT Connection */
            try
            {
                // All three remote values are read before the checks; a RemoteException here is
                // not caught by the inner block.
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Is [CAN-BT] Connected (Remote Service) ----->>>");
                
                /* Check CAN BT has been connected */
                boolean isConnectedWithCanBt = _coreServiceAccessor.getRemoteService().isConnectedWithCanBt();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Is [CAN-BT] Connected (Remote Service) <<<-----:"
                        + isConnectedWithCanBt);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Connected [CAN-BT] Id (Remote Service) ----->>>");
                
                /* Get Connected CAN BT Id */
                String connectedCanBtId = _coreServiceAccessor.getRemoteService().getConnectedCanBtId();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Connected [CAN-BT] Id (Remote Service) <<<-----:" + connectedCanBtId);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] Id (Remote Service) ----->>>");
                
                /* Get Selected CAN BT Id */
                String selectedCanBtId = _coreServiceAccessor.getRemoteService().getSelectedCanBtId();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Selected [CAN-BT] Id (Remote Service) <<<-----:" + selectedCanBtId);
                
                // Both invalid-link conditions throw the same exception, so the fallback does not
                // tell them apart, unlike reqestUpdateBT, which returns separate codes.
                if (isConnectedWithCanBt == false)
                {
                    throw new InnerCanBtInvalidException();
                }
                
                if (connectedCanBtId.equals(selectedCanBtId) == false)
                {
                    throw new InnerCanBtInvalidException();
                }
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
                
                /* Active Manager Register */
                _coreServiceAccessor.registerActiveManager(this);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");
                
                /* Request Vehicle Info 1 via CAN BT */
                resultCode = requestToCanBt();
                
                // When the link is valid but the command fails, the failure code is returned and
                // the TSC is not tried.
                if (resultCode != ResultCode.OK)
                {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                    
                    /* Active Manager UnRegister */
                    _coreServiceAccessor.unregisterActiveManager(this);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
                }
            }
            catch (InnerCanBtInvalidException innerCanBtInvalidException)
            {
                // The failed CAN BT checks registered nothing, so registration happens here before
                // the TSC request.
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
                
                /* Active Manager Register */
                _coreServiceAccessor.registerActiveManager(this);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");
                
                /* Request Latest Data via TSC */
                resultCode = requestToTsc();
                
                // A failed TSC start is unregistered the same way as in reqestUpdateHTTP.
                if (resultCode != ResultCode.OK)
                {
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                    
                    /* Active Manager UnRegister */
                    _coreServiceAccessor.unregisterActiveManager(this);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
                }
            }
        }
        catch (EvphvException evphvException)
        {
            resultCode = evphvException.getResultCode();
        }
        catch (RemoteException remoteException)
        {
            // A RemoteException from the CAN BT checks ends the whole call as REMOTE_INVOCATION
            // without trying the TSC.
            Log.e("EVPHV_LIB", CLASS_NAME, remoteException);
            
            resultCode = ResultCode.REMOTE_INVOCATION;
        }
        catch (Exception exception)
        {
            Log.e("EVPHV_LIB", CLASS_NAME, exception);
            
            resultCode = ResultCode.NG;
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestUpdate <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + resultCode);
        
        // As with the other request methods, OK only means a request was started.
        return resultCode;
    }
    
    /*****************************************************************************/
    /**
     * [Inner Class] Is to notify that the CAN BT is not connected or not the selected one.
     * 
     */
    /*****************************************************************************/
    private class InnerCanBtInvalidException extends Exception
    {
        /*****************************************************************************/
        /**
         * The Class Constructor.
         * 
         */
        /*****************************************************************************/
        public InnerCanBtInvalidException()
        {
        }
    }
}
