/*
 * Declares a public class with no fields or methods.
 */
package com.melneren.econnect.act.chargingstation;

public class StationMapActivity {
	
}
