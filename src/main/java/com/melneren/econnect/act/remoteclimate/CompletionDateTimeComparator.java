/*
 * Orders ReservationData objects by their label strings with String.compareTo, character by
 * character; XmlParser2 fills those labels from CompletionDateTime.
 */
package com.melneren.econnect.act.remoteclimate;

import java.util.Comparator;

// compare by completion date and time.
final class CompletionDateTimeComparator implements Comparator {

	public int compareByCompletionDateTime(ReservationData a, ReservationData b) {
		return a.getLabel().compareTo(b.getLabel());
	}

	public int compare(Object x, Object y) {
		return compareByCompletionDateTime((ReservationData) x, (ReservationData) y);
	}
}
