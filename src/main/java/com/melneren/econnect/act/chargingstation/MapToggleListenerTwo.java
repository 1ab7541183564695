/*
 * Forwards a compound button's checked-state change, with the button itself, to
 * StationMapActivity2.onTypeCheckedChange, the same handler its sibling listeners use.
 */
package com.melneren.econnect.act.chargingstation;

import android.widget.CompoundButton;

class MapToggleListenerTwo implements CompoundButton.OnCheckedChangeListener {
    final StationMapActivity2 activity;
    MapToggleListenerTwo(StationMapActivity2 stationMapActivity2) {
        super();
        activity = stationMapActivity2;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.onTypeCheckedChange(button, isChecked);
    }
}
