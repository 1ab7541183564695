package com.melneren.evphv.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.melneren.evphv.common.generic.IRemoteServiceListener;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

/**
 * ハンドラ
 */
class BluetoothService$2 extends Handler {
  final BluetoothService bluetoothService;

  BluetoothService$2(BluetoothService service) {
      super();
      bluetoothService = service;
  }

  @Override
  public void handleMessage(Message msg) {
      // ブロードキャスト開始
      int N = bluetoothService._remoteCallbackList.beginBroadcast();
      for (int i=0 ; i<N ; i++) {
          try {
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
                      String detail = null;
                      ((IRemoteServiceListener) bluetoothService._remoteCallbackList.getBroadcastItem(i)).onErrorFromRemoteService(ret.getIntValue(), detail);
                      Log.d("CarViewer", "callback error to relay. " + ret);
                      break;
                  default:
                      break;
              }
          } catch (RemoteException e) {
              Log.e("EVPHV_SERVICE", "BluetoothService", e);
          }
      }
      // ブロードキャスト終了.
      bluetoothService._remoteCallbackList.finishBroadcast();
      return;
  }
}
