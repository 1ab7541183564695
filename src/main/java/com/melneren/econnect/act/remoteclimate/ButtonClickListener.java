package com.melneren.econnect.act.remoteclimate;

import android.view.View;

import com.melneren.econnect.generic.AppLog;

/**
 * Click listener for buttons in each row.
 */
class ButtonClickListener implements View.OnClickListener
{
    /** Row position. */
    private final int position;

    /** Containing adapter. */
    private final RemoteClimateDelListAdapter list;

    /**
     * Constructor.
     * @param ltr adapter
     * @param pos row position
     */
    ButtonClickListener(final RemoteClimateDelListAdapter ltr, final int pos)
    {
        list = ltr;
        this.position = pos;
    }

    @Override
    public void onClick(final View v)
    {
        AppLog.debug("EVPHV_UI", "button click position=" + position);

        // The position is fixed when the row is bound. getItem must still return a TimerSelection
        // for that position, or the cast throws.
        TimerSelection ts = (TimerSelection) list.getItem(position);
        list.list.replaceSelectedItem(ts.setting);
    }
}
