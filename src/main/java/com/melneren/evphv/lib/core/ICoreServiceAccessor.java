/*
 * Gives managers one view of the core's shared state: the bound remote service, the login session
 * (user ID, password, SAML assertion), the stored vehicle data in full and as a subset, and the
 * managers currently active. isSurrender is overloaded as both the setter and the getter of one
 * flag.
 */
package com.melneren.evphv.lib.core;

import android.content.Context;

import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.List;

/**
 * The core state the managers share: the bound service, the session and the active managers.
 */
public interface ICoreServiceAccessor {

    void clearActiveManagers();

    List getActiveManagers();

    Context getContext();

    IRemoteService getRemoteService();

    String getSamlAssertion();

    String getUserId();

    String getUserPassword();

    VehicleInfoRecord getVehicleInfo();

    CoreServiceManager.VehicleInfo getVehicleInfoSubset();

    boolean hasActiveManager();

    void isSurrender(boolean isSurrender);

    boolean isSurrender();

    void registerActiveManager(BaseManager manager);

    void setSamlAssertion(String samlAssertion);

    void setUserId(String userId);

    void setUserPassword(String userPassword);

    void setVehicleInfo(VehicleInfoRecord vehicleInfo);

    void unregisterActiveManager(BaseManager manager);
}
