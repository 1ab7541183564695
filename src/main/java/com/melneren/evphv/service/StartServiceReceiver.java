/*
 * On any broadcast it receives, reads two flags from the shared preference file. When the service
 * is marked active, it arms a one-shot wake-up alarm five minutes ahead that broadcasts the
 * START_SERVICE action to this package. When the service is also marked resident, it starts
 * BluetoothService, as a foreground service on API 26 and later. StopServiceReceiver clears the
 * active flag, which turns off both steps.
 */
package com.melneren.evphv.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.melneren.evphv.common.generic.Log;

/**
 * サービス開始レシーバー<br/>
 * サービスを開始させる為のブロードキャストを受け取るレシーバです。
 */
public class StartServiceReceiver extends BroadcastReceiver {
	private static final String CLASS_NAME = "StartServiceReceiver";

	/****************************************************************************************************
	 * public override メソッド
	 ****************************************************************************************************/
	/**
	 * ブロードキャストを受領した時の処理<br/>
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            インテント
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onReceive ---------->>>");
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Context Packege:" + context.getPackageName());
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Intent Action  :" + intent.getAction());

    	// 共通プリファレンス取得
    	SharedPreferences sp;
    	sp = context.getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);
    	// Missing keys default to inactive and resident. With no saved flags nothing happens here
    	// until activeService has been written true.
    	boolean activeService;
    	boolean residentService;
    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Shared Preferences ----->>>");

    	// "サービス動作中"
    	activeService = sp.getBoolean("activeService", false);
    	// "サービス常駐"
    	residentService = sp.getBoolean("residentService", true);
    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Data:activeService:" + activeService);
    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Data:residentService:" + residentService);

    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Shared Preferences <<<-----");
    	
		if (activeService == true) {
	        // アラームマネージャー取得
	        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        
	        // インテント生成
	        Intent alarmIntent = new Intent("com.melneren.evphv.action.START_SERVICE");
	        // アプリのパッケージ名を設定(※必須)
	        alarmIntent.setPackage(context.getPackageName());
	        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	        // PendingIntent生成
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 5分後　タイマー開始
			long triggerTime = System.currentTimeMillis() + 300000L;
			// 300000 ms is five minutes of wall-clock time, and RTC_WAKEUP wakes the device when
			// it fires. The PendingIntent always uses request code 0 with FLAG_UPDATE_CURRENT, so
			// each receipt replaces the earlier pending alarm for the same intent rather than
			// adding another.
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Alarm Manager Set Repeating ----->>>");
			//5分タイマーを開始する
			alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Interval:" + 300000);
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Alarm Manager Set Repeating <<<-----");
		}
		
		if( (activeService == true) && (residentService == true) ) {
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Start Service ----->>>");
			// サービス開始
			Intent startServiceIntent = new Intent(context, BluetoothService.class);
			startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// API 26 and later restrict starting services from the background, so
			// startForegroundService is used there. The platform then expects the started service
			// to move into the foreground shortly afterwards.
			if (Build.VERSION.SDK_INT >= 26){
				context.startForegroundService(startServiceIntent);
			} else {
				context.startService(startServiceIntent);
			}
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Start Service <<<-----");
		}

		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onReceive <<<----------");
		
	}

}
