/*
 * Lists failed air-conditioner timer entries of error type 2 inside the remote climate tab host,
 * without sending any requests. onResume rebuilds the list each time from the failed list the tab
 * activity stored under _FAILED_LIST_, grouping rows under date headers. The back key leads to the
 * add-reservation tab with a FROM_FAILED origin marker, and onOKBtn switches to the reservation
 * list tab.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.evphv.lib.core.CoreServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * エアコンタイマー失敗一覧画面
 * 
 */
public class RemoteClimateFailedList extends ListActivity {

    /** クラス名 */
    static final String TAG = RemoteClimateFailedList.class.getName();

    /** 親アクティビティ */
    RemoteClimateTabActivity tabActivity = null;

    /** バックボタン */
    private ImageButton backButton = null;
    
    /** OKボタン */
    private Button okButton = null;

    /**
     * バックボタン押下時処理
     * 
     * @param event 引数
     * @return true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.debug("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");

        // Only ACTION_DOWN of the back key is consumed and routed to onBackBtn; everything else
        // goes to the default dispatch.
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
     * 次画面遷移
     * 引数にnullを渡すことでバックボタン押下時処理も兼ねる。
     */
    public void onBackBtn(final View view) {
        AppLog.debug("EVPHV_UI", TAG + ".onClick Back");
        
        // AddReservationのActivity呼び出し
        Map<String, Object> params = new HashMap<String, Object>();
        // The origin marker is stored before the tab switch, so the add-reservation tab can read
        // it under _ADD_RESERVATION_; view is never read, so the back key can pass null.
        params.put("_FROM_ACTIVITY_", 
                ActivityOrigin.FROM_FAILED);
        tabActivity.putParams("_ADD_RESERVATION_", params);
        tabActivity.setCurrentTab(RemoteClimateTabActivity.addReservationTag, null);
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
            setContentView(R.layout.remote_climate_failed_list_360dp);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.remote_climate_failed_list);
        }
        
        // 親のActivityを取得
        this.tabActivity = (RemoteClimateTabActivity) this.getParent();
        
        // インスタンスを取得。
        CoreServiceManager.getInstance(this);

        // 画面部品を取得。
        this.backButton = (ImageButton)this.findViewById(R.id.remote_climate_list_button_back);
        // tabActivity comes from getParent, so this screen must run inside
        // RemoteClimateTabActivity. The back and OK buttons each get a listener object holding
        // this activity.
        this.okButton = (Button)this.findViewById(R.id.remote_climate_failed_list_button_ok);
        
        backButton.setOnClickListener(new FailedListBackListener(this));
        okButton.setOnClickListener(new FailedListOkListener(this));
              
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
     * Okボタン押下後画面遷移
     * 
     * @param view ビュー
     */
    public void onOKBtn(final View view) {
        AppLog.debug("EVPHV_UI", TAG + ".onAddBtn ---------->>>");
        // Switches to the reservation list tab without writing any shared parameters.
        tabActivity.setCurrentTab(RemoteClimateTabActivity.reserveListTag, null);
        AppLog.debug("EVPHV_UI", TAG + ".onAddBtn ---------->>>");
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug("EVPHV_UI", TAG + ".onPause ---------->>>");


        AppLog.debug("EVPHV_UI", TAG + ".onPause <<<----------");
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {

        super.onResume();

        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");

        // Parameters are read again on every resume, so changes stored while the screen was away
        // are picked up. Here failedList is a local variable and stays null when no parameters are
        // stored.
        Map<String, Object> params = tabActivity.getParams("_FAILED_LIST_");
        List failedList = null;
        if (params != null) {
        	failedList = (List) params.get("_FAILED_LIST_");
        }
        
        // リスト作成
        List arrayList = new ArrayList();

          
    	// Grouping works as on the deletion list, but for error type 2. A change from chkDate adds
    	// a FailedItem header (true) before the row item (false): dates A, B, B give header A,
    	// row, header B, row, row. A label that cannot be formatted gets an empty date, which
    	// matches the initial chkDate.
    	String chkDate = "";
        for (ReservationData m : (List<ReservationData>)failedList) {
        	String date;
        	try {
        		date = EvUtils.formatIsoDate(m.getLabel());
        	} catch (Exception e) {
        		AppLog.error("EVPHV_UI", TAG, e);
        		date = "";
        	}

        	if (m.getErrorDetail().getErrorType() == 2) {
	            // アイテム
	            FailedItem item = null;
	            // リスト作成
	            if (chkDate.equals(date)) {
	                item = new FailedItem(this, false, m);
	                arrayList.add(item);		
	        	} else {
	                item = new FailedItem(this, true, m);
	                arrayList.add(item);
	                item = new FailedItem(this, false, m);
	                arrayList.add(item);
	                chkDate = date;
	        	}
        	}
        	m.getLabel();
        }

        // The adapter gets the row layout and the label row layout together with the header and
        // row items.
        setListAdapter(new FailedListAdapter(this, this, 
        		R.layout.remote_climate_failed_list_row, 
        		R.layout.remote_climate_list_label_row, arrayList));
        

        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");

    }


}
