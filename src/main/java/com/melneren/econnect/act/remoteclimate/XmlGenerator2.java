/*
 * Builds request XML strings for the air conditioner timer service, with one method each for
 * adding, replacing or removing a one-time or repeating timer and for downloading stored timers.
 * Every method writes the same e-ML envelope: Auth carrying the auth token and a fixed Region
 * attribute, then Common with application ID, application password, user ID and VIN, then its own
 * operation element. Each call makes a fresh XmlSerializer writing into its own StringWriter, so
 * nothing is shared and calls may come in any order. Any failure while building is logged and
 * rethrown as XmlGeneratorException, so callers get a whole document or an exception.
 */
package com.melneren.econnect.act.remoteclimate;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.Constants;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no instance fields, so one generator can build any number of requests.
 */
public class XmlGenerator2 {

	// Class name used in log messages
	static final String className = "com.melneren.econnect.act.remoteclimate.t1";

	// Constructor
	public XmlGenerator2() {
		AppLog.debug("EVPHV_UI", className + ".XmlGenerator ----------");
	}

	// write a tag pair
	private void writeElement(XmlSerializer xmlSerializer, String element_name, String text_value, String namespace) throws IOException {
		// The serializer escapes markup characters in the text, so a value holding & or < still
		// yields well-formed XML, e.g. <VIN>value</VIN> with an empty namespace as every caller
		// here passes.
		xmlSerializer.startTag(namespace, element_name);
		xmlSerializer.text(text_value);
		xmlSerializer.endTag(namespace, element_name);
	}

	// Generate the air conditioner timer xmls ---------->>>

	// Add a new one time
	public String generateAirConTimerAddOneTime(String userId, String auth, String vin, String completionDateTime) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerAddOneTime ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		// Declared before the try so the text can be returned after it; on any exception the
		// method throws before the return, so it never returns null.
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			// Output goes to an in-memory StringWriter, so there is no stream to close afterwards.
			xmlSerializer.setOutput(xml);
			// Writes an XML declaration with UTF-8 encoding and, because standalone is null, no
			// standalone attribute.
			xmlSerializer.startDocument("UTF-8", null);
			// The root e-ML tag is never ended explicitly; endDocument closes it together with any
			// other tag still open.
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			// Attributes must be written right after startTag and before any text, or the
			// serializer throws IllegalStateException.
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			// Common carries the same four fields in every request built here, with PhoneTsc as
			// the fixed application ID.
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			// Nesting is AddPreACTimerSettings, AddOneTime, PreACTimerSetting, then
			// CompletionDateTime, and the date string is written as given without any check of its
			// format.
			xmlSerializer.startTag("", "AddPreACTimerSettings");
			xmlSerializer.startTag("", "AddOneTime");
			xmlSerializer.startTag("", "PreACTimerSetting");
			writeElement(xmlSerializer, "CompletionDateTime", completionDateTime, "");
			xmlSerializer.endTag("", "PreACTimerSetting");
			xmlSerializer.endTag("", "AddOneTime");
			xmlSerializer.endTag("", "AddPreACTimerSettings");

