/*
 * Runs remote vehicle commands and latest-data polling against a TSC server, and reports each
 * outcome to a listener through _handler. Each public command method stores the listener and calls
 * requestController. That method returns MULTIPLE_LAUNCH if the core service already has an active
 * manager; otherwise it stamps _launchTime, registers this manager, and then transmits a command
 * XML, requests one latest-data download, or schedules repeated downloads. HttpsClientManager
 * answers through onCallbackFromHttpsClientManager: a command acknowledgement starts a fixed-rate
 * download task, and each downloaded record is checked against the launch time, a timeout and
 * state fields to decide whether to keep polling or finish. Terminal handler cases call
 * cancelUpdate, which stops the task, cancels HTTP and clears active managers, while
 * _isRequestingToTsc makes late callbacks return early.
 */
package com.melneren.evphv.lib.api;

import android.os.Handler;
import android.os.Message;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.generic.Utils;
import com.melneren.evphv.common.https.HttpsClientManager;
import com.melneren.evphv.common.https.IHttpsClientListener;
import com.melneren.evphv.common.record.LatestDataRecord;
import com.melneren.evphv.common.xml.XmlGenerator;
import com.melneren.evphv.common.xml.XmlParser;
import com.melneren.evphv.lib.core.ICoreServiceAccessor;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <b>遠隔データマネージャ。</b><br>
 * 
 */
public class RemoteDataManager extends BaseManager implements IHttpsClientListener {

    /** クラス名。 */
    private static final String CLASS_NAME = "RemoteDataManager";
    
    /** TSCコマンド:充電状態確認。 */
    public static final int COMMAND_CHARGE_STATE_CHECK = 0;
    
    /** TSCコマンド:リモート充電制御充電開始要求。 */
    public static final int COMMAND_REMOTE_CHARGE_CON_ON = 1;
    
    /** TSCコマンド:リモート空調制御空調開始要求。 */
    public static final int COMMAND_REMOTE_AIR_CON_ON = 2;
    
    /** TSCコマンド:リモート空調制御空調停止要求。 */
    public static final int COMMAND_REMOTE_AIR_CON_OFF = 3;
    
    /** TSCコマンド:不定値。 */
    public static final int COMMAND_INITIAL = -1;
    
    /** リモートコマンド実行状態確認の間隔 [ミリ秒]。 */
    private static final int REMOTE_COMMAND_CHECK_INTERVAL = 10000;
    
    /** リモートコマンド実行状態確認のタイムアウト [ミリ秒]。 */
    private static final int REMOTE_COMMAND_CHECK_TIMEOUT = 120000;
    
    /** 車室内予熱状況取得の間隔 [ミリ秒]。 */
    private static final int PRE_AIR_CHECK_INTERVAL = 10000;
    
    /** スケジュールタスク初回実行までの遅延 [ミリ秒]。 */
    private static final int COMMAND_TRANSMIT_LATER = 100;
    
    /** TSCパラメータ:車室内予熱開始。 */
    private static final String PreAirConditioningMode_START = "0001";

    /** TSCパラメータ:車室内予熱終了。 */
    private static final String PreAirConditioningMode_END = "0000";

    /** TSCパラメータ:HVAC許可。 */
    private static final String HVPreAirCondition_Permit = "0";

    /** TSCパラメータ:HVAC禁止。 */
    private static final String HVPreAirCondition_Inhibit = "1";

    /** TSCパラメータ:車室内予熱停止要求あり。 */
    private static final String PreAirConditioningOffRequest_Request = "1";

    /** TSCパラメータ:車室内予熱停止要求なし。 */
    private static final String PreAirConditioningOffRequest_NoRequest = "0";

    //  ***** ***** ***** ***** ***** バインダ　***** ***** ***** ***** *****

    /** バインダ:アップデート。 */
    private static final int MESSAGE_UPDATE = 0;
    
    /** バインダ:アップデート継続中。 */
    private static final int MESSAGE_UPDATE_CONTINUATION = 1;
    
    /** バインダ:遠隔制御情報アップデート。 */
    private static final int MESSAGE_UPDATE_REMOTE_CONTROL = 2;
    
    /** バインダ:車室内予熱情報アップデート。 */
    private static final int MESSAGE_UPDATE_PRE_AIR_STATE = 3;
    
    /** バインダ:アップデート完了。 */
    private static final int MESSAGE_UPDATE_IS_COMPLETED = 4;
    
    /** バインダ:レスポンス受信。 */
    private static final int MESSAGE_RECEIVE_RESPONSE = 5;
    
    /** バインダ:エラー。 */
    private static final int MESSAGE_ERROR = 9;
    
    //  ***** ***** ***** ***** ***** フィールド　***** ***** ***** ***** *****
    
    /** 生成を許可する呼び出し元クラス名。 */
    private static List PERMISSION_CLASS_NAME = new ArrayList();

    /** コアサービスアクセサ。 */
    private ICoreServiceAccessor _coreServiceAccessor = null;

    /** コールバックリスナ。 */
    IRemoteDataListener _callbackListener = null;

    /** HTTPSクライアントマネージャ。 */
    private HttpsClientManager _httpsClientManager = null;

    /** スケジュール実行装置。 */
    private ScheduledExecutorService _scheduledExecutor = null;

    /** スケジュール実行タスクのFuture。 */
    private ScheduledFuture _scheduledFuture = null;

    /** TSCへリクエスト中。 */
    boolean _isRequestingToTsc = false;

    /** リモートコマンド名 */
    private CommandName _commandName = CommandName.INITIAL;

    /** リモートコマンド実行時刻。 */
    private Calendar _launchTime = null;

    //  ***** ***** ***** ***** ***** コンストラクタ　***** ***** ***** ***** *****
    
