/*
 * Gives the managers created by CoreServiceManager a shared handle on its package-private state:
 * context, remote service, credentials, selected vehicle record, surrender flag and the list of
 * active managers. Every getter and setter reads or writes the CoreServiceManager field directly,
 * so a change made through one manager is seen at once by every other manager and by
 * CoreServiceManager's own public getters. Setting the vehicle record also rebuilds the
 * VehicleInfo view. Registering and unregistering managers decides what hasActiveManager answers.
 */
package com.melneren.evphv.lib.core;

import android.content.Context;

import com.melneren.evphv.common.generic.IRemoteService;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.record.VehicleInfoRecord;
import com.melneren.evphv.lib.core.CoreServiceManager.VehicleInfo;
import com.melneren.evphv.lib.generic.BaseManager;

import java.util.List;

/**
 * Core Service Accessor implementation.<br>
 */
class CoreServiceAccessorImpl implements ICoreServiceAccessor {
    /**
     * The single CoreServiceManager whose fields every method here reads and writes; it is fixed
     * in the constructor.
     */
    final CoreServiceManager coreService;

    CoreServiceAccessorImpl(CoreServiceManager manager) {
        this.coreService = manager;
    }

    /**
     * Empties the registry shared by all managers, so hasActiveManager returns false until another
     * manager registers.
     */
    @Override
    public void clearActiveManagers() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.clearActiveManagers ----------");

        // Clear Active Managers
        this.coreService._activeManagers.clear();
    }

    @Override
    public List getActiveManagers() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getActiveManagers ----------");

        // Return Active Managers
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._activeManagers);
        // The live list is returned, not a copy, so a caller that adds or removes elements changes
        // the registry itself; because it is a synchronized list, iterating over it needs the
        // caller to hold the list's lock.
        return this.coreService._activeManagers;
    }

    @Override
    public Context getContext() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getContext ----------");

        // Return Context
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._context);
        // This is the application context that CoreServiceManager.getInstance stores, not the
        // context the caller passed in.
        return this.coreService._context;
    }

    @Override
    public IRemoteService getRemoteService() {
        // Callers should expect null here: unbindService resets this field to null once the
        // callback listener has been unregistered.
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getRemoteService ----------");

        // Return Remote Service
        return this.coreService._remoteService;
    }

    @Override
    public String getSamlAssertion() {
        // Like getUserPassword and the matching setters, this logs a fixed mask instead of the
        // value, so the secret never reaches the log.
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getSamlAssertion ----------");

        // Return SAML Assertion
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:****");
        return this.coreService._samlAssertion;
    }

    @Override
    public String getUserId() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getUserId ----------");

        // Return User ID
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._userId);
        // Starts as an empty string in CoreServiceManager until setUserId stores a value.
        return this.coreService._userId;
    }

    @Override
    public String getUserPassword() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getUserPassword ----------");

        // Return User Password
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:****");
        return this.coreService._userPassword;
    }

    @Override
    public VehicleInfoRecord getVehicleInfo() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getVehicleInfo ----------");

        // Return Vehicle Information Record
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._vehicleInfoRecord);
        return this.coreService._vehicleInfoRecord;
    }

    @Override
    public VehicleInfo getVehicleInfoSubset() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.getVehicleInfoSubset ----------");

        // Return Vehicle Information Subset
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._vehicleInfo);
        // The view holds no copied data and reads through the record set by setVehicleInfo, so it
        // is null whenever that record is null.
        return this.coreService._vehicleInfo;
    }

    @Override
    public boolean hasActiveManager() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.hasActiveManager ---------->>>");

        // Check Active Manager Size
        Log.d("EVPHV_LIB", "CoreServiceManager:--Active Managers Size:" + this.coreService._activeManagers.size());
        // Duplicates count here: registering the same manager twice and unregistering it once
        // leaves size 1, so this still returns true.
        final boolean isActive = this.coreService._activeManagers.size() > 0;

        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.hasActiveManager <<<----------");

        if (isActive) {
            Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:true");
            return true;
        } else {
            Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:false");
            return false;
        }
    }

    /**
     * Setter overload of isSurrender; the flag it stores is also what
     * CoreServiceManager.isSurrender() returns.
     */
    @Override
    public void isSurrender(boolean isSurrender) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.isSurrender ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--isSurrender:" + isSurrender);

        // Set Surrender Flag
        this.coreService._isSurrender = isSurrender;
    }

    @Override
    public boolean isSurrender() {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.isSurrender ----------");

        // Return Surrender Flag
        Log.d("EVPHV_LIB", "CoreServiceManager:<<<Return:" + this.coreService._isSurrender);
        return this.coreService._isSurrender;
    }

    /**
     * Adds without checking for an existing entry, so the same manager can appear in the list more
     * than once.
     */
    @Override
    public void registerActiveManager(BaseManager manager) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.registerActiveManagere ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--Manager:" + manager);

        // Add Manager to Active Managers
        this.coreService._activeManagers.add(manager);
    }

    @Override
    public void setSamlAssertion(String samlAssertion) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.setSamlAssertion ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--SAML Assertion:****");

        // Set SAML Assertion
        this.coreService._samlAssertion = samlAssertion;
    }

    @Override
    public void setUserId(String userId) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.setUserId ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--User Id:" + userId);

        // Set User ID
        this.coreService._userId = userId;
    }

    @Override
    public void setUserPassword(String userPassword) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.setUserPassword ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--User Password:****");

        // Set User Password
        this.coreService._userPassword = userPassword;
    }

    @Override
    public void setVehicleInfo(VehicleInfoRecord vehicleInfo) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.setVehicleInfo ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--Vehicle Info:" + vehicleInfo);

        // Set Vehicle Information Record
        this.coreService._vehicleInfoRecord = vehicleInfo;
        // The old view is dropped first so that a null record leaves no view behind; VehicleInfo
        // getters dereference the record on each call and would throw NullPointerException if a
        // view outlived its record.
        this.coreService._vehicleInfo = null;
        // For example, passing null clears both fields and getVehicleInfoSubset then returns null,
        // while passing a record creates a fresh view that reads that record.
        if (vehicleInfo != null) {
            // Create Vehicle Information Subset
            this.coreService._vehicleInfo = new VehicleInfo(coreService);
        }
    }

    /**
     * List.remove(Object) drops only the first entry equal to the manager, and leaves the list
     * unchanged if the manager was never registered.
     */
    @Override
    public void unregisterActiveManager(BaseManager manager) {
        Log.d("EVPHV_LIB", "CoreServiceManager:ICoreServiceAccessor.unregisterActiveManager ----------");
        Log.d("EVPHV_LIB", "CoreServiceManager:--Manager:" + manager);

        // Remove Manager from Active Managers
        this.coreService._activeManagers.remove(manager);
    }
}
