/*
 * Polls a CAN-BT unit for live vehicle data and passes selected fields of each reply to a listener
 * on the thread that built the manager. requestUpdate checks that no other manager is active and
 * that the connected unit is the selected one, registers this manager, and schedules a task that
 * sends command 0x32 every 500 ms on a single worker thread. The volatile _isRequestingToCanBt
 * flag is set when a request goes out and decides whether onCallbackFromCoreServiceManager accepts
 * a reply. Only a reply with class 0x22 is used: it is turned into a map keyed by the field names
 * read from dataFields.xml. Results, warnings and errors all reach the listener through _handler;
 * an error message also cancels polling through cancelUpdate.
 */
package com.melneren.evphv.lib.api;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.RealDataRecord;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ＜実時間データの取得＞
 */
public class RealDataManager extends BaseManager {
        
    /**
     * Prefix added to every log line written under the "EVPHV_LIB" tag.
     */
    private static final String CLASS_NAME = "RealDataManager";
    
    /** Handler:Update  */
    private static final int MESSAGE_UPDATE = 0;
    
    /** Handler:Warning */
    private static final int MESSAGE_WARNING = 1;
    
    /** Handler:Error   */
    private static final int MESSAGE_ERROR = 9;

    /** Class invoke permission list */
    private static List PERMISSION_CLASS_NAME = new ArrayList();
    static {
        // Only entry in the list the constructor checks its caller against; the match is an exact
        // comparison with the fully qualified class name.
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.core.CoreServiceManager");
    }
    
    /** Core Service Accessor */
    private ICoreServiceAccessor _coreServiceAccessor = null;

        /** This manager is requesting to CAN-BT ? */
        private volatile boolean _isRequestingToCanBt;
        
        /** Thread Handler. */
        Handler _handler;
        
        /** Real Data Update Callback Listener. */
        IRealDataListener _callbackListener = null;

        /** Scheduled Executor. */
        private ScheduledExecutorService _scheduledExecutor = null;
        /** Scheduled Future. */
        private ScheduledFuture _scheduledFuture = null;

        /** Open Data Fields. */
        private List _openDataFields = null;

        /** Scheduled Task. */
        private Runnable _scheduledTask;
    
