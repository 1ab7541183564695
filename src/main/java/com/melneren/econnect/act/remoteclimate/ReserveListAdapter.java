/*
 * List adapter for reservation rows that picks one of two row layouts for each item by its
 * disabled flag. Disabled rows show a weekday name and a date made by formatIsoDate, both from the
 * reservation label. Enabled rows show a 12-hour time from the same label and an icon whose
 * visibility follows the icon key. getView calls isEnabled to choose the layout, so the list and
 * the row drawing always agree on which items are disabled.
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

/**
 * リストアダプター
 * 
 * 
 */
public class ReserveListAdapter extends ArrayAdapter {
	/**
	 * Owning list screen; its tabActivity supplies the context used to look up weekday names.
	 */
	final RemoteClimateReserveList reserveList;
	/**
	 * Layout resource ids, one for disabled rows and one for enabled rows, chosen per row in
	 * getView.
	 */
	private int disabledLayout;
	private int enabledLayout;
	private LayoutInflater inflater;

	public ReserveListAdapter(RemoteClimateReserveList reserveList, Context context,
			int enabledLayout, int disabledLayout, List items) {
		// Resource id 0 is passed because getView inflates every row itself instead of leaving
		// that to ArrayAdapter.
		super(context, 0, items);
		this.reserveList = reserveList;
		// The string is the layout inflater service name, the same value as
		// Context.LAYOUT_INFLATER_SERVICE.
		this.inflater = ((LayoutInflater) context
				.getSystemService("layout_inflater"));

		this.enabledLayout = enabledLayout;
		this.disabledLayout = disabledLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		AppLog.trace("EVPHV_UI", RemoteClimateReserveList.logTag + ".getView ---------->>>");
		// convertView is never reused here, so each call inflates a new row from the layout that
		// matches the item.
		if (!isEnabled(position)) {
			// With attachToRoot false, parent only supplies the layout params, and the list adds
			// the returned row itself.
			view = this.inflater.inflate(this.disabledLayout, parent,
					false);
			TextView dateTextView = (TextView) view
					.findViewById(R.id.reservation_date);
			TextView timeTextView = (TextView) view
					.findViewById(R.id.reservation_time);

			ReserveItem item = (ReserveItem) getItem(position);
			// Both text views of a disabled row are filled from the same label: the weekday name
			// here and the formatted date below.
			String weekdayName = EvUtils.getWeekdayName(
					this.reserveList.tabActivity,
					item.reservation.getLabel());
			dateTextView.setText(weekdayName);
			// If formatting fails, the error is logged and the time view keeps its layout text, so
			// one bad label does not break the whole list.
			try {
				String formattedTime = EvUtils.formatIsoDate(item.reservation.getLabel());
				timeTextView.setText(formattedTime);
			} catch (Exception e) {
				AppLog.error("EVPHV_UI", RemoteClimateReserveList.logTag, e);
			}

		} else {
			view = this.inflater.inflate(this.enabledLayout, parent,
					false);
			TextView timeTextView = (TextView) view
					.findViewById(R.id.reservation_time_ex);
			ImageView iconImageView = (ImageView) view
					.findViewById(R.id.ev_reserve_icon);
			ReserveItem item = (ReserveItem) getItem(position);
			try {
				String formattedTime = EvUtils.formatTime12h(item.reservation.getLabel());
				timeTextView.setText(formattedTime);
			} catch (Exception e) {
				AppLog.error("EVPHV_UI", RemoteClimateReserveList.logTag,
						e);
			}
			// An empty icon key hides the icon as INVISIBLE (4), which keeps its space in the
			// layout; any other key, null included, shows it as VISIBLE (0).
			if ("".equals(item.reservation.getIconKey()))
				iconImageView.setVisibility(4);
			else {
				iconImageView.setVisibility(0);
			}
		}
		AppLog.trace("EVPHV_UI", RemoteClimateReserveList.logTag + ".getView <<<----------");
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Logs the position and the disabled flag on every call; getItem must return a ReserveItem
		// or the cast fails.
		AppLog.trace("EVPHV_UI", RemoteClimateReserveList.logTag + ".isEnabled ----------" + position
				+ ":" + ((ReserveItem) getItem(position)).disabled);
		// An item is enabled exactly when its disabled flag is false; for example, disabled=true
		// returns false, and getView then uses the disabled layout.
		return !((ReserveItem) getItem(position)).disabled;
	}
}
