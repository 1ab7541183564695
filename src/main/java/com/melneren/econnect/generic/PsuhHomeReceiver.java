package com.melneren.econnect.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melneren.evphv.lib.core.CoreServiceManager;

/**
 * Home key handling. Screens register it for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends
 * with the reason "homekey" when Home is pressed. Like the Back key, Home stops the service unless
 * it is set to stay resident.
 */
public class PsuhHomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"homekey".equals(intent.getStringExtra("reason"))) {
            return;
        }
        CoreServiceManager service = CoreServiceManager.getInstance(context);
        if (!service.getSettingManager().getResidentService()) {
            AppLog.log("EVPHV_UI", "PsuhHomeReceiver.CoreServiceManager.stopService()." + service.stopService());
        }
    }
}
