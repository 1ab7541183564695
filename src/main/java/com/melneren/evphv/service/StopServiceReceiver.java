/*
 * Stops BluetoothService when the broadcast carries a sender-name extra naming some package other
 * than this one. It then commits activeService=false to the shared preference file, so
 * StartServiceReceiver neither restarts the service nor arms its next alarm. A missing extra, or
 * one equal to this app's own package name, leaves everything unchanged.
 */
package com.melneren.evphv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melneren.evphv.common.generic.Log;

/**
 * サービス停止レシーバー<br/>
 * サービスを停止させる為のブロードキャストを受け取るレシーバです。
 */
public class StopServiceReceiver extends BroadcastReceiver {
	private static final String CLASS_NAME = "StopServiceReceiver";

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
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Intent Action:" + intent.getAction());
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Intent Extra :com.example.evphv.extra.SENDER_NAME:"
				+ intent.getStringExtra("com.melneren.evphv.extra.SENDER_NAME"));

		String senderName;
		// 送信元パッケージ名
		senderName = intent.getStringExtra("com.melneren.evphv.extra.SENDER_NAME");
		// The null check comes first so that a broadcast without the extra cannot throw. Requests
		// that name this package as the sender are ignored.
		if (senderName != null && (! senderName.equals(context.getPackageName()))) {
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Stop Service ----->>>");
			// サービス停止
			Intent stopServiceIntent = new Intent(context, BluetoothService.class);
			stopServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.stopService(stopServiceIntent);
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Stop Service <<<-----");
			
	   		// 共通プリファレンス取得
    		SharedPreferences sp;
	    	sp = context.getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = null;
	    	edit = sp.edit();
	    	edit.putBoolean("activeService", false);
	    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Shared Preferences Commit ----->>>");
	    	// commit writes synchronously, so the cleared flag is stored before onReceive returns.
	    	edit.commit();
	    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Data:activeService:" + "false");
	    	Log.d("EVPHV_SERVICE", CLASS_NAME + ":--Shared Preferences Commit <<<-----");

		}

		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onReceive <<<----------");
		
	}

}
