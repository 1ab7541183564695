/*
 * Draws rows of FailedItem objects and picks one of two row layouts from each item's disabled
 * flag. Disabled rows show a weekday name and a date, both built from the reservation label. Other
 * rows show the label's time in 12-hour form and a repeat icon that is visible unless the schedule
 * is empty. isEnabled also tells the list view which rows can be clicked.
 */
package com.melneren.econnect.act.remoteclimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.util.List;

public class FailedListAdapter extends ArrayAdapter
{
	private LayoutInflater inflater;
	private int enabledLayout;
	private int disabledLayout;
	final RemoteClimateFailedList list;

	/**
	 * The resource list must hold FailedItem objects; super gets 0 as its layout because getView
	 * inflates its own two layouts.
	 */
	public FailedListAdapter(RemoteClimateFailedList aList, Context context, int enabledRow, int disabledRow, List resource)
	{
		super(context, 0, resource);
		list = aList;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		enabledLayout = enabledRow;
		disabledLayout = disabledRow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = null;

		AppLog.debug("EVPHV_UI", RemoteClimateFailedList.TAG + ".getView ---------->>>");

		FailedItem item;

		// isEnabled is the inverse of the item's disabled flag, so a disabled item gets
		// disabledLayout.
		if(!isEnabled(position)){
			row = inflater.inflate(disabledLayout, parent, false);
			TextView labelText = (TextView) row.findViewById(R.id.tx_tempValueMax);
			TextView timeText = (TextView) row.findViewById(R.id.tv_time);
			item = (FailedItem) getItem(position);
			labelText.setText(EvUtils.getWeekdayName(list.tabActivity,item.reservation.getLabel()));

			try{
				// A label that formatIsoDate cannot handle is logged, and the time text keeps its
				// inflated content.
				timeText.setText(EvUtils.formatIsoDate(item.reservation.getLabel()));
			} catch(Exception e){
				AppLog.logException("EVPHV_UI",RemoteClimateFailedList.TAG, e);
			}

		} else{
			row = inflater.inflate(enabledLayout, parent, false);
			TextView labelText = (TextView) row.findViewById(R.id.timeValue);
			final ImageView repeatIcon = (ImageView) row.findViewById(R.id.imageRepeat);

			item = (FailedItem) getItem(position);
			try{
				labelText.setText(EvUtils.formatTime12h(item.reservation.getLabel()));
			} catch (Exception e){
				AppLog.logException("EVPHV_UI",RemoteClimateFailedList.TAG, e);
			}
			// An empty schedule marks a one-time reservation; INVISIBLE hides the icon but keeps
			// its space, so rows stay aligned.
			if("".equals(item.reservation.getSchedule())){
				repeatIcon.setVisibility(View.INVISIBLE);
			} else{
				repeatIcon.setVisibility(View.VISIBLE);
			}
		}
		AppLog.debug("EVPHV_UI", RemoteClimateFailedList.TAG + ".getView <<<----------");
		return row;
	}

    @Override
    public boolean isEnabled(int position) {
        AppLog.debug("EVPHV_UI", RemoteClimateFailedList.TAG + ".isEnabled ----------" + position + ":" + ((FailedItem) getItem(position)).disabled);
        // Each item is cast to FailedItem, so any other type in the list throws here.
        return !((FailedItem) getItem(position)).disabled;
    }
}
