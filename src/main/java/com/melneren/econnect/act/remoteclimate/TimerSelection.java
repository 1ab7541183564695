package com.melneren.econnect.act.remoteclimate;

/*
** This class is used by the remote climate delete list.
** It holds one timer setting and whether that item is selected.
*/
class TimerSelection {
    boolean      selected;
    ReservationData setting;
    
    /**
     * Keeps the given ReservationData by reference. selected is the only state this class adds.
     */
    public TimerSelection(RemoteClimateDelList outer, boolean selected, ReservationData setting) {
        this.selected = selected;
        this.setting = setting;
    }
}