    /**
     * Constructor.
     * 
     * @param coreServiceAccessor Core Service Accessor.
     */
    public RealDataManager(ICoreServiceAccessor coreServiceAccessor) {
        
        super();
        
        // Starts false so that core-service callbacks arriving before the first request are
        // ignored.
        _isRequestingToCanBt = false;
        
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has a Looper, and every listener callback below
        // runs on that thread.
        _handler = new Handler() {
            
            /**
             * [Override]
             * 
             * Handle thread message.
             * 
             * @param message Thread message.
             */
        @Override
        public void handleMessage(Message message) {

                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "handleMessage ---------->>>");

                Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + message);
                
                try {
                    
                    EvphvException evphvException;
                    
                    Map realData;
                    
                    // what selects the case and obj carries the payload: a Map for MESSAGE_UPDATE,
                    // an EvphvException for the two error kinds; any other value falls through the
                    // switch and does nothing.
                    switch (message.what) {
                    
                        case MESSAGE_UPDATE:
                            
                            // Real Data Update.
                            realData = (Map)message.obj;
                            
                            // With no listener set, the update is dropped and only the log lines
                            // are skipped.
                            if (_callbackListener != null) {
                                
                                // Callback (Listener)
                                _callbackListener.onUpdate(realData, RealDataManager.this);
                                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdate");
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + realData);
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + RealDataManager.this);
                            }
                            
                            break;
                        
                        // A warning is passed to the listener, but polling is not cancelled, so
                        // the next scheduled tick tries again.
                        case MESSAGE_WARNING:
                            
                              // Warning Create.
                            evphvException = (EvphvException)message.obj;
                            
                            if (_callbackListener != null) {
                                
                                // Callback (Listener)
                                _callbackListener.onUpdateError(evphvException.getResultCode(),
                                                                evphvException.getMessage(),
                                                                RealDataManager.this);

                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateError");
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + evphvException.getResultCode());
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + evphvException.getMessage());
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + RealDataManager.this);
                            }
                            
                            break;
                        
                        // cancelUpdate runs before the listener is told, so polling has already
                        // stopped and the flag is cleared by the time onUpdateError runs.
                        case MESSAGE_ERROR:
                            
                              // Error Create.
                              
                              // Cancel Update.
                              cancelUpdate();
                              
                            evphvException = (EvphvException)message.obj;
                            
                            if (_callbackListener != null) {

                                // Callback (Listener)
                                 _callbackListener.onUpdateError(evphvException.getResultCode(),
                                                                 evphvException.getMessage(),
                                                                 RealDataManager.this);

                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "Listener.onUpdateError");
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + evphvException.getResultCode());
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + evphvException.getMessage());
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + ">>>Param:" + RealDataManager.this);
                            }
                            
                            break;
                    }
                }
                catch (Exception e) {
                    // Exceptions thrown by the listener or by a bad cast are logged and swallowed
                    // so that handleMessage always returns normally.
                    Log.e("EVPHV_LIB", CLASS_NAME, e);
                }
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "handleMessage <<<----------");
            }
        };
        
        // Runs on the executor thread on every tick; it only sends the request, and a successful
        // reply arrives later through onCallbackFromCoreServiceManager.
        _scheduledTask = new Runnable() {
            
            @Override
            public void run() {

                // Request to CAN-BT.
                ResultCode resultCode = requestToCanBt();
                
                Message message;
                
                // NG and REMOTE_INVOCATION become MESSAGE_ERROR, which stops polling;
                // CAN_BT_NO_CONNECTION and CAN_BT_MISMATCH become MESSAGE_WARNING, which keeps
                // polling; OK and any other code post nothing.
                if (resultCode == ResultCode.NG || resultCode == ResultCode.REMOTE_INVOCATION) {
                    
                    message = _handler.obtainMessage(MESSAGE_ERROR, new EvphvException(resultCode));
                    
                    _handler.sendMessage(message);
                }
                else if (resultCode == ResultCode.CAN_BT_NO_CONNECTION || resultCode == ResultCode.CAN_BT_MISMATCH) {
                    
                    message = _handler.obtainMessage(MESSAGE_WARNING, new EvphvException(resultCode));
                    
                    _handler.sendMessage(message);
                }
                else {
                    
                    // Nothing.
                    return;
                }
            }
        };
        
        // The handler and task above are built first, so they exist before the accessor is stored
        // and before the permission check can throw.
        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "RealDataManager ---------->>>");

        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Core Service Accessor:" + coreServiceAccessor);

        // Set Core Service Accessor.
        _coreServiceAccessor = coreServiceAccessor;
        
        // Create Scheduled Thread.
        _scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        
        // Create Open Data Field.
        createOpenDataFields();
        
        // Get the stack trace.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        
        // Frame 0 is this constructor, where the Throwable was created, so frame 1 is the class
        // that called new RealDataManager.
        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Invoker Class Name:" + stackTraceElements[1].getClassName());
        
        // Permission Check.
        boolean isPermitted = false;
        
        // The caller is permitted only if its class name equals one entry in
        // PERMISSION_CLASS_NAME; with the current list, only CoreServiceManager passes.
        for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
            
            if (stackTraceElements[1].getClassName().equals(PERMISSION_CLASS_NAME.get(i))) {
                
                //  Permitted.
                isPermitted = true;
                
                break;
            }
        }
        
        // Not Permitted.
        if (isPermitted == false) {
            
            // The executor and the field list were already created above, so the executor is shut
            // down here before the constructor fails and no object is returned.
            _scheduledExecutor.shutdown();
            
            throw new RuntimeException();
        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "RealDataManager <<<----------");
    }
    
    /**
     * Create Open Data Field.
     */
    private void createOpenDataFields() {
        // Kept outside the try so the finally block can close the stream whatever step fails.
        InputStream is = null;

        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "createOpenDataFields ---------->>>");
        
        try {
            
            // A new list is assigned before anything that can throw, so after a failed read the
            // list is never null: it is empty or holds the fields read before the error.
            _openDataFields = new ArrayList();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--AssetManager ----->>>");

            // The accessor must already be stored, because its Context supplies the AssetManager.
            AssetManager assetManager = _coreServiceAccessor.getContext().getAssets();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--AssetManager <<<-----:" + assetManager);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Data Fields File Open ----->>>");
            
            // Open BT-CAN Data Fields file.
            is = assetManager.open("dataFields.xml");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Data Fields File Open <<<-----:" + is);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Data Fields List Create ----->>>");
            
            // Create XmlPull parser (get parser from factory).
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // The loop below adds the text of each Field start tag in document order; for example,
            // <Field>A</Field><Field>B</Field> gives [A, B], and duplicate names are added twice.
            XmlPullParser xpp = factory.newPullParser();
            
            // Specify input source.
            xpp.setInput(is, "UTF-8");
            
            // Initialize event type.
            int eventType = xpp.getEventType();
            
            // Loop until document end tag appears.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Event type is start tag?
                if (eventType == XmlPullParser.START_TAG)
                {
                    // Get tag name.
                    String name = xpp.getName();
                    
                    // Is tag that you want to get ?
                    if (name.equals("Field"))
                    {
                        // Add open data field.
                        _openDataFields.add(xpp.nextText());
                    }
                }
                
                // Re set event type. 
                eventType = xpp.next();
            }
            
            // A missing file, a parse error or a null accessor is caught below and only logged,
            // which leaves the manager with fewer fields or none.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Data Fields Size:" + _openDataFields.size());
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Data Fields List Create <<<-----");
        }
        catch (Exception e) {
            Log.e("EVPHV_LIB", CLASS_NAME, e);
        }
        finally {
            // The stream is closed whether parsing succeeded or not; a failure to close is also
            // only logged.
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                    Log.e("EVPHV_LIB", CLASS_NAME, e);
                }
            }
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "createOpenDataFields <<<----------");
    }
        
        /**
         * Request to CAN-BT.
         * 
         * @return Result Code.
         */
        final ResultCode requestToCanBt() {
            
            // Called from the scheduled task on the executor thread; the result code it returns
            // decides which handler message the task posts.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "requestToCanBt ---------->>>");
            
            // Return value.
            ResultCode resultCode = ResultCode.OK;
            
            // The flag is set before the remote call so that a reply arriving while the call is
            // still in progress is not dropped.
            try {
                            
                  // Requesting to CAN-BT.
                  _isRequestingToCanBt = true;
                  
                  Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info 2 Request (Remote Service) ----->>>");
                  
                  // Request to CAN-BT (Vehicle Info 2).
                  int nativeResultCode = _coreServiceAccessor.getRemoteService().requestToCanBt((byte)0x32, null);
                  
                  // The native int from the remote service is mapped to a ResultCode with
                  // getValueOf, once for the log and once for the return value.
                  Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Vehicle Info 2 Request (Remote Service) <<<-----:" + ResultCode.getValueOf(nativeResultCode));
                  
                  // Result code from CAN-BT.
                resultCode = ResultCode.getValueOf(nativeResultCode);
                
                // On OK the flag stays true until the 0x22 reply or an error callback clears it;
                // any other code clears it at once.
                if (resultCode != ResultCode.OK) {
                    
                    // Requesting from CAN-BT completed.
                    _isRequestingToCanBt = false;
                }
            }
            catch (RemoteException re) {
                // A failed binder call is reported as REMOTE_INVOCATION and any other exception as
                // NG; the task turns both into MESSAGE_ERROR.
                Log.e("EVPHV_LIB", CLASS_NAME, re);
                resultCode = ResultCode.REMOTE_INVOCATION;
            }
            catch (Exception e) {
                Log.e("EVPHV_LIB", CLASS_NAME, e);
                resultCode = ResultCode.NG;
            }
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "requestToCanBt <<<----------");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
            
            // Return result code.
            return resultCode;
        }
        
        /* ======================================== *
         * Interface Method. (public)               *
         * ======================================== */
        
        /**
         * Request Real Data Update.
         * 
         * @param listener Real Data Update Callback Listener.
         * @return Result Code.
         */
        public ResultCode requestUpdate(IRealDataListener listener) {
            
            // Checks are made in a fixed order: active manager first, then connection, then unit
            // ID; the first one that fails decides the result code.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "requestUpdate ---------->>>");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Callback Listener:" + listener);
            
            // The listener is stored before any check, so it is kept even when this call returns
            // an error code.
            _callbackListener = listener;
            
            ResultCode resultCode = ResultCode.OK;
            
            // Each failed check throws EvphvException, which the outer catch turns into its own
            // result code instead of an exception.
            try {
                  // Check active manager.
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) ----->>>");
                
                // If any manager is already registered as active, the result is MULTIPLE_LAUNCH
                // and nothing is scheduled.
                boolean hasActiveManager = _coreServiceAccessor.hasActiveManager();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);

                if (hasActiveManager == true) {
                    
                    // Multiple Launch Error.
                    throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
                }
                
                // Check connected.
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is [CAN-BT] Connected (Remote Service) ----->>>");
                
                // The connected and selected IDs are both fetched before the connected state is
                // checked.
                boolean isConnected = _coreServiceAccessor.getRemoteService().isConnectedWithCanBt();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is [CAN-BT] Connected (Remote Service) <<<-----:" + isConnected);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Connected [CAN-BT] Id (Remote Service) ----->>>");
                
                String connectedCanBtId = _coreServiceAccessor.getRemoteService().getConnectedCanBtId();
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Connected [CAN-BT] Id (Remote Service) <<<-----:" + connectedCanBtId);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Selected [CAN-BT] Id (Remote Service) ----->>>");
                
                String selectedCanBtId = _coreServiceAccessor.getRemoteService().getSelectedCanBtId();

                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Selected [CAN-BT] Id (Remote Service) <<<-----:" + selectedCanBtId);
                
                // A null connected ID with a live connection throws NullPointerException from
                // equals, which the last catch reports as NG.
                if (isConnected == false) {
                    
                      // CAN-BT not connected.
                      throw new EvphvException(ResultCode.CAN_BT_NO_CONNECTION);
                }
                else if (connectedCanBtId.equals(selectedCanBtId) == false) {
                    
                      // CAN-BT mismatch.
                      throw new EvphvException(ResultCode.CAN_BT_MISMATCH);
                }
                
                // The manager is registered, then the task is scheduled with a 100 ms delay and a
                // 500 ms rate, so requests go out near 100, 600 and 1100 ms; one worker thread
                // means ticks never overlap.
                try {
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) ----->>>");
		    
                    // Register active manager.
                    _coreServiceAccessor.registerActiveManager(this);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Register (Core Service Accessor) <<<-----");
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Scheduled ----->>>");
                    
                    // Execute scheduled task.
                    _scheduledFuture = _scheduledExecutor.scheduleAtFixedRate(_scheduledTask,
                                                                              100,
                                                                              500,
                                                                              TimeUnit.MILLISECONDS);
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Scheduled <<<-----");
                }
                catch (Exception e) {
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) ----->>>");
                    
                      // UnRegister active manager.
                      _coreServiceAccessor.unregisterActiveManager(this);
                      
                    Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager UnRegister (Core Service Accessor) <<<-----");
                      // Cancels a future only if one exists; registration failures happen before
                      // scheduling, so there may be nothing to cancel.
                      if (_scheduledFuture != null) {
                          // Cancel
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Schedule Cancel ----->>>");
                        
                        _scheduledFuture.cancel(true);
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Schedule Cancel <<<-----");
                      }
                    // Rethrown after the cleanup so the outer catches still turn it into a result
                    // code.
                    throw e; // Throw to outside.
                }
            }
            catch (EvphvException ee) {
                // Set error code.
                resultCode = ee.getResultCode();
            }
            catch (RemoteException re) {
                // A binder failure in any remote query becomes REMOTE_INVOCATION, and any other
                // unexpected exception becomes NG.
                Log.e("EVPHV_LIB", CLASS_NAME, re);
                resultCode = ResultCode.REMOTE_INVOCATION;
            }
            catch (Exception e) {
                Log.e("EVPHV_LIB", CLASS_NAME, e);
                resultCode = ResultCode.NG;
            }
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "requestUpdate <<<----------");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "<<<Return:" + resultCode);
            
            // Return result code.
            return resultCode;
        }
        
        /**
         * Cancel Update.
         */
        public void cancelUpdate() {
            
            // Called from the MESSAGE_ERROR handler and open to callers; it can run before any
            // update was requested.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "cancelUpdate ---------->>>");
            
            // Requesting from CAN-BT completed.
            _isRequestingToCanBt = false;
            
            // Task Cancel.
            if (_scheduledFuture != null) {
                // Cancel
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Schedule Cancel ----->>>");
                
                // cancel(true) also interrupts a tick that is running; the executor itself stays
                // open, so requestUpdate can schedule again.
                _scheduledFuture.cancel(true);
                
                Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Task Schedule Cancel <<<-----");
            }
            
            // Calls clearActiveManagers on the accessor rather than unregisterActiveManager(this).
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Clear (Core Service Accessor) ----->>>");
            
            // Clear active manager.
            _coreServiceAccessor.clearActiveManagers();
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Active Manager Clear (Core Service Accessor) <<<-----");

            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "cancelUpdate <<<----------");
        }
        
        /* ======================================== *
         * Interface Method. (public) [override]    *
         * ======================================== */
        
        /**
         * {@inheritDoc}<br/><br/>
         *
         * [Override]
         * 
         * Callback from Core Service Manager.
         * 
         * @param commandClass Command Class.
         * @param serialData   Serial Data.
         */
        @Override
        public void onCallbackFromCoreServiceManager(byte commandClass, byte[] serialData) {
            
            // Replies are matched only by the flag and the command class, not to a particular
            // request.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromCoreServiceManager ---------->>>");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Command Class:" + commandClass);
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Serial Data  :" + serialData);
            // The byte array is logged by reference, so this line shows an array identity rather
            // than its contents.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToCanBt);
            
            // Not requesting.
            if (_isRequestingToCanBt == false) {

                // Nothing.
                return;
            }
            
            // Only class 0x22 is handled; any other class returns at once without clearing the
            // flag or writing the exit log.
            switch (commandClass) {
            
                case 0x22:
                    
                    try {
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Real Data Record Create ----->>>");
                        
                        // Parsing the raw bytes is done by RealDataRecord; if it throws, the catch
                        // below sends a warning instead of an update.
                        RealDataRecord realDataRecord = new RealDataRecord(serialData);
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Real Data Record Create <<<-----:" + realDataRecord);
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Open Real Data Record Create ----->>>");
                        
                        // Open real data record.
                        Map openRealDataRecord = new HashMap();
                        
                        // The map holds exactly the fields read from dataFields.xml; if that list
                        // is empty, the listener gets an empty map.
                        for (int i = 0; i < _openDataFields.size(); i++) {

                            String dataField = (String)_openDataFields.get(i);
                            
                            // Values come from realDataRecord.getValue by field name; a field
                            // named twice just writes the same key again.
                            openRealDataRecord.put(dataField, realDataRecord.getValue(dataField));
                        }
                        
                        Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Open Real Data Record Create <<<-----:" + openRealDataRecord);
                        
                        // Send message.
                        Message message = _handler.obtainMessage(MESSAGE_UPDATE, openRealDataRecord);
                        
                        // The map is handed to the handler thread, and the flag is cleared only
                        // after the message is sent, so later replies are ignored until the next
                        // tick sets it again.
                        _handler.sendMessage(message);
                        
                        // Requesting from CAN-BT completed.
                        _isRequestingToCanBt = false;
                    }
                    catch (Exception e) {
                        // Error.
                        Log.e("EVPHV_LIB", CLASS_NAME, e);
                        
                        // Send warning message.
                        Message message = _handler.obtainMessage(MESSAGE_WARNING, new EvphvException(ResultCode.NG));
                        
                        // A parse failure is reported as an NG warning, so polling keeps running
                        // and the next tick sends a new request.
                        _handler.sendMessage(message);

                        // Requesting from CAN-BT completed.
                        _isRequestingToCanBt = false;
                    }
                    
                    break;
            
                // Classes other than 0x22 are not for this manager and are ignored.
                default:
                    
                    // Not target command class.
                    return;
            }
            
            // Reached only after a 0x22 reply was handled.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromCoreServiceManager <<<----------");
        }

        
        /**
         * Only logs; activation of a CAN-BT unit does not change polling.
         */
        @Override
        public void onCanBtActivatedFromCoreServiceManager(String bdAddress) {
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtActivatedFromCoreServiceManager ----------");
        }
        
        /**
         * Posts MESSAGE_ERROR whether or not a request is pending, so a disconnect always cancels
         * polling and reports CAN_BT_DISCONNECTED to the listener.
         */
        @Override
        public void onCanBtDisconnectedFromCoreServiceManager() {

            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtDisconnectedFromCoreServiceManager ---------->>>");
            
            // Send error message.
            Message message = _handler.obtainMessage(MESSAGE_ERROR, new EvphvException(ResultCode.CAN_BT_DISCONNECTED));
            
            _handler.sendMessage(message);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtDisconnectedFromCoreServiceManager <<<----------");
        }
        
        /**
         * Unlike a disconnect, a core-service error matters only while a request is pending; the
         * flag check below drops it otherwise.
         */
        @Override
        public void onErrorFromCoreServiceManager(ResultCode resultCode, String message) {

            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromCoreServiceManager ---------->>>");
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result :" + resultCode);
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Message:" + message);
            // The code and text from the core service are wrapped in an EvphvException, so the
            // listener gets them back unchanged through onUpdateError.
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Is Requesting:" + _isRequestingToCanBt);
            
            // Not requesting.
            if (_isRequestingToCanBt == false) {
                
                // Nothing.
                return;
            }
            
            // Send error message.
            Message errorMessage = _handler.obtainMessage(MESSAGE_ERROR, new EvphvException(resultCode, message));
            
            // Sending MESSAGE_ERROR means the handler cancels polling and clears the flag before
            // the listener is told.
            _handler.sendMessage(errorMessage);
            
            Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromCoreServiceManager <<<----------");
        }
}
