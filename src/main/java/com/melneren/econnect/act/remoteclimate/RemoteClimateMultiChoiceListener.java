package com.melneren.econnect.act.remoteclimate;

import android.content.DialogInterface;

/**
 * Remote climate multi choice listener.
 */
class RemoteClimateMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	/**
	 * The caller's array itself, not a copy, so clicks change it directly.
	 */
	final boolean[] checkedItems;

	/**
	 * Creates the listener.
	 * @param activity - Remote climate add reservation activity.
	 * @param checkedItems - Checked items.
	 */
	RemoteClimateMultiChoiceListener(RemoteClimateAddReservation activity, boolean[] checkedItems) {
		this.checkedItems = checkedItems;
	}

	/**
	 * Called when an item of the dialog is clicked.
	 * @param dialog - DialogInterface.
	 * @param which - Index.
	 * @param isChecked - If the item is checked or not.
	 * @see android.content.DialogInterface.OnMultiChoiceClickListener#onClick(android.content.DialogInterface, int, boolean)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which must be less than checkedItems.length, or this throws
		// ArrayIndexOutOfBoundsException. The array needs one entry per dialog item.
		checkedItems[which] = isChecked;
	}

}
