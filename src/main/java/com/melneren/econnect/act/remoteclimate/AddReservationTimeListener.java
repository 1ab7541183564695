/*
 * Stores the hour and minute chosen in a time dialog on the reservation. It then shows the
 * reservation's getUtcDateTime value in 12-hour form in its time text and also logs that value.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.text.ParseException;

class AddReservationTimeListener implements TimePickerDialog.OnTimeSetListener {
    final RemoteClimateAddReservation reservation;

    AddReservationTimeListener(RemoteClimateAddReservation r) {
        reservation = r;
    }

    @Override
    public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
        reservation.hour = hourOfDay;
        reservation.minute = minute;
        // A parse or other failure is only logged: the hour and minute stay stored even though the
        // time text is not updated.
        try {
        	AppLog.debug("EVPHV_UI", RemoteClimateAddReservation.TAG + "UTC:" + reservation.getUtcDateTime());
            reservation.timeText.setText(EvUtils.formatTime12h(reservation.getUtcDateTime()));
        } catch (ParseException pe) {
            AppLog.logException("EVPHV_UI", RemoteClimateAddReservation.TAG, pe);
        } catch (Exception e) {
            AppLog.logException("EVPHV_UI", RemoteClimateAddReservation.TAG, e);
        }

    }
}
