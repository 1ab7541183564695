/*
 * Checked exception for XML generation failures; its constructor only logs a trace line and sets
 * no message.
 */
package com.melneren.econnect.act.remoteclimate;

import com.melneren.econnect.generic.AppLog;

public class XmlGeneratorException extends Exception {
	public XmlGeneratorException(XmlGenerator2 generator) {
		AppLog.trace("EVPHV_UI", XmlGenerator2.className + ".XmlGeneratorException ----------");
	}
}
