package com.melneren.econnect.act.remoteclimate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * @brief 
 * 
 *        A Reservation class
 *        
 */
public class ReservationData {

	/**
	 * Strings start empty rather than null, so string checks on a fresh object work without null
	 * tests.
	 */
	private String reservationId = "";
	private String label = "";
	private String schedule = "";
	private String date = "";
	private boolean monday = false;
	private boolean tuesday = false;
	private boolean wednesday = false;
	private boolean thursday = false;
	private boolean friday = false;
	private boolean saturday = false;
	private boolean sunday = false;

	private ErrorDetail errorDetail = null;
	
	/**
	 * @brief Construct this class by checking result
	 */
	public ReservationData(ResultState state) {
		// errorDetail exists only for ERROR. For NORMAL, getErrorDetail returns null.
		if (state == ResultState.ERROR) {
			errorDetail = new ErrorDetail(this);
		}
		
	}

	/**
	 * @description accessor
	 */
	public String getLabel() {
		return this.label;
	}

	public ErrorDetail getErrorDetail() {
		return this.errorDetail;
	}

	public boolean isFriday() {
		return this.friday;
	}

	public boolean isMonday() {
		return this.monday;
	}

	public boolean isSaturday() {
		return this.saturday;
	}

	public boolean isSunday() {
		return this.sunday;
	}

	public boolean isThursday() {
		return this.thursday;
	}

	public boolean isTuesday() {
		return this.tuesday;
	}

	public boolean isWednesday() {
		return this.wednesday;
	}

	public String getDate() {
		return this.date;
	}

	public String getSchedule() {
		return this.schedule;
	}

	public String getReservationId() {
		return this.reservationId;
	}

	/**
	 * CompletionDateTime (UTC), kept in label.
	 */
	public String getCompletionDateTime() {
		return this.label;
	}

	/**
	 * RepetitionID, kept in schedule: "" for a one-time reservation.
	 */
	public String getRepetitionId() {
		return this.schedule;
	}

	/**
	 * The repeat icon shows unless this is "", as for a one-time reservation.
	 */
	public String getIconKey() {
		return this.schedule;
	}

	/**
	 * @description setter
	 */
	public void setLabel(String s) {
		this.label = s;
	}

	public void setPlaceholder(String s) {
	}

	public void setSchedule(String s) {
		this.schedule = s;
	}

	public void setReservationId(String s) {
		this.reservationId = s;
	}

	/*
	 * method that analyzes the schedule added for repeating reservation
	 */
	public void parseSchedule() {
		// With an empty schedule, the date and weekday flags keep their previous values.
		if (this.schedule.length() == 0) {
			return;
		}
		// The schedule is expected in the form built by buildReservationKey: key_weekdays_date. A
		// schedule with fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] results = this.schedule.split("_");

		this.date = results[2];

		// Characters map Monday to Sunday, and only "1" sets a day. For example, "1010000" sets
		// Monday and Wednesday. Characters past the seventh are ignored, and a shorter string
		// leaves the later days unchanged.
		for (int i = 0; i < results[1].length(); i++) {
			String s = results[1].substring(i, i + 1);
			boolean b = true;
			if (s.equals("1")) {
				b = true;
			} else {
				b = false;
			}
			switch (i) {
			case 0:
				this.monday = b;
				break;
			case 1:
				this.tuesday = b;
				break;
			case 2:
				this.wednesday = b;
				break;
			case 3:
				this.thursday = b;
				break;
			case 4:
				this.friday = b;
				break;
			case 5:
				this.saturday = b;
				break;
			case 6:
				this.sunday = b;
				break;
			}
		}
	}

