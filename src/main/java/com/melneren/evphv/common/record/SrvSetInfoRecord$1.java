package com.melneren.evphv.common.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SrvSetInfoRecord from a Parcel through its Parcel constructor; newArray slots start
 * null.
 */
final class SrvSetInfoRecord$1 implements Parcelable.Creator {
    @Override
    public SrvSetInfoRecord createFromParcel(Parcel parcel) {
        return new SrvSetInfoRecord(parcel);
    }

    @Override
    public SrvSetInfoRecord[] newArray(int size) {
        return new SrvSetInfoRecord[size];
    }
}
