/*
 * Holds one vehicle's description as eight strings plus a list of its service settings, and
 * carries it between Android components as a Parcel. writeToParcel writes the eight strings in a
 * fixed order and then the settings list, and the Parcel constructor reads them back in that same
 * order, so the two must always change together. The platform rebuilds instances through CREATOR,
 * whose ParcelCreator calls that Parcel constructor.
 */
package com.melneren.evphv.common.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One vehicle of the user as the TSC describes it (vehicle_info), with its service settings.
 * Every string starts as "", and the settings list starts empty.
 */
public class VehicleInfoRecord implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    private String vin = "";
    private String carName = "";
    private String nickname = "";
    private String hardwareType = "";
    private String vehicleType = "";
    private String activatedFlag = "";
    private String canBtSerialNumber = "";
    private String applicationKey = "";
    /**
     * Raw list whose elements travel through writeList and readList; on reading, readList resolves
     * them with the class loader of SrvSetInfoRecord, so its elements are expected to be
     * SrvSetInfoRecord objects.
     */
    private List srvSetInfoRecordList = new ArrayList();

    public VehicleInfoRecord() {
    }

    /**
     * Parcel values carry no names, only position, so a read out of step with writeToParcel would
     * shift every later field into the wrong one.
     */
    VehicleInfoRecord(Parcel parcel) {
        vin = parcel.readString();
        carName = parcel.readString();
        nickname = parcel.readString();
        hardwareType = parcel.readString();
        vehicleType = parcel.readString();
        activatedFlag = parcel.readString();
        canBtSerialNumber = parcel.readString();
        applicationKey = parcel.readString();
        // readList appends to the list it is given; here it is empty because the field initializer
        // runs before this constructor body.
        parcel.readList(srvSetInfoRecordList, SrvSetInfoRecord.class.getClassLoader());
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getActivatedFlag() {
        return activatedFlag;
    }

    public void setActivatedFlag(String activatedFlag) {
        this.activatedFlag = activatedFlag;
    }

    public String getCanBtSerialNumber() {
        return canBtSerialNumber;
    }

    public void setCanBtSerialNumber(String canBtSerialNumber) {
        this.canBtSerialNumber = canBtSerialNumber;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public List getSrvSetInfoRecordList() {
        // Returns the record's own list, so changes made by the caller show up in this record and
        // in the next writeToParcel.
        return srvSetInfoRecordList;
    }

    public void setSrvSetInfoRecordList(List srvSetInfoRecordList) {
        // Keeps the caller's list object itself rather than copying its elements.
        this.srvSetInfoRecordList = srvSetInfoRecordList;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(vin);
        parcel.writeString(carName);
        parcel.writeString(nickname);
        parcel.writeString(hardwareType);
        parcel.writeString(vehicleType);
        parcel.writeString(activatedFlag);
        parcel.writeString(canBtSerialNumber);
        parcel.writeString(applicationKey);
        // Written last to match the readList call that ends the Parcel constructor.
        parcel.writeList(srvSetInfoRecordList);
    }

    /**
     * Rebuilds VehicleInfoRecord from a Parcel through its Parcel constructor; newArray slots start
     * null.
     */
    static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public VehicleInfoRecord createFromParcel(Parcel parcel) {
            // The only path from a Parcel back to a record.
            return new VehicleInfoRecord(parcel);
        }

        @Override
        public VehicleInfoRecord[] newArray(int size) {
            return new VehicleInfoRecord[size];
        }
    }
}