    /**
     * コンストラクタ。
     * 
     * @param coreServiceAccessor コアサービスアクセサ(incoming)
     */
    public RemoteDataManager(ICoreServiceAccessor coreServiceAccessor) {
        
        // Fields are set up before the caller check runs, so a refused caller still triggers
        // creation of the HTTPS client manager and the executor before the RuntimeException is
        // thrown.
        Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteDataManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Core Service Accessor:" + coreServiceAccessor);

        _coreServiceAccessor = coreServiceAccessor;

        // This manager is passed as the HTTPS listener, so responses, errors and SAML updates come
        // back through the onCallbackFromHttpsClientManager, onErrorFromHttpsClientManager and
        // onSamlAssertionUpdatedFromHttpsClientManager methods below.
        _httpsClientManager = new HttpsClientManager(
                coreServiceAccessor.getUserId(),
                coreServiceAccessor.getUserPassword(),
                coreServiceAccessor.getContext(),
                this);

        // A single-thread scheduled executor runs every tick of _scheduledTask on one worker
        // thread, so two ticks never run at the same time; the synchronized block in the task also
        // orders each tick against cancelUpdate.
        _scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // This UTC calendar object is reused for every operation: requestController overwrites its
        // time at each launch, and every download check measures elapsed time and freshness
        // against it.
        _launchTime = Utils.getUtcCalendar();
        
        //  呼び出し元クラスが許可されていない場合は例外とする。
        StackTraceElement stackTrace = new Throwable().getStackTrace()[1];
        // Index 0 of a Throwable built here is this constructor's own frame, so index 1 is the
        // method that called new RemoteDataManager.
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Invoker Class Name:" + stackTrace.getClassName());
        // Caller class names are compared as fully qualified strings; on the first match the
        // constructor returns normally and the object is usable.
        for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
            if (stackTrace.getClassName().equals(PERMISSION_CLASS_NAME.get(i))) {
                Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteDataManager <<<----------");
                return;
            }
        }
        // Any caller not in the permitted list gets a RuntimeException with no message, so
        // construction fails for it.
        throw new RuntimeException();
    }
    
    static {
        // The static initializer runs when the class is loaded, before any constructor, so the
        // caller check always sees this single permitted name.
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.core.CoreServiceManager");
    }

    //  ***** ***** ***** ***** ***** 内部クラス　***** ***** ***** ***** *****
    
    /**
     * 遠隔制御データクラス。
     */
    private class RemoteControlData {
        
        /**
         * Result defaults to NG until initialize runs; instances carry a finished remote command's
         * outcome, with the record that decided it, as Message.obj for
         * MESSAGE_UPDATE_REMOTE_CONTROL.
         */
        private ResultCode _result = ResultCode.NG;
        private LatestDataRecord _record = null;
        
        /**
         * The constructor only delegates to initialize, which stores both values as given; a null
         * record is kept as null.
         */
        RemoteControlData(ResultCode result, LatestDataRecord record) {
            this.initialize(result, record);
        }
        
        /**
         * 初期化。
         * 
         * @param result 結果(incoming)
         * @param record 最新データレコード(incoming)
         */
        private void initialize(ResultCode result, LatestDataRecord record) {
            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:initialize ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Result:" + result);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Record:" + record);

            _result = result;
            _record = record;

            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:initialize <<<----------");
        }
        
        /**
         * Read by the handler when it calls onUpdateRemoteControl, and again only for logging.
         */
        public ResultCode getResult() {
            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:getResult ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":Return:" + _result);
            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:getResult <<<----------");
            return _result;
        }
        
        public LatestDataRecord getRecord() {
            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:getRecord ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":Return:" + _record);
            Log.d("EVPHV_LIB", CLASS_NAME + ":RemoteControlData:getRecord <<<----------");
            return _record;
        }
        
    }
    
    /**
     * 車室内予熱状態データクラス。
     */
    private class PreAirStateData {

        /**
         * State is true only when the download's three pre-air fields equal the start, permit and
         * no-request constants; it travels with its record to MESSAGE_UPDATE_PRE_AIR_STATE.
         */
        private boolean _state = false;
        private LatestDataRecord _record = null;

        /**
         * Like RemoteControlData, construction just stores the flag and record through initialize.
         */
        PreAirStateData(boolean state, LatestDataRecord record) {
            this.initialize(state, record);
        }

        /**
         * 初期化。
         * 
         * @param state 状態 (incoming)
         * @param record 最新データレコード (incoming)
         */
        private void initialize(boolean state, LatestDataRecord record) {
            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:initialize ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--State :" + state);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Record:" + record);

            _state = state;
            _record = record;

            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:initialize <<<----------");
        }

        /** 状態を取得する。 */
        public boolean getState() {
            // Passed unchanged as the first argument of onUpdatePreAirState.
            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:getState ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":Return:" + _state);
            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:getState <<<----------");
            return _state;
        }

        /** 最新データレコードを取得する。 */
        public LatestDataRecord getRecord() {
            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:getRecord ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":Return:" + _record);
            Log.d("EVPHV_LIB", CLASS_NAME + ":PreAirStateData:getRecord <<<----------");
            return _record;
        }

    }

    //  ***** ***** ***** ***** ***** バインダ　***** ***** ***** ***** *****
    
    /** 
     * スレッドハンドラ。
     * 
     */
    Handler _handler = new Handler() {
        
        // The no-argument Handler is bound to the Looper of the thread that constructs this
        // manager, so every listener callback runs there rather than on the executor or HTTPS
        // threads that post the messages.
        @Override
        public void handleMessage(Message msg) {

            Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage ---------->>>");
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + msg);

            try {
                // Each case casts msg.obj to the type its sender attached; a mismatch throws
                // ClassCastException, which the catch below logs.
                switch (msg.what) {

                case MESSAGE_UPDATE:
                    // Terminal case: cancelUpdate runs before the listener, so polling is stopped
                    // and active managers are already cleared when onUpdate is called.
                    cancelUpdate();
                    LatestDataRecord msgParamUpdate = (LatestDataRecord) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdate(msgParamUpdate, RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdate");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdate);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                
                // Non-terminal case used by PRE_AIR_UPDATE: nothing is cancelled, so the listener
                // may receive onUpdate once per poll until MESSAGE_UPDATE_IS_COMPLETED or an error
                // arrives.
                case MESSAGE_UPDATE_CONTINUATION:
                    LatestDataRecord msgParamUpdateContinuation = (LatestDataRecord) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdate(msgParamUpdateContinuation, RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdate");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdateContinuation);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                
                case MESSAGE_UPDATE_REMOTE_CONTROL:
                    // Terminal case for the three remote control commands; the result is OK or NG
                    // as decided in the download check.
                    cancelUpdate();
                    RemoteControlData msgParamUpdateRemoteControl = (RemoteControlData) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdateRemoteControl(
                                msgParamUpdateRemoteControl.getResult(),
                                msgParamUpdateRemoteControl.getRecord(),
                                RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdatRemoteControl");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdateRemoteControl.getResult());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdateRemoteControl.getRecord());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                
                case MESSAGE_UPDATE_PRE_AIR_STATE:
                    // Terminal case for the one-shot PRE_AIR_STATE_CHECK; there is no scheduled
                    // future then, so cancelUpdate only clears the flag, cancels HTTP and clears
                    // managers.
                    cancelUpdate();
                    PreAirStateData msgParamUpdatePreAirState = (PreAirStateData) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdatePreAirState(
                                msgParamUpdatePreAirState.getState(),
                                msgParamUpdatePreAirState.getRecord(),
                                RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdatePreAirState");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdatePreAirState.getState());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdatePreAirState.getRecord());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                
                case MESSAGE_UPDATE_IS_COMPLETED:
                    // Terminal case that ends a PRE_AIR_UPDATE polling run once a stop condition
                    // is seen in a downloaded record.
                    cancelUpdate();
                    LatestDataRecord msgParamUpdateIsCompleted = (LatestDataRecord) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdateIsCompleted(msgParamUpdateIsCompleted, RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateIsCompleted");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamUpdateIsCompleted);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                
                case MESSAGE_RECEIVE_RESPONSE:
                    // Non-terminal acknowledgement of a transmitted command; obj holds one of the
                    // COMMAND_* codes, and polling has already been scheduled by the time this is
                    // handled.
                    Integer msgParamReceiveResponse = (Integer) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onReceiveResponse(msgParamReceiveResponse, RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onReceiveResponse");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamReceiveResponse);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                    
                case MESSAGE_ERROR:
                    // Every failure path ends here, including timeouts, TSC error XML, HTTP errors
                    // and SAML update failures, so any error stops polling before the listener is
                    // told.
                    cancelUpdate();
                    EvphvException msgParamError = (EvphvException) msg.obj;
                    if (_callbackListener != null) {
                        _callbackListener.onUpdateError(
                                msgParamError.getResultCode(), msgParamError.getMessage(),
                                msgParamError.getMessageEx(), RemoteDataManager.this);
                        Log.d("EVPHV_LIB", CLASS_NAME + ":Listener.onUpdateError");
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamError.getResultCode());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamError.getMessage());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + msgParamError.getMessageEx());
                        Log.d("EVPHV_LIB", CLASS_NAME + ":>>>Param:" + RemoteDataManager.this);
                    }
                    break;
                    
                default:
                    // Unknown message codes are ignored.
                    break;
                }
            } catch (Exception ex) {
                // Exceptions from casts or from listener code are logged and swallowed, so the
                // handler keeps working; cancelUpdate may already have run for terminal cases.
                Log.e("EVPHV_LIB", CLASS_NAME, ex);
            }

            Log.d("EVPHV_LIB", CLASS_NAME + ":handleMessage <<<----------");
        }
        
    };
    
    /** TSCスケジュール実行タスク。 */
    private Runnable _scheduledTask = new Runnable() {

        @Override
        public void run() {
            // Locks the same monitor as cancelUpdate, so the flag check and the start of a request
            // cannot interleave with a cancellation.
            synchronized (RemoteDataManager.this) {
                // A tick is skipped while the previous download is still outstanding, or if
                // cancel(true) has interrupted this thread; with a 10000 ms period, a download
                // taking 15 s makes the next tick return and the one after it proceed.
                if (_isRequestingToTsc || Thread.currentThread().isInterrupted()) {
                    return;
                }
                // requestToTscData sets the flag before sending and clears it again when the send
                // fails to start, so a failed tick does not block later ticks.
                ResultCode result = requestToTscData();
                if (result != ResultCode.OK) {
                    // A failed start becomes a terminal MESSAGE_ERROR, and the handler's
                    // cancelUpdate then stops the schedule; run itself never throws, because
                    // requestToTscData catches its own exceptions.
                    _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR, new EvphvException(result)));
                }
            }
        }
        
    };

    //  ***** ***** ***** ***** ***** メソッド　***** ***** ***** ***** *****
    
    /**
     * コントローラ要求。
     * 
     * @param commandName コマンド名(incoming)
     * @return 結果コード
     */
    private ResultCode requestController(CommandName commandName) {

        // Common entry for all six operations: OK means the operation started, and the final
        // outcome arrives later through _handler and the listener.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestController ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Name:" + commandName);

        ResultCode result = ResultCode.OK;

        try {

            //  有効マネージャ有り。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) ----->>>");
            // A busy core service rejects the call with MULTIPLE_LAUNCH before the launch time or
            // any registration is touched.
            boolean hasActiveManager = _coreServiceAccessor.hasActiveManager(); 
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Has Active Manager (Core Service Accessor) <<<-----:" + hasActiveManager);
            if (hasActiveManager) {
                throw new EvphvException(ResultCode.MULTIPLE_LAUNCH);
            }

            //  実行時刻設定。
            _launchTime.clear();
            // Launch time is taken from the system clock and truncated to whole seconds, matching
            // the truncation of currentTime in the download check; for example, 10:00:00.750 is
            // stored as 10:00:00.000.
            _launchTime.setTimeInMillis(System.currentTimeMillis());
            _launchTime.set(Calendar.MILLISECOND, 0);

            Log.d("EVPHV_LIB", CLASS_NAME + ":--Launch Time:" + Utils.getUtcDateString(_launchTime.getTimeInMillis()));

            try {

                //  アクティブマネージャ登録。
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) ----->>>");
                // Registration happens before any request is sent, so a second call made while
                // this one is running sees an active manager.
                _coreServiceAccessor.registerActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Register (Core Service Accessor) <<<-----");

                //  コマンド名をセットする。
                _commandName = commandName;

                //  コマンドにより分岐する。
                switch (commandName) {

                // These four commands first send a command and receive an acknowledgement; polling
                // for their effect starts only after that acknowledgement.
                case REMOTE_CHARGE_CON_ON:
                case CHARGE_STATE_CHECK:
                case REMOTE_AIR_CON_ON:
                case REMOTE_AIR_CON_OFF:

                    //  TSCへリクエスト開始する。
                    result = requestToTscCommand(commandName);
                    break;
                    
                // A single immediate download with no schedule; its callback always resolves to
                // MESSAGE_UPDATE_PRE_AIR_STATE.
                case PRE_AIR_STATE_CHECK:
                    
                    //  TSCへリクエスト開始する。
                    result = requestToTscData();
                    break;
                    
                // No request is sent now; the first tick runs after 100 ms and then every 10000
                // ms, until the download check sees a stop condition, with no timeout.
                case PRE_AIR_UPDATE:
                    
                    //  リモートコマンド処理と同様に間隔=10秒のタスクをスケジュールする。
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled ----->>>");
                    _scheduledFuture = _scheduledExecutor.scheduleAtFixedRate(
                            _scheduledTask, COMMAND_TRANSMIT_LATER, PRE_AIR_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled <<<-----");
                }

                // A non-OK start code is turned into an exception so that it goes through the
                // unregister path below.
                if (result != ResultCode.OK) {
                    throw new EvphvException(result);
                }

            } catch (Exception ex) {

                //  アクティブマネージャ登録解除。
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) ----->>>");
                // Undoing the registration on any failure keeps later calls from being rejected as
                // MULTIPLE_LAUNCH; the rethrow passes the code on to the outer catch.
                _coreServiceAccessor.unregisterActiveManager(this);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager UnRegister (Core Service Accessor) <<<-----");
                throw ex;

            }

        } catch (EvphvException ex) {

            // An EvphvException keeps its own code, such as MULTIPLE_LAUNCH or an HTTPS result
            // code, while any other exception becomes NG.
            result = ex.getResultCode();

        } catch (Exception ex) {

            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            result = ResultCode.NG;

        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":requestController <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    /**
     * HTTP要求開始する。
     * 
     * @param commandName コマンド名。
     * @return 結果コード。
     */
    private ResultCode requestToTscCommand(CommandName commandName) {
        
        // Builds the command XML from the user id, SAML assertion and VIN, then hands it to the
        // HTTPS client; it runs on the caller's thread inside requestController.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTscCommand ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Name:" + commandName);
        
        ResultCode result = ResultCode.OK;
        
        try {
            //  ユーザID取得。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
            String userId = _coreServiceAccessor.getUserId();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:" + userId);
            
            //  SAMLアサーション取得
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
            String samlAssertion = _coreServiceAccessor.getSamlAssertion();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----");
            
            //  VIN取得。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) ----->>>");
            String vin = _coreServiceAccessor.getVehicleInfo().getVin();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) <<<-----:" + vin);
            
            //  コマンド別にXML生成する。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--XML Generate (XML Generator) ----->>>");
            XmlGenerator xmlGenerator = new XmlGenerator();
            String xml = "";
            switch (commandName) {
            case REMOTE_CHARGE_CON_ON:
                xml = xmlGenerator.generateChargeConOn(userId, samlAssertion, vin);
                break;
            case CHARGE_STATE_CHECK:
                xml = xmlGenerator.generateChargeStateCheck(userId, samlAssertion, vin);
                break;
            case REMOTE_AIR_CON_ON:
                xml = xmlGenerator.generateAirConOn(userId, samlAssertion, vin);
                break;
            case REMOTE_AIR_CON_OFF:
                xml = xmlGenerator.generateAirConOff(userId, samlAssertion, vin);
            default:
                break;
            }
            Log.d("EVPHV_LIB", CLASS_NAME + ":--XML Generate (XML Generator) <<<-----:" + xml);
            
            //  リクエスト中フラグセットする。
            _isRequestingToTsc = true;

            //  TSCと通信する。(コマンド送信)
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Transmit (Https Client Manager) ----->>>");
            // The returned code only says whether the send started; the reply is handled in
            // onCallbackFromHttpsClientManager under the request name _COMMAND_TRANSMIT_.
            result = _httpsClientManager.commandTransmit(xml, true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Transmit (Https Client Manager) <<<-----:" + result);
            
            //  リクエスト中フラグクリアする。
            if (result != ResultCode.OK) {
                // Clearing the flag on failure makes any late callback for this request return
                // early.
                _isRequestingToTsc = false;
            }
            
        } catch (Exception ex) {
            
            // Any exception while gathering credentials, building the XML or transmitting is
            // logged and reported as NG.
            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            result = ResultCode.NG;
            
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTscCommand <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }

    /**
     * HTTP要求開始する。(最新データダウンロード)
     * 
     * @return 結果コード
     */
    final ResultCode requestToTscData() {

        // Shared by requestController for PRE_AIR_STATE_CHECK and by each scheduled tick, which
        // calls it while holding the manager's monitor.
        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTscData ---------->>>");

        ResultCode result = ResultCode.OK;

        try {
            //  ユーザID取得。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) ----->>>");
            String userId = _coreServiceAccessor.getUserId();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--User Id (Core Service Accessor) <<<-----:" + userId);
            
            //  SAMLアサーション取得。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) ----->>>");
            String samlAssertion = _coreServiceAccessor.getSamlAssertion();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion (Core Service Accessor) <<<-----");
            
            //  VIN取得。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) ----->>>");
            String vin = _coreServiceAccessor.getVehicleInfo().getVin();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--VIN (Core Service Accessor) <<<-----:" + vin);
            
            //  最新データダウンロードXMLを生成する。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Generate (XML Generator) ----->>>");
            XmlGenerator xmlGenerator = new XmlGenerator();
            // Whatever the current command, the same latest-data XML is sent; the command only
            // changes how the parsed record is judged in the callback.
            String xml = xmlGenerator.generateLatestData(userId, samlAssertion, vin);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Generate (XML Generator) <<<-----:" + xml);
            
            //  リクエスト中フラグセットする。
            _isRequestingToTsc = true;
    
            //  TSCと通信する。(データダウンロード) 
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Data Download (Https Client Manager) ----->>>");
            // The reply is handled in onCallbackFromHttpsClientManager under the request name
            // _DATA_DOWNLOAD_.
            result = _httpsClientManager.dataDownload(xml, true);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Data Download (Https Client Manager) <<<-----:" + result);
            
            //  リクエスト中フラグクリアする。
            if (result != ResultCode.OK) {
                // As in requestToTscCommand, a failed start clears the flag so that the next tick
                // can try again.
                _isRequestingToTsc = false;
            }

        } catch (Exception ex) {

            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            result = ResultCode.NG;

        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":requestToTscData <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
    }
    
    /**
     * アップデートキャンセルする。
     */
    public void cancelUpdate() {
        
        // Called by the handler's terminal cases and available to clients; it can be called
        // repeatedly, and a second call finds the future already cancelled.
        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate ---------->>>");

        synchronized (this) {
            // Clearing the flag under the lock makes later HTTPS callbacks return early; stopping
            // the ticks themselves is done by the cancel call below.
            _isRequestingToTsc = false;

            //  タスクスケジュールをキャンセルする。
            if (_scheduledFuture != null) {
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel ----->>>");
                // cancel(true) prevents future ticks and interrupts a running one, which the
                // isInterrupted check in the task observes; the old future stays stored until the
                // next schedule replaces it.
                _scheduledFuture.cancel(true);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Schedule Cancel <<<-----");
            }
        }

        //  HTTP要求キャンセルする。
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) ----->>>");
        // HTTP cancellation and manager clearing run outside the lock, after the flag and schedule
        // are already stopped.
        _httpsClientManager.cancelRequest();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Http Request Cancel (Https Client Manager) <<<-----");

        //  アクティブマネージャクリアする。
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) ----->>>");
        // Clears all active managers held by the core service, not only this one, which lets the
        // next requestController call pass its check.
        _coreServiceAccessor.clearActiveManagers();
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Active Manager Clear (Core Service Accessor) <<<-----");

        Log.d("EVPHV_LIB", CLASS_NAME + ":cancelUpdate <<<----------");
    }
    
    /**
     * <b>充電状態確認。</b><br>
     * 充電状態を最新にするコマンドを発行する。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * <li>その他:HTTPS通信の結果コード</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onReceiveResponse</li>
     * <li>onUpdate</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode chargeStateCheck(IRemoteDataListener listener) {
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":chargeStateCheck ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        // The listener is replaced before requestController runs, even when the call is then
        // rejected with MULTIPLE_LAUNCH, so callbacks for an operation still running on this
        // instance go to the new listener.
        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // Flow: command transmit, acknowledgement as onReceiveResponse with
        // COMMAND_CHARGE_STATE_CHECK, then polling until the charge info time is later than the
        // launch time (onUpdate) or 120000 ms pass (onUpdateError).
        result = requestController(
                CommandName.CHARGE_STATE_CHECK);

        Log.d("EVPHV_LIB", CLASS_NAME + ":chargeStateCheck <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }
    
    /**
     * <b>車室内予熱状態確認。</b><br>
     * 車室内予熱状態を最新にする。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * <li>その他:HTTPS通信の結果コード</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onUpdatePreAirState</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode preAirStateCheck(IRemoteDataListener listener) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":preAirStateCheck ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // A single download evaluated at once: no acknowledgement, no timeout and no freshness
        // check against the launch time.
        result = requestController(
                CommandName.PRE_AIR_STATE_CHECK);

        Log.d("EVPHV_LIB", CLASS_NAME + ":preAirStateCheck <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }

    /**
     * <b>車室内予熱状態アップデート。</b><br>
     * 車室内予熱状態を最新に保つ。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onUpdate</li>
     * <li>onUpdateIsCompleted</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode preAirUpdate(IRemoteDataListener listener) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":preAirUpdate ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // Returns OK as soon as the task is scheduled; no HTTP request has been made yet at that
        // point.
        result = requestController(
                CommandName.PRE_AIR_UPDATE);

        Log.d("EVPHV_LIB", CLASS_NAME + ":preAirUpdate <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }

    /**
     * <b>リモート空調制御空調停止要求。</b><br>
     * 空調を停止する。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * <li>その他:HTTPS通信の結果コード</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onReceiveResponse</li>
     * <li>onUpdateRemoteControl</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode remoteAirConOff(IRemoteDataListener listener) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteAirConOff ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // Ends when a record newer than the launch time shows any one of the three stop
        // indications, or with a timeout error after 120000 ms.
        result = requestController(
                CommandName.REMOTE_AIR_CON_OFF);

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteAirConOff <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }

    /**
     * <b>リモート空調制御空調開始要求。</b><br>
     * 空調を開始する。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * <li>その他:HTTPS通信の結果コード</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onReceiveResponse</li>
     * <li>onUpdateRemoteControl</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode remoteAirConOn(IRemoteDataListener listener) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteAirConOn ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // Ends only when a record newer than the launch time shows all three start conditions at
        // once; otherwise it keeps polling until the 120000 ms timeout.
        result = requestController(
                CommandName.REMOTE_AIR_CON_ON);

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteAirConOn <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }
    
    /**
     * <b>リモート充電制御充電開始要求。</b><br>
     * 充電を開始する。<br>
     * 
     * @param listener コールバックリスナー(incoming)
     * @return 結果コード
     * <pre>
     * <li>OK:実行OK</li>
     * <li>MULTIPLE_LAUNCH:多重起動</li>
     * <li>NG:異常</li>
     * <li>その他:HTTPS通信の結果コード</li>
     * </pre>
     * <p>
     * <b>コールバック仕様</b><br>
     * <li>onReceiveResponse</li>
     * <li>onUpdateRemoteControl</li>
     * <li>onUpdateError</li>
     * </p>
     */
    public ResultCode remoteChargeConOn(IRemoteDataListener listener) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteChargeConOn ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Callback Listener:" + listener);

        _callbackListener = listener;
        ResultCode result = ResultCode.OK;

        // Ends at the first record whose charge info time is newer than the launch time, with OK
        // or NG decided by the plug-in display data.
        result = requestController(
                CommandName.REMOTE_CHARGE_CON_ON);

        Log.d("EVPHV_LIB", CLASS_NAME + ":remoteChargeConOn <<<----------");
        Log.d("EVPHV_LIB", CLASS_NAME + ":<<<Return:" + result);
        return result;
        
    }

    /**
     * Runs on the HTTPS client's callback thread without taking the monitor; every outcome is
     * posted to _handler rather than given to the listener directly.
     */
    @Override
    public void onCallbackFromHttpsClientManager(
            String requestName, String response) {
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--RequestName:" + requestName);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Response   :" + response);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);
        
        // Responses arriving after cancelUpdate, or after a failed start, are dropped here.
        if (!_isRequestingToTsc) {
            return;
        }
        // Only the two request names produced by this class are handled; any other name returns
        // without a message.
        if (!requestName.equals("_COMMAND_TRANSMIT_")) {
            if (!requestName.equals("_DATA_DOWNLOAD_")) {
                return;
            }
        }

        try {
            //  レスポンスXMLがエラーXMLの場合例外とする。
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>");
            XmlParser xmlParser = new XmlParser();
            // Both reply kinds are first checked for an error element; a non-empty error code
            // becomes TSC_RESULT_ERROR carrying the code and statement.
            XmlParser.ErrorElement errorElement = xmlParser.getErrorElement(response);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Element XML Parse (XML Parser) ----->>>:" + errorElement);
            String errorCode = errorElement.getErrorCode();
            String errorStatement = errorElement.getErrorStatement();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Code     :" + errorCode);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--Error Statement:" + errorStatement);
            if (!errorCode.equals("")) {
                throw new EvphvException(ResultCode.TSC_RESULT_ERROR, errorCode, errorStatement);
            }
            
            if (requestName.equals("_COMMAND_TRANSMIT_")) {
                //  コマンド送信通信の場合。

                int command = COMMAND_INITIAL;
                // Each of the four command names sets a 10000 ms period; for any other name the
                // interval stays 0, and scheduleAtFixedRate rejects a zero period with
                // IllegalArgumentException, which the generic catch reports as NG.
                long interval = 0;
                switch (_commandName) {
                case CHARGE_STATE_CHECK:
                    command = COMMAND_CHARGE_STATE_CHECK;
                    interval = REMOTE_COMMAND_CHECK_INTERVAL;
                    break;
                case REMOTE_CHARGE_CON_ON:
                    command = COMMAND_REMOTE_CHARGE_CON_ON;
                    interval = REMOTE_COMMAND_CHECK_INTERVAL;
                    break;
                case REMOTE_AIR_CON_ON:
                    command = COMMAND_REMOTE_AIR_CON_ON;
                    interval = REMOTE_COMMAND_CHECK_INTERVAL;
                    break;
                case REMOTE_AIR_CON_OFF:
                    command = COMMAND_REMOTE_AIR_CON_OFF;
                    interval = REMOTE_COMMAND_CHECK_INTERVAL;
                    break;
                }
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Name:" + _commandName);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Interval    :" + interval);
                
                //  最新データ取得によるコマンド実行状態確認処理を開始する。
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled ----->>>");
                // Status polling begins 100 ms after the acknowledgement; ticks while a download
                // is outstanding return early because of the flag, and the
                // MESSAGE_RECEIVE_RESPONSE sent next carries the COMMAND_* code.
                _scheduledFuture = _scheduledExecutor.scheduleAtFixedRate(
                        _scheduledTask, COMMAND_TRANSMIT_LATER, interval, TimeUnit.MILLISECONDS);
                Log.d("EVPHV_LIB", CLASS_NAME + ":--Task Scheduled <<<-----");
                
                //  コマンド通知をする。
                _handler.sendMessage(_handler.obtainMessage(MESSAGE_RECEIVE_RESPONSE, new Integer(command)));

            } else {

                //  データダウンロード通信の場合。
                if (requestName.equals("_DATA_DOWNLOAD_")) {

                    //  最新データXMLをパースする。
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Parse (XML Parser) ----->>>");
                    // The parsed record is passed to the listener in every data-download outcome,
                    // and its fields below decide which outcome applies.
                    LatestDataRecord record = xmlParser.parseLatestData(response);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Latest Data XML Parse (XML Parser) <<<-----:" + record);

                    //  レコードより情報取得する。
                    String chargeInfoDateTime = record.getChargeInfoDateTime();
                    // These six fields are the only inputs to the command-specific checks below,
                    // next to the elapsed time.
                    String chargeInfoPlugInInformationDisplayData = record.getChargeInfoPlugInInformationDisplayData();
                    String preAcInfoDateTime = record.getPreAcInfoDateTime();
                    String preAcInfoPreAirConditioningMode = record.getPreAcInfoPreAirConditioningMode();
                    String preAcInfoHVPreAirConditioningInhibitSignal = record.getPreAcInfoHVPreAirConditioningInhibitSignal();
                    String preAcInfoPreAirConditioningOffRequest = record.getPreAcInfoPreAirConditioningOffRequest();

                    //  実行時刻からの経過時間を求める。
                    Calendar chargeInfoTime = Utils.getUtcCalendar();
                    // chargeInfoTime is only a reusable calendar; it is cleared and set from
                    // whichever date string the current command checks.
                    Calendar currentTime = Utils.getUtcCalendar();
                    currentTime.set(Calendar.MILLISECOND, 0);
                    // Both times are whole seconds; for a launch at 10:00:00 and a download at
                    // 10:02:00 elapse is 120000, which is not over the limit, and a tick at
                    // 10:02:10 gives 130000 and times out.
                    long elapse = currentTime.getTimeInMillis() - _launchTime.getTimeInMillis();
                    
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Command Name                                :" + _commandName);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Launch  Time                                :" + Utils.getUtcDateString(_launchTime.getTimeInMillis()));
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Current Time                                :" + Utils.getUtcDateString(currentTime.getTimeInMillis()));
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--Elapse                                      :" + elapse);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--ChargeInfo DateTime                         :" + chargeInfoDateTime);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--ChargeInfo PlugInInformationDisplayData     :" + chargeInfoPlugInInformationDisplayData);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--PreAcInfo  DateTime                         :" + preAcInfoDateTime);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--PreAcInfo  PreAirConditioningMode           :" + preAcInfoPreAirConditioningMode);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--PreAcInfo  HVPreAirConditioningInhibitSignal:" + preAcInfoHVPreAirConditioningInhibitSignal);
                    Log.d("EVPHV_LIB", CLASS_NAME + ":--PreAcInfo  PreAirConditioningOffRequest     :" + preAcInfoPreAirConditioningOffRequest);
                    
                    //  コマンド別に処理する。
                    switch (_commandName) {
                    // The timeout is checked before freshness, so a fresh record that arrives
                    // after 120000 ms still ends in a timeout error.
                    case REMOTE_CHARGE_CON_ON:

                        //  タイムアウトチェックとする。
                        if (elapse > REMOTE_COMMAND_CHECK_TIMEOUT) {
                            //  タイムアウト時は、タスクキャンセルする。
                            _scheduledFuture.cancel(true);
                            //  タイムアウト時のコールバックをする。
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                                    new EvphvException(ResultCode.TSC_REMOTE_COMMAND_TIMEOUT)));
                            // break leaves the switch, so the flag is still cleared below; the
                            // terminal error message then stops everything.
                            break;
                        }

                        //  充電情報日時がない場合は次回に持ち越す。
                        if (chargeInfoDateTime.equals("")) {
                            // With no charge info date the record is treated as not yet updated
                            // and the next tick tries again.
                            break;
                        }
                        
                        //  実行時刻より後の情報か確認する。
                        chargeInfoTime.clear();
                        // The comparison is strict: a charge info time equal to the launch second
                        // still counts as stale, while 10:00:05 against a 10:00:00 launch ends the
                        // polling.
                        chargeInfoTime.setTime(Utils.parseUtcDateString(chargeInfoDateTime));
                        if (_launchTime.compareTo(chargeInfoTime) < 0) {
                            _scheduledFuture.cancel(true);

                            // The remote control result is OK only when the plug-in display data
                            // equals one of these two literal values; any other value ends the
                            // command with NG plus the record.
                            if (!(chargeInfoPlugInInformationDisplayData.equals("0001") ||
                                    chargeInfoPlugInInformationDisplayData.equals("0010"))) {
                                _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_REMOTE_CONTROL,
                                        new RemoteControlData(ResultCode.NG, record)));
                            } else {
                                _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_REMOTE_CONTROL,
                                        new RemoteControlData(ResultCode.OK, record)));
                            }
                        }
                        
                        break;
                        
                    // Freshness alone ends this check: the first record with charge info newer
                    // than the launch time goes to MESSAGE_UPDATE whatever its values.
                    case CHARGE_STATE_CHECK:
                        
                        //  タイムアウトチェックとする。
                        if (elapse > REMOTE_COMMAND_CHECK_TIMEOUT) {
                            //  タイムアウト時は、タスクキャンセルする。
                            _scheduledFuture.cancel(true);
                            //  タイムアウト時のコールバックをする。
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                                    new EvphvException(ResultCode.TSC_REMOTE_COMMAND_TIMEOUT)));
                            break;
                        }

                        //  充電情報日時がない場合は次回に持ち越す。
                        if (chargeInfoDateTime.equals("")) {
                            break;
                        }
                        
                        //  実行時刻より後の情報か確認する。
                        chargeInfoTime.clear();
                        chargeInfoTime.setTime(Utils.parseUtcDateString(chargeInfoDateTime));
                        if (_launchTime.compareTo(chargeInfoTime) < 0) {
                            _scheduledFuture.cancel(true);
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE, record));
                        }
                        
                        break;
                        
                    // A fresh record whose pre-air fields do not yet show start, permit and
                    // no-request keeps polling, so only the timeout can end an unconfirmed start.
                    case REMOTE_AIR_CON_ON:
                        
                        //  タイムアウトチェックとする。
                        if (elapse > REMOTE_COMMAND_CHECK_TIMEOUT) {
                            //  タイムアウト時は、タスクキャンセルする。
                            _scheduledFuture.cancel(true);
                            //  タイムアウト時のコールバックをする。
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                                    new EvphvException(ResultCode.TSC_REMOTE_COMMAND_TIMEOUT)));
                            break;
                        }

                        //  車室内予熱情報日時がない場合は次回に持ち越す。
                        if (preAcInfoDateTime.equals("")) {
                            break;
                        }
                        
                        //  実行時刻より後の情報か確認する。
                        chargeInfoTime.clear();
                        // The pre-air date is parsed into the same reusable calendar that the
                        // charge cases use.
                        chargeInfoTime.setTime(Utils.parseUtcDateString(preAcInfoDateTime));
                        if (_launchTime.compareTo(chargeInfoTime) < 0) {
                            if (preAcInfoPreAirConditioningMode.equals(PreAirConditioningMode_START) &&
                                    preAcInfoHVPreAirConditioningInhibitSignal.equals(HVPreAirCondition_Permit) &&
                                    preAcInfoPreAirConditioningOffRequest.equals(PreAirConditioningOffRequest_NoRequest)) {
                                _scheduledFuture.cancel(true);
                                _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_REMOTE_CONTROL,
                                        new RemoteControlData(ResultCode.OK, record)));
                            }
                        }

                        break;
                        
                    // Unlike the start check, any single stop indication is enough: mode END, or
                    // inhibit, or an off request.
                    case REMOTE_AIR_CON_OFF:
                        
                        //  タイムアウトチェックとする。
                        if (elapse > REMOTE_COMMAND_CHECK_TIMEOUT) {
                            //  タイムアウト時は、タスクキャンセルする。
                            _scheduledFuture.cancel(true);
                            //  タイムアウト時のコールバックをする。
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                                    new EvphvException(ResultCode.TSC_REMOTE_COMMAND_TIMEOUT)));
                            break;
                        }

                        //  車室内予熱情報日時がない場合は次回に持ち越す。
                        if (preAcInfoDateTime.equals("")) {
                            break;
                        }
                        
                        //  実行時刻より後の情報か確認する。
                        chargeInfoTime.clear();
                        chargeInfoTime.setTime(Utils.parseUtcDateString(preAcInfoDateTime));
                        if (_launchTime.compareTo(chargeInfoTime) < 0) {
                            if (preAcInfoPreAirConditioningMode.equals(PreAirConditioningMode_END) ||
                                    preAcInfoHVPreAirConditioningInhibitSignal.equals(HVPreAirCondition_Inhibit) ||
                                    preAcInfoPreAirConditioningOffRequest.equals(PreAirConditioningOffRequest_Request)) {
                                _scheduledFuture.cancel(true);
                                _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_REMOTE_CONTROL,
                                        new RemoteControlData(ResultCode.OK, record)));
                            }
                        }

                        break;
                        
                    // There is no timeout or launch-time comparison here, and no scheduled future
                    // exists, so the first download decides the answer.
                    case PRE_AIR_STATE_CHECK:

                        boolean state = false;
                        // For example mode 0001, inhibit signal 0 and off request 0 give true; any
                        // other combination gives false.
                        if (preAcInfoPreAirConditioningMode.equals(PreAirConditioningMode_START) &&
                                preAcInfoHVPreAirConditioningInhibitSignal.equals(HVPreAirCondition_Permit) &&
                                preAcInfoPreAirConditioningOffRequest.equals(PreAirConditioningOffRequest_NoRequest)) {
                            state = true;
                        }
                        
                        _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_PRE_AIR_STATE,
                                new PreAirStateData(state, record)));
                        break;

                    // No timeout applies, so polling continues for as long as none of the three
                    // stop indications appear.
                    case PRE_AIR_UPDATE:
                        
                        //  タイムアウトチェックはない。
                        //  HVAC停止条件チェックする。
                        if (preAcInfoPreAirConditioningMode.equals(PreAirConditioningMode_END) ||
                                preAcInfoHVPreAirConditioningInhibitSignal.equals(HVPreAirCondition_Inhibit) ||
                                preAcInfoPreAirConditioningOffRequest.equals(PreAirConditioningOffRequest_Request)) {

                            //  アップデート完了する。
                            _scheduledFuture.cancel(true);
                            // A stop indication cancels the task and reports completion with the
                            // record that showed it.
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_IS_COMPLETED, record));
                            break;
                        
                        } else {

                            //  アップデートする。
                            _handler.sendMessage(_handler.obtainMessage(MESSAGE_UPDATE_CONTINUATION, record));
                            break;
                            
                        }

                    }

                }

            }

            // Reached after any handled reply, whether terminal or not, and lets the next
            // scheduled tick send its download; on the catch paths the flag stays set until the
            // handler's cancelUpdate clears it.
            _isRequestingToTsc = false;

        } catch (EvphvException ex) {

            // The exception is rebuilt with the same code, message and extra text before it is
            // posted as a terminal error.
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                    new EvphvException(ex.getResultCode(), ex.getMessage(), ex.getMessageEx())));

        } catch (Exception ex) {

            // Unexpected failures, such as in XML parsing or date parsing, are logged and reported
            // as NG.
            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                    new EvphvException(ResultCode.NG)));
            
        }

        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromHttpsClientManager <<<----------");
    }

    @Override
    public void onCallbackFromCoreServiceManager(byte commandCode, byte[] data) {
        // Core-service notifications are only logged; this manager relies only on its HTTPS
        // callbacks.
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCallbackFromCoreServiceManager ----------");
    }

    @Override
    public void onCanBtActivatedFromCoreServiceManager(String vin) {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtActivatedFromCoreServiceManager ----------");
    }

    @Override
    public void onCanBtDisconnectedFromCoreServiceManager() {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onCanBtDisconnectedFromCoreServiceManager ----------");
    }

    @Override
    public void onErrorFromCoreServiceManager(ResultCode result, String exMessage) {
        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromCoreServiceManager ----------");
    }

    @Override
    public void onErrorFromHttpsClientManager(ResultCode result, String exMessage) {

        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Result :" + result);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Message:" + exMessage);
        Log.d("EVPHV_LIB", CLASS_NAME + ":--Is Requesting:" + _isRequestingToTsc);
        
        // HTTPS errors are forwarded only while a request is outstanding, so errors raised after
        // cancelUpdate are ignored.
        if (!_isRequestingToTsc) {
            return;
        }

        // The error becomes terminal MESSAGE_ERROR, whose handling cancels the schedule and clears
        // active managers.
        _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                new EvphvException(result, exMessage)));

        Log.d("EVPHV_LIB", CLASS_NAME + ":onErrorFromHttpsClientManager <<<----------");
    }

    @Override
    public void onSamlAssertionUpdatedFromHttpsClientManager(
            String samlAssertion) {
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManager ---------->>>");
        Log.d("EVPHV_LIB", CLASS_NAME + ":--New SAML Assertion received");

        // SAML updates are acted on only while a request is outstanding; otherwise the new
        // assertion is neither passed on nor stored.
        if (!_isRequestingToTsc) {
            return;
        }

        try {
            //  SAML更新があった場合、コアサービスへ伝える。
            String userId = _coreServiceAccessor.getUserId();
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) ----->>>");
            // The remote service returns an int that ResultCode.getValueOf maps back to a code;
            // any non-OK result becomes a terminal error.
            int samlResult = _coreServiceAccessor.getRemoteService().setSamlAssertion(userId, samlAssertion);
            Log.d("EVPHV_LIB", CLASS_NAME + ":--SAML Assertion Set (Remote Service) <<<-----:" + ResultCode.getValueOf(samlResult));
            ResultCode result = ResultCode.getValueOf(samlResult);
            if (result != ResultCode.OK) {
                throw new EvphvException(result);
            }

            // The local copy is replaced only after the remote service accepted the assertion, so
            // the next requestToTsc call reads the new value from the accessor.
            _coreServiceAccessor.setSamlAssertion(samlAssertion);
            
        } catch (EvphvException ex) {
            
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                    new EvphvException(ex.getResultCode(), ex.getMessage(), ex.getMessageEx())));
            
        } catch (Exception ex) {
            
            // Any other failure while passing on the assertion, such as an exception from the
            // remote service call, is logged and reported as an NG error.
            Log.e("EVPHV_LIB", CLASS_NAME, ex);
            _handler.sendMessage(_handler.obtainMessage(MESSAGE_ERROR,
                    new EvphvException(ResultCode.NG)));
            
        }
        
        Log.d("EVPHV_LIB", CLASS_NAME + ":onSamlAssertionUpdatedFromHttpsClientManager <<<----------");
    }
    
}
