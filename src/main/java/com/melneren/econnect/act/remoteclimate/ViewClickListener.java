package com.melneren.econnect.act.remoteclimate;

import android.view.View;

import com.melneren.econnect.generic.AppLog;

/**
 * Click listener for the view of each row.
 */
class ViewClickListener implements View.OnClickListener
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
    ViewClickListener(final RemoteClimateDelListAdapter ltr, final int pos)
    {
        list = ltr;
        this.position = pos;
    }

    @Override
    public void onClick(final View v)
    {
        AppLog.debug("EVPHV_UI", "view click position=" + position);

        // Does the same as the row's button, so a tap anywhere on the row selects that row's
        // setting.
        TimerSelection ts = (TimerSelection) list.getItem(position);
        list.list.replaceSelectedItem(ts.setting);
    }
}
