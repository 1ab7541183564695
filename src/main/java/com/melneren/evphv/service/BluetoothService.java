package com.melneren.evphv.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.melneren.econnect.R;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The core service. It runs in the foreground, answers the library through the AIDL interface
 * (BluetoothService$1), keeps the local database, and waits for the car's CAN-BT adapter to
 * connect over RFCOMM (the phone is the server). The car's requests and replies are handled by
 * ConnectedTask, its uploads by UploadTask.
 */
public class BluetoothService extends Service {
	private static final String CLASS_NAME = "BluetoothService";

	/** RFCOMM service record the car connects to (serial port profile). */
	private static final String SERVICE_NAME = "EvphvService";
	private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String NOTIFICATION_CHANNEL_ID = "com.melneren.evphv.service";
	private static final int NOTIFICATION_ID_SERVICE = 1;
	private static final int NOTIFICATION_ID_UPLOAD_COMPLETE = 2;

	/** Preference holding the database key (hex), made once on the first start. */
	private static final String PREFERENCE_DB_KEY = "dbEncryptionKey";

	// AIDLのリレー、待ち受け再開
	Handler handler;
	Handler relayHandler;
	Runnable runnable;

	// 接続処理
	Lock lock;
	ExecutorService exec;
	BluetoothService$AcceptTask acceptTask;
	ConnectedTask connectedTask;
	BluetoothAdapter btAdapter;

	// コールバック先
	RemoteCallbackList _remoteCallbackList;

	// CAN-BTとの接続状態
	String connectedCanBtId;
	String selectedCanBtId;
	boolean isRequestingToCanBt;
	boolean isResponsingToCanBt;
	boolean _canBtActivationMode;
	long startRequestTime;
	long waitResponseTime;
	long startResponseTime;
	long waitUntilReceiveCompleted;
	byte responseCommandCls;
	byte[] encryptionKey;

	// アップロード
	BlockingQueue<UploadData> uploadQueue;
	UploadTask uploadTask;

	// 接続中CAN-BTのユーザーのセッション
	String userId;
	String password;
	String samlAssertion;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onCreate ---------->>>");

		handler = new Handler();
		relayHandler = new BluetoothService$2(this);
		runnable = new BluetoothService$3(this);
		lock = new ReentrantLock();
		exec = Executors.newCachedThreadPool();
		_remoteCallbackList = new RemoteCallbackList();
		uploadQueue = new LinkedBlockingQueue<UploadData>();

		SharedPreferences sp = getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);
		// DBの暗号化キーはDBを使う前に設定する
		String dbKey = sp.getString(PREFERENCE_DB_KEY, "");
		if (dbKey.length() == 0) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			dbKey = Utils.bytesToHexString(key);
		}
		// "サービス動作中": StartServiceReceiver restarts the service while this is set.
		sp.edit().putString(PREFERENCE_DB_KEY, dbKey).putBoolean("activeService", true).commit();

		DbManager dbManager = new DbManager(this);
		dbManager.setEncryptionKey(Utils.hexStringToBytes(dbKey));
		try {
			dbManager.openDatabase();
			dbManager.createTable();
		} catch (Exception e) {
			Log.e("EVPHV_SERVICE", CLASS_NAME, e);
		} finally {
			dbManager.close();
		}

		// 5分ごとのサービス再開アラームを開始する
		Intent startIntent = new Intent("com.melneren.evphv.action.START_SERVICE");
		startIntent.setPackage(getPackageName());
		sendBroadcast(startIntent);

		// Bluetoothの待ち受け開始
		handler.post(runnable);

		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onCreate <<<----------");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onStartCommand ----------");
		// Started with startForegroundService, so the notification must be shown at once.
		startForeground(NOTIFICATION_ID_SERVICE, buildNotification(getString(R.string.core_service_running)));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onBind ----------");
		return new BluetoothService$1(this);
	}

	@Override
	public void onDestroy() {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onDestroy ---------->>>");
		handler.removeCallbacks(runnable);
		lock.lock();
		try {
			if (acceptTask != null) {
				acceptTask.cancel();
			}
			if (connectedTask != null) {
				connectedTask.cancel();
			}
		} finally {
			lock.unlock();
		}
		exec.shutdownNow();
		_remoteCallbackList.kill();
		stopForeground(true);
		super.onDestroy();
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onDestroy <<<----------");
	}

	/**
	 * Starts listening for the car on the RFCOMM service record.
	 */
	void startup() {
		lock.lock();
		try {
			// A link lost while the service is destroyed posts this again; nothing may start then.
			if (acceptTask != null || exec.isShutdown()) {
				return;
			}
			acceptTask = new BluetoothService$AcceptTask(this, SERVICE_NAME, SERVICE_UUID);
			exec.execute(new CancellingTask(exec, acceptTask));
		} catch (IOException e) {
			// 10秒後に再挑戦
			Log.e("CarViewer", "startup failed.", e);
			btAdapter = null;
			handler.postDelayed(runnable, 10000);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * True when the ID belongs to an activated vehicle stored for some user.
	 */
	boolean searchCanBtId(String canBtId) {
		DbManager dbManager = new DbManager(this);
		try {
			dbManager.openDatabase();
			return dbManager.getUserIdByCanBtId(canBtId) != null;
		} catch (Exception e) {
			Log.e("CarViewer", "searchCanBtId failed.", e);
			return false;
		} finally {
			dbManager.close();
		}
	}

	/**
	 * Makes the ID the connected CAN-BT and loads its key and its user's session from the DB.
	 */
	void connectCanBt(byte[] canBtIdBytes) {
		String canBtId = new String(canBtIdBytes);
		DbManager dbManager = new DbManager(this);
		lock.lock();
		try {
			dbManager.openDatabase();
			userId = dbManager.getUserIdByCanBtId(canBtId);
			password = dbManager.getPassword(userId);
			samlAssertion = dbManager.getSamlAssertion(userId);
			encryptionKey = dbManager.getEncryptionKey(canBtId);
			connectedCanBtId = canBtId;
			Log.d("EVPHV_SERVICE", CLASS_NAME + ":[CONNECTED CAN-BT ID] SET = " + connectedCanBtId);
		} catch (Exception e) {
			Log.e("CarViewer", "connectCanBt failed.", e);
		} finally {
			lock.unlock();
			dbManager.close();
		}
	}

	void dumpMessage(String message) {
		Log.d("CarViewer", message);
	}

	void writeLogBytes(String title, byte[] data) {
		writeLogBytes(title, data, 0, data.length);
	}

	void writeLogBytes(String title, byte[] data, int offset, int length) {
		Log.d("CarViewer", title + "=" + Utils.bytesToHexString(data, offset, length));
	}

	void showUploadCompleteNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID_UPLOAD_COMPLETE, buildNotification(getString(R.string.core_upload_complete)));
	}

	private Notification buildNotification(String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.build();
	}
}
