package com.melneren.evphv.service;

import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.generic.IRemoteServiceListener;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;

/**
 * リモートサービス
 */
class BluetoothService$1 extends IRemoteService.Stub {
  final BluetoothService bluetoothService;
  private final Object requestLock = new Object();

  BluetoothService$1(BluetoothService service) {
      super();
      bluetoothService = service;
  }

  @Override
  public void disconnectCanBt(String canBtId) {
      Log.d("EVPHV_SERVICE", "BluetoothService:disconnectCanBt ---------->>>");      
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
      if (bluetoothService.connectedCanBtId != null) {
          return true;
      } else {
          return false;
      }
  }

  @Override
  public void registerCallbackListener(IRemoteServiceListener listener) {
      bluetoothService._remoteCallbackList.register(listener);
  }

  @Override
  public int removeLoginInfo(String userId) {
      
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
      synchronized (requestLock) {
      try {
          // [1]ターゲットのCAN-BT IDと実際に接続しているCAN-BTのIDが一致しているかどうかを判定
          if (bluetoothService.selectedCanBtId == null || !(bluetoothService.selectedCanBtId.equals(bluetoothService.connectedCanBtId))) {
              ret = ResultCode.CAN_BT_MISMATCH;
          } else if (bluetoothService.isResponsingToCanBt) {
              // [2]CAN-BTからのレスポンス返却処理中の場合、CAN-BTへのリクエスト処理は排他
              Log.d("CarViewer", "processing request from CAN-BT");
              ret = ResultCode.SERVICE_IS_BUSY;
          } else {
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
                  if (commandData != null) {
                      commandDataBytes = ByteBuffer.allocate(commandData.length);
                      commandDataBytes.put(commandData);
                  }

                  Log.d("CarViewer", "startResponseTime=" + bluetoothService.startResponseTime);

                  // CAN-BTにリクエストを送信する前に20ms空ける
                  if ((bluetoothService.startResponseTime + 20) > now) {
                      long sleep = (bluetoothService.startResponseTime + 20) - now;
                      Log.d("CarViewer", "wait() msec=" + sleep);
                      synchronized (this) {
                          this.wait(sleep);
                      }
                  }
                  bluetoothService.connectedTask.sendDataToCanBt(commandCls, commandDataBytes, false);

                  // フラグを立てる
                  bluetoothService.isRequestingToCanBt = true;

                  // レスポンスを待ち始めた時間を保持
                  bluetoothService.startRequestTime = Calendar.getInstance().getTimeInMillis();

                  // 要求コマンド種別別の設定
                  switch (commandCls) {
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
          bluetoothService.connectedTask.cancelForModeSwitching();
      }
      bluetoothService._canBtActivationMode = true;
      Log.d("EVPHV_SERVICE", "BluetoothService:startCanBtActivationMode <<<----------");     
  }

  @Override
  public void stopCanBtActivationMode() {
      
      Log.d("EVPHV_SERVICE", "BluetoothService:stopCanBtActivationMode ---------->>>");
          
      bluetoothService._canBtActivationMode = false;

      Log.d("EVPHV_SERVICE", "BluetoothService:stopCanBtActivationMode <<<----------");    
      
  }

  @Override
  public void unregisterCallbackListener(IRemoteServiceListener listener) {
      bluetoothService._remoteCallbackList.unregister(listener);
  }
}
