/*
 * Shows a caution message before a remote climate action and reports the user's choice to the
 * calling activity through the activity result. onCreate picks one of two layouts from the display
 * metrics, fills the message from a template keyed by the vehicle type, and wires the OK and
 * cancel buttons to separate listener objects. cancel and confirm each set an empty result intent
 * with RESULT_CANCELED or RESULT_OK and then finish. A receiver for system-dialog-close broadcasts
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.PsuhHomeReceiver;
import com.melneren.evphv.lib.core.CoreServiceManager;

/**
 * 遠隔エアコン注意画面
 */
public class RemoteClimateCaution extends Activity {

    /** クラス名 */
    private static final String TAG = RemoteClimateCaution.class.getName();

    /** コアサービスマネージャ */
    private CoreServiceManager coreServiceManager = null;
    
    /** OKボタン */
    private Button okButton = null;
    
    /** キャンセルボタン */
    private Button cancelButton = null;
    
    /** ホームイベント受信 */
    private BroadcastReceiver homeReceiver = null;
    /**
     * キャンセルボタンを押す
     */
    public void cancel() {
        // An empty intent is still passed, so the caller gets a non-null data intent; only the
        // result code tells the two outcomes apart.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    /**
     * OKボタン押す
     */
    public void confirm() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * onCreate
     * 
     * @param savedInstanceState　保存インスタンス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppLog.debug("EVPHV_UI", TAG + ".onCreate ---------->>>");

        super.onCreate(savedInstanceState);

        // * タイトルを非表示にする。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The window feature request above must come before setContentView, or the platform
        // throws. When EvUtils reports the wide screen as unsupported, the 360dp layout is used;
        // otherwise the default layout is used.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        boolean isWideScreenUnsupported = EvUtils.isWideScreenUnsupported(dm);
        
        if (isWideScreenUnsupported) {
            AppLog.debug("EVPHV_UI", TAG + " 360dp");
            setContentView(R.layout.remote_climate_caution_360dp);
        } else {
            AppLog.debug("EVPHV_UI", TAG + " 320dp");
            setContentView(R.layout.remote_climate_caution);
        }

        // インスタンスを取得。
        this.coreServiceManager = CoreServiceManager.getInstance(this);
        

        
        // The text comes from template CTL03004 for the current vehicle type, so
        // coreServiceManager must already be set here; the vehicle type is read once and not
        // refreshed later.
        final TextView messageTextView = 
                (TextView)findViewById(R.id.remote_climate_caution_text);
        
        messageTextView.setText(EvUtils.getTemplateStringId(this,
                                                           "CTL03004",
                                                           coreServiceManager.getVehicleInfo().getVehicleType()));
        
        okButton = (Button)findViewById(R.id.remote_climate_caution_button_ok);
        cancelButton = (Button)findViewById(R.id.remote_climate_caution_button_cancel);
        
        // OK and cancel get different listener classes, and each is given this activity.
        okButton.setOnClickListener(new RemoteClimateCautionClickListener(this));
        cancelButton.setOnClickListener(new CautionClickListener(this));
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed, among other
        // cases; the receiver stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeReceiver = new PsuhHomeReceiver();
        registerReceiver(homeReceiver, intentFilter);
        

        AppLog.debug("EVPHV_UI", TAG + ".onCreate <<<----------");

    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when onCreate never reached registration, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        if (this.homeReceiver != null) {
            unregisterReceiver(this.homeReceiver);
        }
        AppLog.debug("EVPHV_UI", TAG + ".onDestroy()");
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

        AppLog.debug("EVPHV_UI", TAG + ".onResume ---------->>>");
        super.onResume();

        AppLog.debug("EVPHV_UI", TAG + ".onResume <<<----------");
    }
}
