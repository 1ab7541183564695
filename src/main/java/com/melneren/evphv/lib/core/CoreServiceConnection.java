/*
 * Connects the library to the core service. When Android reports the binding, it wraps the binder
 * as IRemoteService, stores it in the manager's _remoteService, and registers the manager's
 * callback listener so service events start arriving; then it tells the app's listener. On loss it
 * clears _remoteService and tells the listener again. It writes the manager's fields directly, so
 * manager code sees _remoteService as null from a disconnect until the next connect.
 */
package com.melneren.evphv.lib.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.generic.Log;

/**
 * Service Connection to the Remote Core Service.<br>
 */
class CoreServiceConnection implements ServiceConnection {
	/** Class Name for Logging */
	private static final String CLASS_NAME = "CoreServiceConnection";

	final CoreServiceManager coreService;

	CoreServiceConnection(CoreServiceManager manager) {
		this.coreService = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onServiceConnected ---------->>>");

		// Set Remote Service
		coreService._remoteService = IRemoteService.Stub.asInterface(binder);
		try {
			// Register Callback Listener to Remote Core Service
			coreService._remoteService.registerCallbackListener(coreService._remoteCallbackListener);
		} catch (RemoteException e) {
			Log.e("EVPHV_LIB", CLASS_NAME, e);
		}

		// Notify Callback Listener
		if (coreService._callbackListener != null) {
			// Runs after registration, so by the time the app hears of the connection the route
			// for service events is already set up.
			coreService._callbackListener.onServiceConnected();
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onServiceConnected <<<----------");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onServiceDisconnected ---------->>>");

		// Clear Remote Service
		coreService._remoteService = null;

		// Notify Callback Listener
		if (coreService._callbackListener != null) {
			coreService._callbackListener.onServiceDisconnected();
		}

		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onServiceDisconnected <<<----------");
	}
}
