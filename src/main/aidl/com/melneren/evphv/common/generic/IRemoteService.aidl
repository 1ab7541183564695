package com.melneren.evphv.common.generic;

import com.melneren.evphv.common.generic.IRemoteServiceListener;

/**
 * The core service's interface (BluetoothService). The int results are ResultCode values.
 */
interface IRemoteService {
    void disconnectCanBt(String canBtId);
    String getConnectedCanBtId();
    String getSelectedCanBtId();
    boolean isConnectedWithCanBt();
    void registerCallbackListener(IRemoteServiceListener listener);
    void unregisterCallbackListener(IRemoteServiceListener listener);
    int removeLoginInfo(String userId);
    int removeLoginInfoAndVehicleInfo(String userId, String vin);
    int removeVehicleInfo(String userId, String vin);
    int requestToCanBt(byte commandCls, in byte[] commandData);
    int setLoginInfo(String userId, String password, String samlAssertion);
    int setLoginInfoAndVehicleInfo(String userId, String password, String samlAssertion, in List vehicleInfoList);
    int setNickname(String userId, String vin, String nickname);
    int setSamlAssertion(String userId, String samlAssertion);
    void setSelectedCanBtId(String canBtId);
    int setSrvSetInfoByType(String userId, String vin, String type, String value);
    int setVehicleInfo(String userId, in List vehicleInfoList);
    void startCanBtActivationMode();
    void stopCanBtActivationMode();
}
