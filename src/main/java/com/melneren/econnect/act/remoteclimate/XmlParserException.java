/*
 * Checked exception with no message or cause; constructing one only writes a debug log line.
 */
package com.melneren.econnect.act.remoteclimate;

import com.melneren.econnect.generic.AppLog;

public class XmlParserException extends Exception {

	// Constructor
	public XmlParserException(XmlParser2 parent) {
		AppLog.debug("EVPHV_UI", XmlParser2.className + ".XmlParserException ----------");
	}
}
