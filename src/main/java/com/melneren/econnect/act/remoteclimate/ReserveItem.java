/*
 * Pairs a reservation with a disabled flag for one reserve-list row; the list argument is not
 * kept.
 */
package com.melneren.econnect.act.remoteclimate;

class ReserveItem
{
    boolean disabled;

    ReservationData reservation;

    public ReserveItem(RemoteClimateReserveList list, boolean disable, ReservationData reserve)
    {
        disabled = disable;
        reservation = reserve;
    }
}
