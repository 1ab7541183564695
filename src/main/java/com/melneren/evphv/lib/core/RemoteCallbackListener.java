/*
 * The listener object the core service calls across processes. Each of its four callbacks logs the
 * event and passes it to every manager in CoreServiceManager._activeManagers, in list order. Calls
 * from another process arrive on binder threads, so the list is copied under its own lock and the
 * managers are called outside that lock. The error callback turns the integer result code sent by
 * the service back into a ResultCode.
 */
package com.melneren.evphv.lib.core;

import com.melneren.evphv.common.generic.IRemoteServiceListener;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback Listener registered at the Remote Core Service.<br>
 * Passes every event on to each active manager.
 */
class RemoteCallbackListener extends IRemoteServiceListener.Stub {
	/** Class Name for Logging */
	private static final String CLASS_NAME = "RemoteCallbackListener";

	final CoreServiceManager coreService;

	RemoteCallbackListener(CoreServiceManager manager) {
		this.coreService = manager;
	}

	/**
	 * Copies the active managers, so a manager that unregisters while it is called does not
	 * disturb the loop.
	 */
	private List activeManagers() {
		synchronized (coreService._activeManagers) {
			// The copy is a snapshot: a manager registered during a broadcast misses that event,
			// and one unregistered during it still receives it.
			return new ArrayList(coreService._activeManagers);
		}
	}

	@Override
	public void onCallbackFromRemoteService(byte commandCls, byte[] commandData) {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCallbackFromRemoteService ----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Command:" + commandCls);
		List managers = activeManagers();
		for (int i = 0; i < managers.size(); i++) {
			((BaseManager) managers.get(i)).onCallbackFromCoreServiceManager(commandCls, commandData);
		}
	}

	@Override
	public void onCanBtActivatedFromRemoteService(String canBtId) {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtActivatedFromRemoteService ----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--[CAN-BT] ID:" + canBtId);
		List managers = activeManagers();
		for (int i = 0; i < managers.size(); i++) {
			((BaseManager) managers.get(i)).onCanBtActivatedFromCoreServiceManager(canBtId);
		}
	}

	@Override
	public void onCanBtDisconnectedFromRemoteService() {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onCanBtDisconnectedFromRemoteService ----------");
		List managers = activeManagers();
		for (int i = 0; i < managers.size(); i++) {
			((BaseManager) managers.get(i)).onCanBtDisconnectedFromCoreServiceManager();
		}
	}

	@Override
	public void onErrorFromRemoteService(int resultCode, String detail) {
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "onErrorFromRemoteService ----------");
		Log.d("EVPHV_LIB", CLASS_NAME + ":" + "--Result:" + resultCode);
		List managers = activeManagers();
		// ResultCode.getValueOf maps the integer that crossed the process boundary back to the
		// enum before each manager sees it.
		for (int i = 0; i < managers.size(); i++) {
			((BaseManager) managers.get(i)).onErrorFromCoreServiceManager(ResultCode.getValueOf(resultCode), detail);
		}
	}
}
