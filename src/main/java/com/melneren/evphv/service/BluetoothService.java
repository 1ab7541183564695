/*
 * Keeps the car link and relays between it and every bound client. onCreate prepares the handlers,
 * the thread pool, the callback list and the upload queue; it makes or reads the database key,
 * creates the tables, and posts StartupTask. StartupTask waits for Bluetooth to be on and then
 * calls startup, which runs an AcceptTask. The acceptor turns the first accepted socket into a
 * ConnectedTask and closes itself. acceptTask and connectedTask are swapped under lock, and the
 * request fields tie a client's requestToCanBt call to the car's reply. Events for clients are
 * broadcast by RelayHandler.
 */
package com.melneren.evphv.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.melneren.econnect.R;
import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.generic.IRemoteServiceListener;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.generic.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The core service. It runs in the foreground, answers the library through the AIDL interface
 * (RemoteServiceBinder), keeps the local database, and waits for the car's CAN-BT adapter to
 * connect over RFCOMM (the phone is the server). The car's requests and replies are handled by
 * ConnectedTask, its uploads by UploadTask.
 */
public class BluetoothService extends Service {
	private static final String CLASS_NAME = "BluetoothService";

	/** RFCOMM service record the car connects to (serial port profile). */
	private static final String SERVICE_NAME = "EvphvService";
	private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String NOTIFICATION_CHANNEL_ID = "com.melneren.evphv.service";
	/**
	 * The two IDs differ, so the upload-complete notice is added next to the running-service
	 * notice instead of replacing it.
	 */
	private static final int NOTIFICATION_ID_SERVICE = 1;
	private static final int NOTIFICATION_ID_UPLOAD_COMPLETE = 2;

	/** Preference holding the database key (hex), made once on the first start. */
	private static final String PREFERENCE_DB_KEY = "dbEncryptionKey";

	// AIDLのリレー、待ち受け再開
	Handler handler;
	/**
	 * Both handlers are created in onCreate, so they use the main looper. StartupTask retries and
	 * RelayHandler broadcasts therefore run on the main thread, not on the socket threads.
	 */
	Handler relayHandler;
	/**
	 * The one StartupTask instance; keeping the reference lets onDestroy remove its pending
	 * retries with removeCallbacks.
	 */
	Runnable runnable;

	// 接続処理
	Lock lock;
	/**
	 * A cached pool, because the acceptor and each connection occupy a thread for a long time.
	 * Each runs wrapped in a CancellingTask.
	 */
	ExecutorService exec;
	/**
	 * Non-null while an acceptor is listening. startup refuses to create a second one, and
	 * AcceptTask.cancel clears it.
	 */
	AcceptTask acceptTask;
	/**
	 * Set by AcceptTask.accepted. requestToCanBt sends through it, and the binder's disconnect and
	 * mode switch cancel it.
	 */
	ConnectedTask connectedTask;
	/**
	 * Fetched lazily by StartupTask. startup clears it after a listen failure so the next retry
	 * fetches it again.
	 */
	BluetoothAdapter btAdapter;

	// コールバック先
	RemoteCallbackList _remoteCallbackList;

	// CAN-BTとの接続状態
	String connectedCanBtId;
	/**
	 * connectedCanBtId is the adapter actually linked, set in connectCanBt; selectedCanBtId is the
	 * one a client targets. requestToCanBt sends only when the two are equal.
	 */
	String selectedCanBtId;
	/**
	 * Marks a request sent to the car. Together with startRequestTime and waitResponseTime, it
	 * bounds how long requestToCanBt refuses new requests.
	 */
	boolean isRequestingToCanBt;
	/**
	 * True while the service is answering a request the car started; requestToCanBt then returns
	 * SERVICE_IS_BUSY.
	 */
	boolean isResponsingToCanBt;
	/**
	 * Raised by startCanBtActivationMode after it cuts the current link, and lowered by
	 * stopCanBtActivationMode.
	 */
	boolean _canBtActivationMode;
	long startRequestTime;
	long waitResponseTime;
	/**
	 * Time of the last reply to the car; requestToCanBt keeps a 20 ms gap after it before sending.
	 */
	long startResponseTime;
	long waitUntilReceiveCompleted;
	/**
	 * The command class the car's reply should carry for the pending request, for example 0x21
	 * after a 0x31 request.
	 */
	byte responseCommandCls;
	/**
	 * The connected adapter's key, loaded by connectCanBt together with the session below.
	 */
	byte[] encryptionKey;

