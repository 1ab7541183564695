/*
 * Draws rows of TimerSelection objects whose setting holds a reservation, choosing one of two row
 * layouts from each item's selected flag. Selected items count as not enabled and show a weekday
 * name and a date taken from the label. Unselected rows show the label's time in 12-hour form and
 * a repeat icon when the schedule is not empty. Each unselected row also gets a delete-button
 * listener and a row listener, both given the row position. isEnabled drives both the layout
 * choice and whether the list view treats a row as clickable.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.util.List;

public class RemoteClimateDelListAdapter extends ArrayAdapter {



    private LayoutInflater inflater;
    private int enabledLayout;
    private int disabledLayout;
    final RemoteClimateDelList list;

    /**
     * The resource list must hold TimerSelection objects; super gets 0 as its layout because
     * getView inflates the enabled or disabled layout itself.
     */
    public RemoteClimateDelListAdapter(RemoteClimateDelList aList, Context context, int enabledRow, int disabledRow, List resource) {
        super(context, 0, resource);
        list = aList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        enabledLayout = enabledRow;
        disabledLayout = disabledRow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;

        AppLog.debug("EVPHV_UI", RemoteClimateDelList.TAG + ".getView ---------->>>");
        TextView labelText = null;
        TextView timeText = null;
        TimerSelection item = null;

        // A selected item gets disabledLayout and no click listeners, so neither a delete button
        // nor a row tap acts on it here.
        if (!isEnabled(position)) {
            row = inflater.inflate(disabledLayout, parent, false);
            labelText = (TextView) row.findViewById(R.id.tx_tempValueMax);
            timeText = (TextView) row.findViewById(R.id.tv_time);
            item = (TimerSelection) getItem(position);
            labelText.setText(EvUtils.getWeekdayName(list.tabActivity,item.setting.getLabel()));
            try {
                // A label that formatIsoDate cannot handle is logged, and the time text keeps its
                // inflated content.
                timeText.setText(EvUtils.formatIsoDate(item.setting.getLabel()));
            } catch (Exception e) {
                AppLog.logException("EVPHV_UI", RemoteClimateDelList.TAG, e);
            }

        } else {
            row = inflater.inflate(enabledLayout, parent, false);
            labelText = (TextView) row.findViewById(R.id.timeValue);
            final ImageView repeatIcon = (ImageView) row.findViewById(R.id.imageRepeat);

            item = (TimerSelection) getItem(position);
            try {
               labelText.setText(EvUtils.formatTime12h(item.setting.getLabel()));
            } catch (Exception e) {
                AppLog.logException("EVPHV_UI", RemoteClimateDelList.TAG, e);
            }
            // An empty schedule hides the repeat icon with INVISIBLE, which keeps the icon's space
            // so rows stay aligned.
            if ("".equals(item.setting.getSchedule())) {
                repeatIcon.setVisibility(View.INVISIBLE);
            } else {
                repeatIcon.setVisibility(View.VISIBLE);
            }

            //------------------------------------------------------------------------------------
			// del button on-click setting
			//------------------------------------------------------------------------------------
			Button btn_delete = (Button)row.findViewById(R.id.btn_delete);
			// The listener gets this adapter and the final position, tying the click to the row
			// index at the time the row was drawn.
			btn_delete.setOnClickListener(new ButtonClickListener(RemoteClimateDelListAdapter.this, position));

			//------------------------------------------------------------------------------------
            // row on-click setting
            //------------------------------------------------------------------------------------
			LinearLayout ll_outerList = (LinearLayout)row.findViewById(R.id.ll_outerList);
			// Making the outer layout clickable lets it take the tap for the whole row, which is
			// passed to ViewClickListener with the same position.
			ll_outerList.setClickable(true);
			ll_outerList.setOnClickListener(new ViewClickListener(RemoteClimateDelListAdapter.this, position));

        }
        AppLog.debug("EVPHV_UI", RemoteClimateDelList.TAG + ".getView <<<----------");
        return row;
    }

	@Override
    public boolean isEnabled(int position) {
        AppLog.debug("EVPHV_UI", RemoteClimateDelList.TAG + ".isEnabled ----------" + position + ":" + ((TimerSelection) getItem(position)).selected);
        // A selected item is not enabled; the cast means every item must be a TimerSelection.
        return !((TimerSelection) getItem(position)).selected;
    }

}
