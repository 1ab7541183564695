/*
 * Forwards a compound button's checked-state change, with the button itself, to
 * StationMapActivity2.onTypeCheckedChange, the same handler its two sibling listeners call.
 */
package com.melneren.econnect.act.chargingstation;

import android.widget.CompoundButton;

class MapToggleListenerOne implements CompoundButton.OnCheckedChangeListener {
    final StationMapActivity2 activity;
    MapToggleListenerOne(StationMapActivity2 stationMapActivity2) {
        super();
        activity = stationMapActivity2;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.onTypeCheckedChange(button, isChecked);
    }
}
