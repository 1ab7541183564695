/*
 * Base activity for the certification screens. On a Back key press it stops the core service,
 * unless the subclass has set backKeyBlocked or the settings mark the service as resident. It also
 * keeps a receiver for the close-system-dialogs broadcast registered from onCreate until
 * onDestroy. Subclasses must call super.onCreate, so that the receiver exists before onDestroy
 * unregisters it.
 */
package com.melneren.econnect.act.certification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.PsuhHomeReceiver;
import com.melneren.evphv.lib.core.CoreServiceManager;

public class CertificationBase extends Activity
{
    private static final String TAG = CertificationBase.class.getName();
    
    private BroadcastReceiver homeKeyReceiver = null;
    
    /**
     * Public, so subclasses or other callers can suppress the service stop on Back. onCreate
     * resets it to false each time the activity is created.
     */
    public boolean backKeyBlocked = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        
        AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent ---------->>>");
        
        // Only the ACTION_DOWN half of a Back press is acted on, so one press stops the service
        // once and not again on ACTION_UP.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            if (backKeyBlocked == false)
            {                
                stopCoreServiceIfNotResident();
            }
        }
        
        AppLog.log("EVPHV_UI", TAG + ".dispatchKeyEvent <<<----------");
        
        // The event still goes to the framework afterwards, so Back keeps its normal effect, such
        // as finishing the activity, after the service has been stopped.
        boolean result = super.dispatchKeyEvent(event);
        
        return result;
    }
    
    private void stopCoreServiceIfNotResident()
    {
        CoreServiceManager coreServiceManager = CoreServiceManager.getInstance(this);
        // A resident service is meant to outlive the UI, so it is left running; only a
        // non-resident setting leads to stopService.
        boolean residentService = coreServiceManager.getSettingManager().getResidentService();
        if (!residentService)
        {
            boolean serviceStopped = coreServiceManager.stopService();
            AppLog.log("EVPHV_UI", TAG + ".CoreServiceManager.stopService()." + serviceStopped);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        backKeyBlocked = false;
        
        IntentFilter homeFilter = new IntentFilter();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the Home key is pressed, among other
        // cases, which is how Home presses reach the receiver.
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        homeKeyReceiver = new PsuhHomeReceiver();
        registerReceiver(homeKeyReceiver, homeFilter);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(homeKeyReceiver);
    }

}
