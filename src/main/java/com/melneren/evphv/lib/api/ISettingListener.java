/*
 * One success callback per kind of settings request, each returning the SettingManager that ran
 * it. Only the initialization-data and support-address reads carry a payload. Every failure
 * arrives through onUpdateError with a ResultCode and two message strings.
 */
package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookSupportAddressData;
import com.melneren.evphv.lib.core.CoreServiceManager;

/**
 * Receives the outcome of a SettingManager request.
 */
public interface ISettingListener {

    void onUpdateInitializationData(CoreServiceManager.VehicleInfo vehicleInfo, SettingManager manager);

    void onUpdateNicknameChange(SettingManager manager);

    void onUpdateNotificationMail(SettingManager manager);

    void onUpdateSupportAddress(SmartGBookSupportAddressData supportAddressData, SettingManager manager);

    void onUpdateSupportAddressChange(SettingManager manager);

    void onUpdateError(ResultCode resultCode, String message, String messageEx, SettingManager manager);
}