			// Flushes buffered output into the StringWriter; without this call xml.toString() may
			// miss the tail of the document.
			xmlSerializer.endDocument();

		} catch (Exception ex) {
			// Catches every Exception, not only IOException, so runtime errors raised while
			// building also end up logged and rethrown as XmlGeneratorException.
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerAddOneTime <<<----------");
		// Reached only when building finished, so xml is non-null here.
		return xml.toString();
	}

	// Add a repetition timer
	public String generateAirConTimerAddRepetition(String userId, String auth, String vin, String newRepetitionId, List completionDateTimes) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerAddRepetition ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);
			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			xmlSerializer.startTag("", "AddPreACTimerSettings");
			// Unlike the one-time add, the repetition ID sits directly under AddRepetition, ahead
			// of all timer settings.
			xmlSerializer.startTag("", "AddRepetition");
			writeElement(xmlSerializer, "NewRepetitionID", newRepetitionId, "");
			// Writes one PreACTimerSetting per list entry in list order, e.g. two dates give two
			// sibling PreACTimerSetting elements after NewRepetitionID, and an empty list gives
			// none; a null list throws inside the try and becomes XmlGeneratorException.
			for (int i = 0; i < completionDateTimes.size(); i++) {
				xmlSerializer.startTag("", "PreACTimerSetting");
				// Entries must be Strings; any other type throws ClassCastException, which the
				// catch turns into XmlGeneratorException.
				writeElement(xmlSerializer, "CompletionDateTime", (String) completionDateTimes.get(i), "");
				xmlSerializer.endTag("", "PreACTimerSetting");
			}
			xmlSerializer.endTag("", "AddRepetition");
			xmlSerializer.endTag("", "AddPreACTimerSettings");

			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerAddRepetition <<<----------");
		return xml.toString();
	}

	// Download
	public String generateAirConTimerDownload(String userId, String auth, String vin) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerDownload ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);
			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			// No operation wrapper here: the request ends with an empty PreACTimerSettings
			// element, produced by writeElement from empty text.
			writeElement(xmlSerializer, "PreACTimerSettings", "", "");
			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerDownload <<<----------");
		return xml.toString();
	}

	// Replace one time
	public String generateAirConTimerReplaceOneTime(String userId, String auth, String vin, String timerSettingId, String completionDateTime) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerReplaceOneTime ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);
			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			// The replacement goes inside the AddPreACTimerSettings wrapper like the adds, with
			// TimerSettingID written before the new CompletionDateTime in one PreACTimerSetting.
			xmlSerializer.startTag("", "AddPreACTimerSettings");
			xmlSerializer.startTag("", "ReplaceOneTime");
			xmlSerializer.startTag("", "PreACTimerSetting");
			writeElement(xmlSerializer, "TimerSettingID", timerSettingId, "");
			writeElement(xmlSerializer, "CompletionDateTime", completionDateTime, "");
			xmlSerializer.endTag("", "PreACTimerSetting");
			xmlSerializer.endTag("", "ReplaceOneTime");
			xmlSerializer.endTag("", "AddPreACTimerSettings");

			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerReplaceOneTime <<<----------");
		return xml.toString();
	}

	// Replace repetition
	public String generateAirConTimerReplaceRepetition(String userId, String auth, String vin, String oldRepetitionId, String newRepetitionId, List completionDateTimes) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerReplaceRepetition ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);
			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			xmlSerializer.startTag("", "AddPreACTimerSettings");
			xmlSerializer.startTag("", "ReplaceRepetition");
			// Both repetition IDs come first, old then new, followed by one PreACTimerSetting per
			// date.
			writeElement(xmlSerializer, "OldRepetitionID", oldRepetitionId, "");
			writeElement(xmlSerializer, "NewRepetitionID", newRepetitionId, "");
			// Same loop as generateAirConTimerAddRepetition: entries are cast to String and
			// written in list order.
			for (int i = 0; i < completionDateTimes.size(); i++) {
				xmlSerializer.startTag("", "PreACTimerSetting");
				writeElement(xmlSerializer, "CompletionDateTime", (String) completionDateTimes.get(i), "");
				xmlSerializer.endTag("", "PreACTimerSetting");
			}
			xmlSerializer.endTag("", "ReplaceRepetition");
			xmlSerializer.endTag("", "AddPreACTimerSettings");

			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerReplaceRepetition <<<----------");
		return xml.toString();
	}

	// Remove one time timer
	public String generateAirConTimerRemoveOneTime(String userId, String auth, String vin, String timerSettingId) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerRemoveOneTime ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);

			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			// Removal requests carry only one identifier and no dates; here the one-time timer is
			// given by TimerSettingID inside RemoveByTimerSettingID.
			xmlSerializer.startTag("", "RemovePreACTimerSettings");
			xmlSerializer.startTag("", "RemoveByTimerSettingID");
			writeElement(xmlSerializer, "TimerSettingID", timerSettingId, "");
			xmlSerializer.endTag("", "RemoveByTimerSettingID");
			xmlSerializer.endTag("", "RemovePreACTimerSettings");

			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerRemoveOneTime <<<----------");
		return xml.toString();
	}

	// Remove a repetition
	public String generateAirConTimerRemoveRepetition(String userId, String auth, String vin, String repetitionId) throws XmlGeneratorException {
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerRemoveRepetition ---------->>>");
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter xml = null;
		try {
			xml = new StringWriter();
			xmlSerializer.setOutput(xml);

			xmlSerializer.startDocument("UTF-8", null);
			xmlSerializer.startTag("", "e-ML");
			xmlSerializer.startTag("", "Auth");
			xmlSerializer.attribute("", "Region", "JP");
			xmlSerializer.text(auth);
			xmlSerializer.endTag("", "Auth");
			xmlSerializer.startTag("", "Common");
			writeElement(xmlSerializer, "ApplicationID", "PhoneTsc", "");
			writeElement(xmlSerializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD, "");
			writeElement(xmlSerializer, "UserId", userId, "");
			writeElement(xmlSerializer, "VIN", vin, "");
			xmlSerializer.endTag("", "Common");

			// Same shape as the one-time removal, but keyed by RepetitionID inside
			// RemoveByRepetitionID.
			xmlSerializer.startTag("", "RemovePreACTimerSettings");
			xmlSerializer.startTag("", "RemoveByRepetitionID");
			writeElement(xmlSerializer, "RepetitionID", repetitionId, "");
			xmlSerializer.endTag("", "RemoveByRepetitionID");
			xmlSerializer.endTag("", "RemovePreACTimerSettings");

			xmlSerializer.endDocument();

		} catch (Exception ex) {
			AppLog.error("EVPHV_UI", className, ex);
			throw new XmlGeneratorException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".generateAirConTimerRemoveRepetition <<<----------");
		return xml.toString();
	}

	// Generate the air conditioner timer xmls <<<----------
}
