package com.melneren.evphv.common.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds VehicleInfoRecord from a Parcel through its Parcel constructor; newArray slots start
 * null.
 */
final class VehicleInfoRecord$1 implements Parcelable.Creator {
    @Override
    public VehicleInfoRecord createFromParcel(Parcel parcel) {
        return new VehicleInfoRecord(parcel);
    }

    @Override
    public VehicleInfoRecord[] newArray(int size) {
        return new VehicleInfoRecord[size];
    }
}
