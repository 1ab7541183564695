/*
 * Checks a date chosen in a date dialog against a window that runs from today to the last day of
 * the month three months ahead, comparing by calendar day only. A date outside that window shows a
 * message resource on the parent tab and leaves the reservation unchanged. A date inside it is
 * stored in the reservation's year, month and day fields and shown, formatted, in its date text.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.text.ParseException;
import java.util.Calendar;

class AddReservationDateListener implements DatePickerDialog.OnDateSetListener {
    final RemoteClimateAddReservation reservation;

    AddReservationDateListener(RemoteClimateAddReservation r) {
        reservation = r;
    }

    @Override
    public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        Calendar compNow = Calendar.getInstance();
        // Cleared calendars hold only year, month and day, so the time of day cannot affect a
        // comparison with today's date.
        compNow.clear();
        compNow.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Calendar compReservation = Calendar.getInstance();
        compReservation.clear();
        compReservation.set(year, monthOfYear, dayOfMonth);

        Calendar compUpLimit = Calendar.getInstance();
        compUpLimit.clear();
        compUpLimit.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // Example: on 15 January, three months ahead is 15 April, and the next step moves that to
        // 30 April, the latest date accepted.
        compUpLimit.add(Calendar.MONTH, 3);
        compUpLimit.set(Calendar.DATE, compUpLimit.getActualMaximum(Calendar.DATE));
        if (compReservation.compareTo(compNow) < 0) {
            AppLog.debug("EVPHV_UI", RemoteClimateAddReservation.TAG + ".*****.PAST DAY !!!");

            EvUtils.showEvenButtonMessageResource(reservation.parentTab, R.string.areYouDeleteMsg);
        } else 
            if (compReservation.compareTo(compUpLimit) > 0) {
            AppLog.debug("EVPHV_UI", RemoteClimateAddReservation.TAG + ".*****.OVER UPPER LIMIT DAY !!!");
            EvUtils.showEvenButtonMessageResource(reservation.parentTab, R.string.areYouDeleteMsg);
        } else {

            reservation.year = year;
            // The picker's month is zero-based, so January (0) is stored as 1.
            reservation.month = monthOfYear + 1;
            reservation.day = dayOfMonth;

            // Formatting failures are only logged and leave the date text unchanged, while the new
            // fields stay set.
            try {
                reservation.dateText.setText(EvUtils.formatDateString(reservation.getUtcDateTime()));
            } catch (ParseException pe) {
                AppLog.logException("EVPHV_UI", RemoteClimateAddReservation.TAG, pe);
            } catch (Exception e) {
                AppLog.logException("EVPHV_UI", RemoteClimateAddReservation.TAG, e);
            }
        }
    }
}
