/*
 * Callback contract for the certification requests. Each success method names the step that
 * finished and returns the CertificationManager that ran it, so one listener can serve several
 * managers. Failures arrive through onUpdateError with a ResultCode and two messages.
 */
package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.core.CoreServiceManager;

/**
 * Receives the outcome of a CertificationManager request.
 */
public interface ICertificationListener {

    void onUpdateAuthenticationData(CertificationManager manager);

    void onUpdateInitializationData(CoreServiceManager.VehicleInfo vehicleInfo, CertificationManager manager);

    void onUpdateSubscribe(CoreServiceManager.VehicleInfo vehicleInfo, CertificationManager manager);

    void onUpdateUnsubscribe(CertificationManager manager);

    void onUpdateCanBtActivation(String canBtId, CertificationManager manager);

    void onUpdateError(ResultCode resultCode, String message, String messageEx, CertificationManager manager);
}
