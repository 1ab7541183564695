package com.melneren.econnect.act.remoteclimate;

/**
 * @brief
 * 
 *        This class holds a shared enabled flag
 * 
 */
public class RemoteClimateFlags {

	/**
	 * Static, so one value is shared by every screen in the process.
	 */
	static public boolean enabled;
}