	// アップロード
	BlockingQueue<UploadData> uploadQueue;
	UploadTask uploadTask;

	// 接続中CAN-BTのユーザーのセッション
	String userId;
	/**
	 * Session of the user who owns the connected adapter, loaded from the database by
	 * connectCanBt.
	 */
	String password;
	String samlAssertion;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onCreate ---------->>>");

		handler = new Handler();
		relayHandler = new RelayHandler(this);
		runnable = new StartupTask(this);
		lock = new ReentrantLock();
		exec = Executors.newCachedThreadPool();
		_remoteCallbackList = new RemoteCallbackList();
		uploadQueue = new LinkedBlockingQueue<UploadData>();

		// The key is settled before any DbManager is created, because every DbManager below needs
		// it before it opens.
		SharedPreferences sp = getSharedPreferences("com.melneren.evphv.preference", Context.MODE_PRIVATE);
		// DBの暗号化キーはDBを使う前に設定する
		String dbKey = sp.getString(PREFERENCE_DB_KEY, "");
		// Empty means the first start. Sixteen SecureRandom bytes are stored as 32 hex characters,
		// and later starts reuse the stored value, which lets the same database be opened again.
		if (dbKey.length() == 0) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			dbKey = Utils.bytesToHexString(key);
		}
		// "サービス動作中": StartServiceReceiver restarts the service while this is set.
		sp.edit().putString(PREFERENCE_DB_KEY, dbKey).putBoolean("activeService", true).commit();

		// Opened here only to create the tables. Every later use makes its own DbManager and
		// closes it in finally.
		DbManager dbManager = new DbManager(this);
		dbManager.setEncryptionKey(Utils.hexStringToBytes(dbKey));
		try {
			dbManager.openDatabase();
			dbManager.createTable();
		} catch (Exception e) {
			// A database failure is only logged; start-up continues and listening still begins.
			Log.e("EVPHV_SERVICE", CLASS_NAME, e);
		} finally {
			dbManager.close();
		}

		// 5分ごとのサービス再開アラームを開始する
		Intent startIntent = new Intent("com.melneren.evphv.action.START_SERVICE");
		// setPackage limits the broadcast to this app's own receivers.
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
		// START_STICKY asks Android to recreate the service after the system kills it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onBind ----------");
		// A new binder for each bind call. Each binder only wraps this service, so every client
		// shares its state.
		return new RemoteServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		Log.d("EVPHV_SERVICE", CLASS_NAME + ":onDestroy ---------->>>");
		// Pending StartupTask retries are removed first, so none can start an acceptor during
		// teardown.
		handler.removeCallbacks(runnable);
		// Cancelled under the same lock that startup and accepted use to swap these fields.
		// AcceptTask.cancel takes the lock again on this thread, which works because ReentrantLock
		// is reentrant.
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
		// shutdownNow interrupts the pool threads and makes any later startup call return at once
		// through isShutdown.
		exec.shutdownNow();
		// kill unregisters every client listener, so no further broadcast reaches anyone.
		_remoteCallbackList.kill();
		// true also removes the foreground notification.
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
			// Creating the AcceptTask opens the server socket; a failure there is caught below.
			acceptTask = new AcceptTask(this, SERVICE_NAME, SERVICE_UUID);
			// The blocking accept runs on a pool thread, never on the main thread that calls
			// startup.
			exec.execute(new CancellingTask(exec, acceptTask));
		} catch (IOException e) {
			// 10秒後に再挑戦
			Log.e("CarViewer", "startup failed.", e);
			// The adapter is cleared so the retry fetches it afresh. The retry reuses StartupTask,
			// which again checks that Bluetooth is on.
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
		// Opens the database just for this lookup; any failure answers false, the same as an
		// unknown ID.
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
		// The bytes are decoded with the platform default charset, which on Android is UTF-8.
		String canBtId = new String(canBtIdBytes);
		DbManager dbManager = new DbManager(this);
		lock.lock();
		try {
			dbManager.openDatabase();
			userId = dbManager.getUserIdByCanBtId(canBtId);
			password = dbManager.getPassword(userId);
			samlAssertion = dbManager.getSamlAssertion(userId);
			encryptionKey = dbManager.getEncryptionKey(canBtId);
			// Set last, so connectedCanBtId changes only after every lookup above has returned
			// without throwing.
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

	/**
	 * Its own ID keeps it separate from the running-service notification.
	 */
	void showUploadCompleteNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID_UPLOAD_COMPLETE, buildNotification(getString(R.string.core_upload_complete)));
	}

	private Notification buildNotification(String text) {
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating it again on every call only updates
		// the existing channel.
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

	/**
	 * リモートサービス
	 */
	static class RemoteServiceBinder extends IRemoteService.Stub {
	  final BluetoothService bluetoothService;
	  /**
	   * Serializes requestToCanBt across binder threads, so only one client at a time can check
	   * and update the request fields.
	   */
	  private final Object requestLock = new Object();

	  RemoteServiceBinder(BluetoothService service) {
	      super();
	      bluetoothService = service;
	  }

	  @Override
	  public void disconnectCanBt(String canBtId) {
	      Log.d("EVPHV_SERVICE", "BluetoothService:disconnectCanBt ---------->>>");      
	      // Only the adapter currently linked is cut; an ID that does not match it does nothing.
	      if (bluetoothService.connectedTask != null && bluetoothService.connectedCanBtId != null) {
	          if (bluetoothService.connectedCanBtId.equals(canBtId)) {
	              bluetoothService.connectedTask.cancelForModeSwitching();          
	          }
	      }
	      Log.d("EVPHV_SERVICE", "BluetoothService:disconnectCanBt <<<----------");
	  }

	  @Override
	  public String getConnectedCanBtId() {
	      return bluetoothService.connectedCanBtId;
	  }

	  @Override
	  public String getSelectedCanBtId() {
	      return bluetoothService.selectedCanBtId;
	  }

	  @Override
	  public boolean isConnectedWithCanBt() {
	      // A link counts as connected only once connectCanBt has set the ID, not as soon as a
	      // socket is accepted.
	      if (bluetoothService.connectedCanBtId != null) {
	          return true;
	      } else {
	          return false;
	      }
	  }

	  @Override
	  public void registerCallbackListener(IRemoteServiceListener listener) {
	      // RemoteCallbackList tracks each listener's binder and drops listeners whose client
	      // process has died.
	      bluetoothService._remoteCallbackList.register(listener);
	  }

	  @Override
	  public int removeLoginInfo(String userId) {

	      // Every database method here follows one pattern: a fresh DbManager, the work, close in
	      // finally, and any exception mapped to DATABASE_ERROR. Clients therefore receive an int
	      // code across the binder, never an exception.
	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.deleteLoginInfo(userId);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int removeLoginInfoAndVehicleInfo(String userId, String vin) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();
	          // Both deletes share one transaction. If either throws, setTransactionSuccessful is
	          // skipped before endTransaction runs in finally.
	          dbManager.beginTransaction();

	          dbManager.deleteLoginInfo(userId);
	          dbManager.deleteVehicleInfo(userId, vin);

	          dbManager.setTransactionSuccessful();
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.endTransaction();
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int removeVehicleInfo(String userId, String vin) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.deleteVehicleInfo(userId, vin);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int requestToCanBt(byte commandCls, byte[] commandData) {

	      Log.d("CarViewer", "requestToCanBt() start.");
	      ResultCode ret = ResultCode.NG;
	      // Every check and update below happens while holding requestLock.
	      synchronized (requestLock) {
	      try {
	          // [1]ターゲットのCAN-BT IDと実際に接続しているCAN-BTのIDが一致しているかどうかを判定
	          if (bluetoothService.selectedCanBtId == null || !(bluetoothService.selectedCanBtId.equals(bluetoothService.connectedCanBtId))) {
	              // Also chosen when nothing is linked. connectedCanBtId is then null, so equals
	              // is false; for example, selected "A" with nothing linked gives CAN_BT_MISMATCH.
	              ret = ResultCode.CAN_BT_MISMATCH;
	          } else if (bluetoothService.isResponsingToCanBt) {
	              // [2]CAN-BTからのレスポンス返却処理中の場合、CAN-BTへのリクエスト処理は排他
	              Log.d("CarViewer", "processing request from CAN-BT");
	              ret = ResultCode.SERVICE_IS_BUSY;
	          } else {
	              // now is read once and used for both the wait window and the 20 ms gap. Example
	              // with a request sent at t=5000 and a 2000 ms wait: a call at 6500 gets
	              // WAITING_RESPONSE_FROM_CAN_BT, while a call at 7000 or later sends anyway.
	              long now = Calendar.getInstance().getTimeInMillis();

	              Log.d("CarViewer", "now=" + now);
	              Log.d("CarViewer", "startRequestTime=" + bluetoothService.startRequestTime);

	              // [3]CAN-BTからのレスポンスを待っているかどうかを判定。また、レスポンスがない場合は指定時間以上経過しているかどうかも確認
	              if (bluetoothService.isRequestingToCanBt
	                      && (bluetoothService.startRequestTime + bluetoothService.waitResponseTime) > now) {
	                  // レスポンスを受け取っていない && レスポンスを待つ時間を超えていない
	                  Log.d("CarViewer", "waiting response from CAN-BT");
	                  ret = ResultCode.WAITING_RESPONSE_FROM_CAN_BT;
	              } else {
	                  // [4]CAN-BTへ取得リクエスト                        
	                  ByteBuffer commandDataBytes = null;
	                  // A null payload gives a null buffer, which is passed on as it is.
	                  if (commandData != null) {
	                      commandDataBytes = ByteBuffer.allocate(commandData.length);
	                      commandDataBytes.put(commandData);
	                  }

	                  Log.d("CarViewer", "startResponseTime=" + bluetoothService.startResponseTime);

	                  // CAN-BTにリクエストを送信する前に20ms空ける
	                  if ((bluetoothService.startResponseTime + 20) > now) {
	                      // For example, a last reply at t=1000 and now=1012 give an 8 ms wait.
	                      long sleep = (bluetoothService.startResponseTime + 20) - now;
	                      Log.d("CarViewer", "wait() msec=" + sleep);
	                      // wait serves as a timed pause on the binder's monitor. requestLock
	                      // stays held throughout, so other requests queue behind this one.
	                      synchronized (this) {
	                          this.wait(sleep);
	                      }
	                  }
	                  // The flags are set only after the send returns. If sending throws, the
	                  // earlier window stays and NG is returned. A new window is measured from
	                  // after the send, so the 20 ms pause does not shorten it.
	                  bluetoothService.connectedTask.sendDataToCanBt(commandCls, commandDataBytes, false);

	                  // フラグを立てる
	                  bluetoothService.isRequestingToCanBt = true;

	                  // レスポンスを待ち始めた時間を保持
	                  bluetoothService.startRequestTime = Calendar.getInstance().getTimeInMillis();

	                  // 要求コマンド種別別の設定
	                  switch (commandCls) {
	                      // Each known request waits 2000 ms for a reply whose class is 0x10 below
	                      // its own. Other classes keep the previous request's values.
	                      case 0x30:
	                          // レスポンスを待てる時間
	                          bluetoothService.waitResponseTime = 2000;
	                          // CAN-BTから返ってくるcommandCls
	                          bluetoothService.responseCommandCls = 0x20;
	                          break;
	                      case 0x31:
	                          // レスポンスを待てる時間
	                          bluetoothService.waitResponseTime = 2000;
	                          // CAN-BTから返ってくるcommandCls(commandClsは0x31だがレスポンスは0x21)
	                          bluetoothService.responseCommandCls = 0x21;
	                          break;
	                      case 0x32:
	                          // レスポンスを待てる時間
	                          bluetoothService.waitResponseTime = 2000;
	                          // CAN-BTから返ってくるcommandCls
	                          bluetoothService.responseCommandCls = 0x22;
	                          break;
	                      default:
	                          break;
	                  }

	                  ret = ResultCode.OK;
	              }
	          }
	      } catch (Exception e) {
	          // Any exception, such as an interrupted wait, is logged, and the call returns NG.
	          Log.e("CarViewer", "error!", e);
	      }
	      }
	      Log.d("CarViewer", "requestToCanBt() end. ResultCode:" + ret.getIntValue());
	      return ret.getIntValue();

	  }

	  @Override
	  public int setLoginInfo(String iD, String loginId, String loginPw) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.saveLoginInfo(iD, loginId, loginPw);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int setLoginInfoAndVehicleInfo(String userId, String loginId, String loginPw, List infoList) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();
	          dbManager.beginTransaction();

	          // LoginInfoにデータを保存
	          dbManager.saveLoginInfo(userId, loginId, loginPw);

	          // VehicleInfoにデータを保存
	          dbManager.saveVehicleInfo(userId, infoList);

	          dbManager.setTransactionSuccessful();
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.endTransaction();
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int setNickname(String iD, String vIN, String nickname) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.saveNickname(iD, vIN, nickname);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int setSamlAssertion(String iD, String samlAssertion) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.saveSamlAssertion(iD, samlAssertion);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public void setSelectedCanBtId(String selectedId) {

	      // Only records the target; nothing is sent. Later requests compare it with the linked
	      // ID.
	      bluetoothService.selectedCanBtId = selectedId;
	      Log.d("EVPHV_SERVICE", "BluetoothService:[SELECTED CAN-BT ID] SET = " + bluetoothService.selectedCanBtId);

	  }

	  @Override
	  public int setSrvSetInfoByType(String iD, String vIN, String setType, String sAT) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.saveSrvSetInfoByType(iD, vIN, setType, sAT);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public int setVehicleInfo(String iD, List infoList) {

	      ResultCode ret = ResultCode.OK;

	      DbManager dbManager = new DbManager(bluetoothService);
	      try {
	          dbManager.openDatabase();

	          dbManager.saveVehicleInfo(iD, infoList);
	      } catch (Exception e) {
	          Log.e("CarViewer", "BluetoothService", e);
	          ret = ResultCode.DATABASE_ERROR;
	      } finally {
	          dbManager.close();
	      }
	      return ret.getIntValue();

	  }

	  @Override
	  public void startCanBtActivationMode() {
	      Log.d("EVPHV_SERVICE", "BluetoothService:startCanBtActivationMode ---------->>>");
	      if (bluetoothService.connectedTask != null) {
	          // Any current link is cancelled before the mode flag is raised.
	          bluetoothService.connectedTask.cancelForModeSwitching();
	      }
	      bluetoothService._canBtActivationMode = true;
	      Log.d("EVPHV_SERVICE", "BluetoothService:startCanBtActivationMode <<<----------");     
	  }

	  @Override
	  public void stopCanBtActivationMode() {

	      Log.d("EVPHV_SERVICE", "BluetoothService:stopCanBtActivationMode ---------->>>");

	      // Only lowers the flag; no link is cut or started here.
	      bluetoothService._canBtActivationMode = false;

	      Log.d("EVPHV_SERVICE", "BluetoothService:stopCanBtActivationMode <<<----------");    

	  }

	  @Override
	  public void unregisterCallbackListener(IRemoteServiceListener listener) {
	      bluetoothService._remoteCallbackList.unregister(listener);
	  }
	}

	/**
	 * ハンドラ
	 */
	static class RelayHandler extends Handler {
	  final BluetoothService bluetoothService;

	  RelayHandler(BluetoothService service) {
	      super();
	      bluetoothService = service;
	  }

	  @Override
	  public void handleMessage(Message msg) {
	      // ブロードキャスト開始
	      int N = bluetoothService._remoteCallbackList.beginBroadcast();
	      // beginBroadcast must be paired with finishBroadcast, and broadcasts must not overlap.
	      // Every broadcast shown here runs on the one looper of this handler.
	      for (int i=0 ; i<N ; i++) {
	          try {
	              // msg.what selects the event, shown by each case: 0 relays car data with a
	              // ResponseRelayData, 1 reports the link lost, 2 an activated adapter ID, 9 a
	              // ResultCode error. Other values are ignored.
	              switch (msg.what) {
	                  case 0:
	                      // リスナーへコールバック
	                      ResponseRelayData relayData = (ResponseRelayData) msg.obj;
	                      ((IRemoteServiceListener) bluetoothService._remoteCallbackList.getBroadcastItem(i)).onCallbackFromRemoteService(relayData.getCommandCls(), relayData.getCommandData());
	                      Log.d("CarViewer", "callback to relay. " + relayData.getCommandCls());
	                      break;
	                  case 2:
	                      String canBtId = (String) msg.obj;
	                      // リスナーへコールバック
	                      ((IRemoteServiceListener) bluetoothService._remoteCallbackList.getBroadcastItem(i)).onCanBtActivatedFromRemoteService(canBtId);
	                      Log.d("CarViewer", "callback activated to relay. " + canBtId);
	                      break;
	                  case 1:
	                      // リスナーへコールバック
	                      ((IRemoteServiceListener) bluetoothService._remoteCallbackList.getBroadcastItem(i)).onCanBtDisconnectedFromRemoteService();
	                      Log.d("CarViewer", "callback disconnected to relay. ");
	                      break;
	                  case 9:
	                      ResultCode ret = (ResultCode) msg.obj;
	                      // Errors are relayed without detail text; clients receive null.
	                      String detail = null;
	                      ((IRemoteServiceListener) bluetoothService._remoteCallbackList.getBroadcastItem(i)).onErrorFromRemoteService(ret.getIntValue(), detail);
	                      Log.d("CarViewer", "callback error to relay. " + ret);
	                      break;
	                  default:
	                      break;
	              }
	          } catch (RemoteException e) {
	              // A failing client is logged and skipped, so the remaining clients still get the
	              // event.
	              Log.e("EVPHV_SERVICE", "BluetoothService", e);
	          }
	      }
	      // ブロードキャスト終了.
	      bluetoothService._remoteCallbackList.finishBroadcast();
	      return;
	  }
	}

	static class StartupTask implements Runnable {
	  final BluetoothService bluetoothService;

	  StartupTask(BluetoothService service) {
	      bluetoothService = service;
	  }

	  @Override
	  public void run() {

	      // Bluetoothを取得
	      if (bluetoothService.btAdapter == null) {
	          // The adapter is fetched once and then kept.
	          bluetoothService.btAdapter = BluetoothAdapter.getDefaultAdapter();
	      }
	      // Still null means the device has no Bluetooth; the task then ends with no retry.
	      if (bluetoothService.btAdapter == null) {
	          bluetoothService.dumpMessage("Bluetooth is NULL");
	          Log.d("CarViewer", "onStart() Bluetooth is NULL");
	          return;
	      }

	      if (!bluetoothService.btAdapter.isEnabled()) {
	          // Bluetooth使用不可の場合は10秒後に再チャレンジ
	          bluetoothService.dumpMessage("Bluetoothが使用不可です");
	          Log.d("CarViewer", "onStart() Bluetoothが使用不可です");
	          // Reposts itself every 10 s until Bluetooth is on; onDestroy removes these retries.
	          bluetoothService.handler.postDelayed(this, 10000);
	      } else {
	          // 待ち受け処理開始
	          bluetoothService.startup();
	          bluetoothService.dumpMessage("BluetoothService Startup!");
	          Log.d("CarViewer", "onStart() BluetoothService Startup!");
	      }
	      return;
	  }
	}

	/**
	 * 接続要求待ち
	 */
	static final class AcceptTask implements Cancelable {

	    /**
	     * Set once by cancel. It makes cancel take effect only once and stops the accept loop.
	     */
	    private final AtomicBoolean closedFlag;	//クローズ制御
	    // ソケット
	    private final BluetoothServerSocket serverSocket;
	    final BluetoothService bluetoothService;

	    /**
	     * コンストラクタ
	     * @param name サービス名
	     * @param serviceUuid サービスUUID
	     * @throws IOException
	     */
	    AcceptTask(BluetoothService service, String name, UUID serviceUuid)
	            throws IOException {
	        bluetoothService = service;
	        this.closedFlag = new AtomicBoolean();
	        // ServiceRecord用のSocket
	        BluetoothServerSocket tmp;
	        try {
	            if (Build.VERSION.SDK_INT >= 10) {
	                Log.d("CarViewer", "Socket is Insecure");
	                tmp = bluetoothService.btAdapter.listenUsingInsecureRfcommWithServiceRecord(name, serviceUuid);
	            } else {
	                Log.d("CarViewer", "Socket is Secure");
	                tmp = bluetoothService.btAdapter.listenUsingRfcommWithServiceRecord(name, serviceUuid);
	            }
	            Log.d("CarViewer", "bluetooth listen.");
	        } catch (IOException e) {
	            Log.e("CarViewer", "listen failed.", e);
	            // Rethrown so that startup sees the failure and schedules a retry.
	            throw e;
	        }
	        serverSocket = tmp;
	    }

	    /**
	     * Runs on the acceptor's pool thread. The new task is started and stored under the lock
	     * that onDestroy takes before cancelling it.
	     */
	    void accepted(BluetoothSocket socket) {
	        bluetoothService.lock.lock();
	        try {
	            bluetoothService.dumpMessage("accepted");
	            Log.d("CarViewer", "accepted.");
	            ConnectedTask task = new ConnectedTask(bluetoothService, socket);
	            // ConnectedTaskをCancellingTask経由で実行
	            CancellingTask cancellingTask = new CancellingTask(bluetoothService.exec, task);
	            bluetoothService.exec.execute(cancellingTask);
	            // 接続中タスクとして保持
	            bluetoothService.connectedTask = task;
	        } finally {
	            bluetoothService.lock.unlock();
	        }
	    }

	    @Override
	    public void cancel() {
	        // getAndSet lets only the first call clear acceptTask and close the socket, however
	        // many threads call cancel.
	        if (closedFlag.getAndSet(true)) {
	            return;
	        }
	        bluetoothService.lock.lock();
	        try {
	            // Clearing acceptTask lets a later startup create a new acceptor.
	            bluetoothService.acceptTask = null;
	        } finally {
	            bluetoothService.lock.unlock();
	        }
	        try {
	            // Closing the server socket makes a blocked accept throw, which ends run.
	            serverSocket.close();
	            Log.d("CarViewer", "AcceptTask.cancel()");
	        } catch (IOException e) {
	            Log.e("CarViewer", "close failed.", e);
	        }
	    }

	    @Override
	    public void run() {
	        BluetoothSocket socket;
	        for (;;) {
	            if (closedFlag.get()) {
	                break;
	            }
	            try {
	                // Blocks until the car connects or the socket is closed.
	                socket = serverSocket.accept();
	                Log.d("CarViewer", "accept.");
	            } catch (IOException e) {
	                // Any accept failure, including one caused by cancel closing the socket, ends
	                // the loop. The second cancel then returns at once.
	                cancel();
	                Log.e("CarViewer", "accept failed.", e);
	                break;
	            }
	            if (socket != null) {
	                accepted(socket);
	                // One connection per acceptor: it stops listening after the first, and a new
	                // acceptor needs another startup call.
	                cancel();
	                break;
	            }
	            // 追加の待ちを行わずに、直ちにAcceptを再開する。
	        }
	    }
	}
}
