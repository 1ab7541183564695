/*
 * Holds one static boolean, enabled, which starts true and is shared by all code that reads
 * StationFlags.enabled.
 */
package com.melneren.econnect.act.chargingstation;

public class StationFlags {
	
	public static boolean enabled = true;
	
	public StationFlags(){}
	
}
