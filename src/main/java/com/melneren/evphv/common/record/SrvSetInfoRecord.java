/*
 * Holds one service setting as a type and value pair and carries it across Android Parcels.
 * writeToParcel writes type, then value, and the Parcel constructor reads them back in that same
 * order, so the two must stay in step. CREATOR returns that constructor's records when
 * unparceling.
 */
package com.melneren.evphv.common.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service setting of a vehicle (srvset_info): a type such as "NotificationMail" and its value.
 */
public class SrvSetInfoRecord implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    /**
     * Both fields start as "" for a record made with the no-argument constructor; a parcel read
     * sets whatever strings were written, null included.
     */
    private String type = "";
    private String value = "";

    public SrvSetInfoRecord() {
    }

    SrvSetInfoRecord(Parcel parcel) {
        type = parcel.readString();
        value = parcel.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(value);
    }

    static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public SrvSetInfoRecord createFromParcel(Parcel parcel) {
            return new SrvSetInfoRecord(parcel);
        }

        @Override
        public SrvSetInfoRecord[] newArray(int size) {
            return new SrvSetInfoRecord[size];
        }
    }
}
