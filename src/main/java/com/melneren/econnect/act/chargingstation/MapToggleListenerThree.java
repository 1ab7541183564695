/*
 * Passes each checked-state change of its compound button, with the button and new state, to
 * StationMapActivity2.onTypeCheckedChange, shared with the sibling toggle listeners.
 */
package com.melneren.econnect.act.chargingstation;

import android.widget.CompoundButton;

class MapToggleListenerThree implements CompoundButton.OnCheckedChangeListener {
    final StationMapActivity2 activity;
    MapToggleListenerThree(StationMapActivity2 stationMapActivity2) {
        super();
        activity = stationMapActivity2;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.onTypeCheckedChange(button, isChecked);
    }
}