	/**
	 * @param week
	 * @param hour
	 * @param minute
	 * @param year
	 * @param month
	 * @param day
	 * @param reservationKeyList
	 * @exception: none
	 * @return String: final reserve key
	 * @brief  build reservation key from information and list of reservation key in UTC
	 *         reserveKey=
	 *                   CurrentDateYYYYMMDDHHmmssSSS + "_"  
	 *                 + aWeek(7)                     + "_" 
	 *                 + oneTimeSchedulReserveDate(local:YYYYMMDD)
	 * @attenttion no logtag; no used private method in this class 
	 */
	public static String buildReservationKey(boolean[] week, int hour, int minute, int year, int month, int day, List reservationKeyList) {
		
		// week needs at least seven entries, Monday first. month is 1-based. reservationKeyList is
		// cleared and then refilled with future occurrences.
		Calendar today;
		Calendar reservationDateUtc;
		
		TimeZone utc = TimeZone.getTimeZone("UTC");
		TimeZone locale = TimeZone.getDefault(); // also getTimeZone(local name)
		SimpleDateFormat stf = new SimpleDateFormat();

		//------------------------------------------------------------------------------------
		//
		// now, and the last reservation date
		//     :year    -> year
		//     :month-1 -> month
		//     :day     -> day
		//------------------------------------------------------------------------------------
		today = Calendar.getInstance();
		reservationDateUtc = Calendar.getInstance();
		// clear() zeroes the time fields, so the last date stands for local midnight and the loop
		// includes that day.
		reservationDateUtc.clear();
		reservationDateUtc.set(year, month - 1, day);

		//------------------------------------------------------------------------------------
		// create key from now and in UTC
		//------------------------------------------------------------------------------------
		String nowDateString;
		String weekdayString = "";
		String nextDateString;
		String keyString;

		stf.applyPattern("yyyyMMddHHmmssSSS");
		stf.setTimeZone(utc);
		// Gives 17 digits in UTC, down to milliseconds.
		nowDateString = stf.format(today.getTime());

		// Builds seven flags, Monday first. For example, {true,false,true,false,false,false,false}
		// gives "1010000".
		weekdayString = weekdayString + (week[0] ? "1" : "0");
		weekdayString = weekdayString + (week[1] ? "1" : "0");
		weekdayString = weekdayString + (week[2] ? "1" : "0");
		weekdayString = weekdayString + (week[3] ? "1" : "0");
		weekdayString = weekdayString + (week[4] ? "1" : "0");
		weekdayString = weekdayString + (week[5] ? "1" : "0");
		weekdayString = weekdayString + (week[6] ? "1" : "0");

		stf.applyPattern("yyyyMMdd");
		// The last date was set as local midnight, so it is formatted in the local zone.
		// Formatting it in UTC would move it back a day in zones ahead of UTC.
		stf.setTimeZone(locale);
		nextDateString = stf.format(reservationDateUtc.getTime());

		// The key is 17 digits, "_", 7 digits, "_", 8 digits, which is the form parseSchedule
		// splits.
		keyString = nowDateString + "_" + weekdayString + "_" + nextDateString;

		//------------------------------------------------------------------------------------
		// list the matching days after now up to the last date, formatted in UTC
		//------------------------------------------------------------------------------------
		Calendar dt2 = Calendar.getInstance();
		dt2.clear();
		// Now is truncated to the minute, so an occurrence in the current minute does not count as
		// after now.
		dt2.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DATE), today.get(Calendar.HOUR_OF_DAY),
				today.get(Calendar.MINUTE));

		Calendar schedulCal2 = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		schedulCal2.clear();
		c.clear();

		c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DATE));

		// The occurrence keeps the requested hour and minute, and only its date changes per day.
		schedulCal2.set(Calendar.HOUR_OF_DAY, hour);
		schedulCal2.set(Calendar.MINUTE, minute);
		stf.applyPattern("yyyy MM dd 'T'HH:mm:ss");

		stf.setTimeZone(utc);
		reservationKeyList.clear();

		// compareTo < 1 keeps the last date inclusive. If the last date is before today, the list
		// stays empty.
		while (c.compareTo(reservationDateUtc) < 1) {
			boolean chk = false;
			// 1-7 SUN-SAT
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				chk = week[0];
				break;
			case Calendar.TUESDAY:
				chk = week[1];
				break;
			case Calendar.WEDNESDAY:
				chk = week[2];
				break;
			case Calendar.THURSDAY:
				chk = week[3];
				break;
			case Calendar.FRIDAY:
				chk = week[4];
				break;
			case Calendar.SATURDAY:
				chk = week[5];
				break;
			case Calendar.SUNDAY:
				chk = week[6];
				break;
			}

			if (chk == true) {
				schedulCal2.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DATE));
				// Skips today's occurrence when its time has already passed.
				if (schedulCal2.compareTo(dt2) > 0) {
					// Local time is written in UTC, so the date in a key can differ from c's local
					// date.
					String key = stf.format(schedulCal2.getTime());
					reservationKeyList.add(key);
				}
			}
			// Adding one day rolls over month and year ends.
			c.add(Calendar.DATE, 1);
		}

		return keyString;
	}

	
}
