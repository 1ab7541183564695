/*
 * Lists failed air-conditioner timer entries of error type 1 inside the remote climate tab host
 * and sends remove and add requests for them. onResume reads the failed list that the tab activity
 * stored under _FAILED_LIST_, groups the entries under date headers in the list adapter, and binds
 * the core service; onPause unbinds it again. replaceSelectedItem chooses between a remove request
 * and an add request. When a remove is sent, its reply in onUpdate triggers the add, so a full
 * sequence is remove then add, and the final success switches to the reservation list tab. A
 * failure while building, sending or reading a reply ends in a non-cancelable error dialog.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.melneren.econnect.R;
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
 * タイマー削除エラーリスト画面
 * 
 */
public class RemoteClimateDelList extends ListActivity implements
        AdapterView.OnItemClickListener, ICoreServiceListener, IHttpsConnectionListener {

    /** クラス名 */
    static final String TAG = RemoteClimateDelList.class.getName();
    /** コアサービスマネージャ */
    private CoreServiceManager coreServiceManager = null;
    /** 親アクティビティ */
    RemoteClimateTabActivity tabActivity = null;
    /** 通信設定 */
    private HttpsConnectionManager connectionManager = null;
    /** バックボタン */
    private ImageButton backButton = null;
    /** プログレス */
    private ProgressBar progressBar = null;
    
    /**
     * Failed一覧
     */
    private List failedList = null;
    
    /** タイマーIDの選択用 */
    private String deleteSettingId = "";
    /** タイマー設定ID */
    private String timerSettingId = "";
    /** 完了日時 */
    private String completionDateTime = "";
    
    /**
     * 通信エラーのタイマーを選択する
     * 
     * @param selected 選択データ
     */
    final void replaceSelectedItem(final ReservationData selected) {
        // The id and date fields set here are read again by onUpdate when the first reply arrives,
        // so they carry state between a request and its callback.
        AppLog.debug("EVPHV_UI", TAG + " replaceSelectedItem ----->>>");

        // The method first assumes the selected timer must be removed; the loop below may move
        // this id into timerSettingId and clear it, which turns the work into an add request only.
        deleteSettingId = selected.getReservationId();

        // A selected entry that carries an error code itself sends no request and only switches to
        // the reservation list tab.
        if (!selected.getErrorDetail().getErrorCode().equals("")) {
            tabActivity.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
        } else {
        	// The loop scans the whole failed list, not just the selection. Each entry with a
        	// non-empty error code overwrites completionDateTime and timerSettingId, so the last
        	// such entry wins; if no entry matches, both fields keep their values from an earlier
        	// call, which start as empty strings.
        	for (ReservationData dd : (List<ReservationData>)failedList) {
        		if (!"".equals(dd.getErrorDetail().getErrorCode())) {
        			completionDateTime = dd.getLabel();
        			timerSettingId = dd.getReservationId();
        			// Example: selected id T1 and a matching entry with an empty id give
        			// timerSettingId T1 and an empty deleteSettingId, so only an add is sent. A
        			// matching entry with id T2 leaves deleteSettingId at T1, so T1 is removed
        			// first and T2 is added after the reply.
        			if (timerSettingId.equals("")) {
            			timerSettingId = deleteSettingId;
        				deleteSettingId = "";
        			}
        		}
        	}
            AppLog.debug("EVPHV_UI", TAG + " DeleteTimerSettingId=" + deleteSettingId);
            AppLog.debug("EVPHV_UI", TAG + " completionDateTime=" + completionDateTime);
            AppLog.debug("EVPHV_UI", TAG + " timerSettingId=" + timerSettingId);
            
        	// An empty deleteSettingId selects the add request directly; otherwise the remove is
        	// sent now and the add waits for onUpdate.
        	ResultCode result = ResultCode.NG;
            if (deleteSettingId.equals("")) {
            	result = requestReplaceOneTimeTimer(timerSettingId, completionDateTime);
            } else {
        		result = requestRemoveOneTimeTimer(deleteSettingId);
            }
            // OK only means the request was issued. The outcome arrives later through onUpdate or
            // onUpdateError, and both hide the progress again.
            if (result.equals(ResultCode.OK)) {
                setProgressVisible(true);
            } else {
                // 通信エラーダイアログ表示
                showErrorDialog(R.string.Receive_VIN_failed_Retry_later);
            }
        }
        AppLog.debug("EVPHV_UI", TAG + " replaceSelectedItem <<<-----");
    }
    
    /**
     * タイマー削除エラーリスト参照(通信)
     * 
     * @return resultCode
     */
    private ResultCode requestRemoveOneTimeTimer(final String timerId) {
        // Builds the removal XML from the user id, SAML assertion and VIN held by the core service
        // manager plus the given timer id, and posts it to the remove endpoint with this activity
        // as listener. Any exception while building or sending turns the result into NG; only the
        // ones that are not XmlGeneratorException are logged.
        AppLog.debug("EVPHV_UI", TAG + ".requestAirConTimerRemoveOneTime " + "---------->>>");

        ResultCode resultCode = ResultCode.OK;

        // XML作成クラス
        XmlGenerator2 xmlGenerator = new XmlGenerator2();

        try {
            // xml作成
            String abstractXml = xmlGenerator.generateAirConTimerRemoveOneTime(coreServiceManager.getUserId(),
                                                                        coreServiceManager.getSamlAssertion(),
                                                                        coreServiceManager.getVehicleInfo().getVin(),
                                                                        timerId);

            // 更新リクエスト発行
            resultCode = connectionManager.requestUpdate("/remoteservices/RemovePreACTimerSettings",
                                                         abstractXml,
                                                         10,
                                                         RemoteClimateFlags.enabled,
                                                         this);

        } catch (XmlGeneratorException xmle) {
            resultCode = ResultCode.NG;
        } catch (Exception e) {
            AppLog.error("EVPHV_UI", TAG, e);
            resultCode = ResultCode.NG;
        }

        AppLog.debug("EVPHV_UI", TAG + ".requestAirConTimerRemoveOneTime <<<----------");

        return resultCode;
    }


    /**
     * タイマー削除エラーリスト追加(通信)
     * 
     * @return resultCode
     */
    private ResultCode requestReplaceOneTimeTimer(final String timerId, String completionDateTime) {
        // Follows the same flow as requestRemoveOneTimeTimer, but posts to the add endpoint and
        // also sends the completion date time. This parameter shadows the field of the same name,
        // and both callers pass that field.
        AppLog.debug("EVPHV_UI", TAG + ".requestAirConTimerReplaceOneTime " + "---------->>>");

        ResultCode resultCode = ResultCode.OK;

        // XML作成クラス
        XmlGenerator2 xmlGenerator = new XmlGenerator2();

        try {
            // xml作成
            String abstractXml =  xmlGenerator.generateAirConTimerReplaceOneTime(
                                                  coreServiceManager.getUserId(),
                                                  coreServiceManager.getSamlAssertion(),
                                                  coreServiceManager.getVehicleInfo().getVin(), 
                                                  timerId,
                                                  completionDateTime);

            // 更新リクエスト発行
            resultCode = connectionManager.requestUpdate("/remoteservices/AddPreACTimerSettings",
                                                         abstractXml,
                                                         10, RemoteClimateFlags.enabled, this);

        } catch (XmlGeneratorException xmle) {
            resultCode = ResultCode.NG;
        } catch (Exception e) {
            AppLog.error("EVPHV_UI", TAG, e);
            resultCode = ResultCode.NG;
        }

        AppLog.debug("EVPHV_UI", TAG + ".requestAirConTimerReplaceOneTime <<<----------");

        return resultCode;
    }

    /**
     * エラーダイアログを表示する。
     * 
     * @param id メッセージリソースID
     */
    private void showErrorDialog(final int id) {

        // Every caller gets here after a request has ended or could not be issued, so the progress
        // is hidden first.
        setProgressVisible(false);

        // アラートダイアログを生成。
        AlertDialog.Builder builder = new AlertDialog.Builder(tabActivity);

        // メッセージを設定。
        builder.setMessage(id);

        // The dialog is built on the parent tab activity's context and cannot be cancelled, so
        // only the OK button, handled by DelConfirmClickListener, closes it.
        builder.setCancelable(false);
        
        // OKボタンのテキストを設定。
        builder.setPositiveButton(this.getString(R.string.ok),
                                  new DelConfirmClickListener(this));

        // アラートダイアログを表示。
        builder.show();

    }

    /**
     * プログレスの表示／非表示設定
     * 
     * @param visible 表示／非表示
     */
    private void setProgressVisible(final boolean visible) {

        // INVISIBLE keeps the bar's layout space, so showing or hiding it does not shift the list;
        // indeterminate mode is on only while the bar is visible.
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        progressBar.setVisibility(visibility);
        progressBar.setIndeterminate(visible);

    }

    /**
     * バックボタン押下時処理
     * 
     * @param event 引数
     * @return true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent " + "---------->>>");

        // Only ACTION_DOWN of the back key is consumed and routed to onBackBtn; its ACTION_UP and
        // all other keys go to the default dispatch, and the exit log line is skipped when the key
        // is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 戻るボタン押下
                onBackBtn(null);
                return true;
            }
        }

        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
        return super.dispatchKeyEvent(event);
    }

    /**
     * 次画面遷移 引数にnullを渡すことでバックボタン押下時処理も兼ねる。
     * 
     * @param view ビュー
     */
    public void onBackBtn(final View view) {
        AppLog.debug("EVPHV_UI", TAG + " onBackBtn ----->>>");

        // AddReservationのActivity呼び出し
        Map<String, Object> params = new HashMap<String, Object>();
        // The origin marker is stored before the tab switch, so the add-reservation tab finds it
        // under _ADD_RESERVATION_ when it becomes current; view is never read, which lets the back
        // key pass null.
        params.put("_FROM_ACTIVITY_", ActivityOrigin.FROM_FAILED);
        tabActivity.putParams("_ADD_RESERVATION_", params);
        tabActivity.setCurrentTab(RemoteClimateTabActivity.addReservationTag, null);
        AppLog.debug("EVPHV_UI", TAG + " onBackBtn <<<-----");
    }

    /**
     * onCreate
     * 
     * @param savedInstanceState　保存インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");

        super.onCreate(savedInstanceState);

        // * タイトルを非表示にする。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        boolean isWideScreenUnsupported = EvUtils.isWideScreenUnsupported(dm);

        if (isWideScreenUnsupported) {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.remote_climate_del_list_360dp);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.remote_climate_del_list);
        }


        // 親のActivityを取得
        this.tabActivity = (RemoteClimateTabActivity) this.getParent();

        // インスタンスを取得。
        this.coreServiceManager = CoreServiceManager.getInstance(this);
        // 画面部品を取得。
        this.backButton = (ImageButton) this.findViewById(R.id.remote_climate_list_button_back);
        // tabActivity was taken from getParent above, so this screen must run inside
        // RemoteClimateTabActivity, or the cast throws; every tab switch and error dialog depends
        // on it.
        this.progressBar = (ProgressBar) this.findViewById(R.id.remote_climate_del_list_progress);
        // This connection manager is used by both request methods and by onPause and onResume to
        // cancel a pending update.
        this.connectionManager = coreServiceManager.getHttpsConnectionManager();

        this.backButton.setOnClickListener(new BackButtonClickListener(this));

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");

    }

    /**
     * オーバーライド
     * 
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("EVPHV_UI", TAG + ".onDestroy ----------");
    }

    /**
     * onItemClick
     * 
     * @param parent 親ビュー
     * @param view ビュー
     * @param pos 位置
     * @param id 行ID
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int pos, 
            final long id) {
        AppLog.debug("EVPHV_UI", TAG + ".onItemClick ---------->>>");
        // Only the position is logged; no request is sent from here.
        AppLog.debug("EVPHV_UI", TAG + ".pos=" + pos);

        AppLog.debug("EVPHV_UI", TAG + ".onItemClick <<<----------");

    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("EVPHV_UI", TAG + ".onPause ---------->>>");
        // Pausing hides the progress, cancels any pending update and unbinds the service that
        // onResume bound.
        setProgressVisible(false);
        connectionManager.cancelUpdate();

        coreServiceManager.unbindService();

        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {

        super.onResume();

        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");

        // 実行中の通信をキャンセルする。
        connectionManager.cancelUpdate();

        // A pending update is cancelled first. When the tab has no stored parameters, failedList
        // keeps its previous value.
        Map<String, Object> params = tabActivity.getParams("_FAILED_LIST_");
        if (params != null) {
        	failedList = (List) params.get("_FAILED_LIST_");
        }
        
        // リスト作成
        List arrayList = new ArrayList();

          
    	// chkDate holds the date of the last header added, and only error type 1 entries are
    	// listed. A change of date adds a header item (true) before the row item (false): dates A,
    	// A, B give header A, row, row, header B, row, five items in all. A label that fails to
    	// format gets an empty date, which matches the initial chkDate, so a leading entry like
    	// that gets no header.
    	String chkDate = "";
        for (ReservationData m : (List<ReservationData>)failedList) {
        	String date;
        	try {
        		date = EvUtils.formatIsoDate(m.getLabel());
        	} catch (Exception e) {
        		AppLog.error("EVPHV_UI", TAG, e);
        		date = "";
        	}

        	if (m.getErrorDetail().getErrorType() == 1) {
	            // アイテム
	            TimerSelection item = null;
	            // リスト作成
	            if (chkDate.equals(date)) {
	                item = new TimerSelection(this, false, m);
	                arrayList.add(item);		
	        	} else {
	                item = new TimerSelection(this, true, m);
	                arrayList.add(item);
	                item = new TimerSelection(this, false, m);
	                arrayList.add(item);
	                chkDate = date;
	        	}
        	}
        	m.getLabel();
        }

        // The adapter receives both the row layout and the label row layout with the mixed header
        // and row items; the core service is bound afterwards with this activity as listener.
        setListAdapter(new RemoteClimateDelListAdapter(this, 
        		this, R.layout.remote_climate_del_list_row, 
        		R.layout.remote_climate_list_label_row, arrayList));

        // CoreService接続
        coreServiceManager.bindService(this);

        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");
    }

    /**
     * Both service callbacks only log, and nothing in this class waits for them.
     */
    @Override
    public void onServiceConnected() {
        AppLog.debug("EVPHV_UI", TAG + ".onServiceConnected ----------");
    }

    @Override
    public void onServiceDisconnected() {
        AppLog.debug("EVPHV_UI", TAG + ".onServiceDisconnected ----------");

    }

    /**
     * 送信処理(通信)
     * 
     * @param response 受信文字列
     * @param connection プロパティリスト
     */
    @Override
    public void onUpdate(final String response, final HttpsConnectionManager connection) {
        // Handles the reply to either request. A non-empty error code in the reply becomes a
        // CenterResponseException, so it shares the server-error dialog with parse failures.
        AppLog.debug("EVPHV_UI", TAG + ".onUpdate ---------->>>");
        AppLog.debug("EVPHV_UI", TAG + " " + response);
        setProgressVisible(false);

        // XmlParser
        XmlParser2 xmlParser = new XmlParser2();
        try {
            // エラー抽出
            ErrorElement errorElement = xmlParser.parseErrorElement(response);
            // レスポンスエラー
            if (errorElement.getErrorCode().length() != 0) {
                throw new CenterResponseException(errorElement.getErrorCode(),
                                                  errorElement.getErrorStatement());
            }
            // 削除のみの場合は画面を遷移させる。
            if (deleteSettingId.equals("")) {
                // An empty deleteSettingId means this reply answers an add request, so the
                // sequence is finished.
                tabActivity.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
            } else {
                // 追加用の設定を行う。
                deleteSettingId = "";
            	// The remove succeeded. Clearing deleteSettingId first makes the reply to this add
            	// take the finishing branch above.
            	ResultCode result = requestReplaceOneTimeTimer(timerSettingId, completionDateTime);
                if (ResultCode.OK == result) {
                    setProgressVisible(true);
                } else {
                    // 通信エラーダイアログ表示
                    showErrorDialog(R.string.Receive_VIN_failed_Retry_later);
                }
            }            
            
        } catch (CenterResponseException cre) {
            // 通信エラーダイアログを表示。
            showErrorDialog(R.string.remote_climate_del_list_server_ng);

        } catch (XmlParserException xpe) {
            // 通信エラーダイアログを表示。
            showErrorDialog(R.string.remote_climate_del_list_server_ng);

        } catch (Exception e) {
            AppLog.error("EVPHV_UI", TAG, e);
            // 通信エラーダイアログを表示。
            showErrorDialog(R.string.remote_climate_del_list_server_ng);

        }

        AppLog.debug("EVPHV_UI", TAG + ".onUpdate <<<----------");

    }

    /**
     * エラー通知
     * 
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     * @param connectionManager 通信設定
     */
    @Override
    public void onUpdateError(final ResultCode errorCode, final String errorMessage,
            final HttpsConnectionManager connectionManager) {

        // Transport failures from either request show the connection-error message, which is not
        // the server-error message used in onUpdate.
        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError ---------->>>");
        AppLog.debug("EVPHV_UI", TAG + ": errorCode=" + errorCode);
        AppLog.debug("EVPHV_UI", TAG + ": errorMessage=" + errorMessage);

        setProgressVisible(false);

        // 通信エラーダイアログを表示。
        showErrorDialog(R.string.remote_climate_del_list_connect_ng);

        AppLog.debug("EVPHV_UI", TAG + ".onUpdateError <<<----------");
        
    }

}
