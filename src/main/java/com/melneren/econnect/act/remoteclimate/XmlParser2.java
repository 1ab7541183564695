/*
 * Turns response XML from the air conditioner timer service into objects with Android's pull
 * parser: parseErrorElement reads a top-level error code and statement, while
 * parseAirConTimerError and parseAirConTimerSettings build one ReservationData per
 * PreACTimerSetting element. The two list parsers keep a tagStack of known open containers and
 * read field elements only while PreACTimerSetting is the innermost tracked one. Every parse
 * failure is logged and rethrown as XmlParserException. sortByCompletionDateTime can then reorder
 * a returned list in place by label.
 */
package com.melneren.econnect.act.remoteclimate;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser2 {

	// Class name used in log messages
	static final String className = "com.melneren.econnect.act.remoteclimate.x1";

	// Constructor
	public XmlParser2() {
		AppLog.debug("EVPHV_UI", className + ".XmlParser ----------");
	}

	// Parse the response to error element xml
	public ErrorElement parseErrorElement(String xml) throws XmlParserException {
		AppLog.debug("EVPHV_UI", className + ".parserErrorElement ---------->>>");
		ErrorElement error = new ErrorElement(this);
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events such as the document start, but tagName is
				// used only inside the START_TAG and END_TAG branches.
				String tagName = xmlPullParser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					// A child other than ErrorCode or ErrorStatement ends the loop, so either
					// field placed after an unknown element is never read and keeps its empty
					// string.
					if (!tagName.equals("e-ML")) {
						if (tagName.equals("ErrorCode")) {
							// nextText leaves the parser on this element's end tag, and next()
							// below moves past it.
							error.setErrorCode(xmlPullParser.nextText());
						} else if (tagName.equals("ErrorStatement")) {
							error.setErrorStatement(xmlPullParser.nextText());
						} else {
							// stop at the first unexpected element
							break;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", className, e);
			throw new XmlParserException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".parserErrorElement <<<----------");
		return error;
	}

	// Parse the air conditioner timer error xml
	public List parseAirConTimerError(String xml) throws XmlParserException {
		AppLog.debug("EVPHV_UI", className + ".parseAirConTimerError ---------->>>");
		List rdcData = new ArrayList();
		ReservationData rdData = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			// Only the container names below are pushed, so unknown elements never change getLast;
			// remove(Object) later takes out the first entry equal to the closing name.
			LinkedList tagStack = new LinkedList();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlPullParser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("e-ML")) {
						tagStack.add("e-ML");
					} else if (tagName.equals("ErrorPreACTimerSettings")) {
						tagStack.add("ErrorPreACTimerSettings");
					} else if (tagName.equals("ErrorOneTime")) {
						tagStack.add("ErrorOneTime");
					} else if (tagName.equals("ErrorRepetition")) {
						tagStack.add("ErrorRepetition");
					} else if (tagName.equals("PreACTimerSetting")) {
						// Each PreACTimerSetting start begins a new entry, and its end tag
						// completes it and adds it to the result.
						rdData = new ReservationData(ResultState.ERROR);
						// 1: one time reservation, 2: repetition reservation
						if (((String) tagStack.getLast()).equals("ErrorOneTime")) {
							rdData.getErrorDetail().setKind(1);
						} else {
							if (((String) tagStack.getLast()).equals("ErrorRepetition")) {
								rdData.getErrorDetail().setKind(2);
							}
						}
						tagStack.add("PreACTimerSetting");
					}
					// Also runs for the PreACTimerSetting start tag itself, where no field name
					// matches; fields are read only while PreACTimerSetting is innermost.
					if (tagStack.size() > 0) {
						if (((String) tagStack.getLast()).equals("PreACTimerSetting")) {
							if (tagName.equals("TimerSettingID")) {
								rdData.setReservationId(xmlPullParser.nextText());
							} else if (tagName.equals("CompletionDateTime")) {
								rdData.setLabel(xmlPullParser.nextText());
							} else if (tagName.equals("RepetitionID")) {
								rdData.setSchedule(xmlPullParser.nextText());
							} else if (tagName.equals("ErrorCode")) {
								rdData.getErrorDetail().setCode(xmlPullParser.nextText());
							}
						}
					}
				}
				if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("e-ML")) {
						tagStack.remove("e-ML");
					} else if (tagName.equals("ErrorPreACTimerSettings")) {
						tagStack.remove("ErrorPreACTimerSettings");
					} else if (tagName.equals("ErrorOneTime")) {
						tagStack.remove("ErrorOneTime");
					} else if (tagName.equals("ErrorRepetition")) {
						tagStack.remove("ErrorRepetition");
					} else if (tagName.equals("PreACTimerSetting")) {
						tagStack.remove("PreACTimerSetting");
						// parseSchedule is called only after every field of the entry has been
						// set, including the RepetitionID passed to setSchedule.
						rdData.parseSchedule();
						rdcData.add(rdData);
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", className, e);
			throw new XmlParserException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".parseAirConTimerError <<<----------");
		// Entries come back in document order; input without any PreACTimerSetting gives an empty
		// list.
		return rdcData;
	}

	// Parse the air conditioner timer xml
	public List parseAirConTimerSettings(String xml) throws XmlParserException {
		AppLog.debug("EVPHV_UI", className + ".parseAirConTimerSettings ---------->>>");
		List rdcData = new ArrayList();
		ReservationData rdData = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			LinkedList tagStack = new LinkedList();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlPullParser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("e-ML")) {
						tagStack.add("e-ML");
					} else if (tagName.equals("ResPreACTimerSettings")) {
						tagStack.add("ResPreACTimerSettings");
					} else if (tagName.equals("PreACTimerSetting")) {
						tagStack.add("PreACTimerSetting");
						// Entries here start in the NORMAL state and no error code is read;
						// RegisteredBy is read instead and stored through setPlaceholder.
						rdData = new ReservationData(ResultState.NORMAL);
					}
					if (tagStack.size() > 0) {
						if (((String) tagStack.getLast()).equals("PreACTimerSetting")) {
							if (tagName.equals("TimerSettingID")) {
								rdData.setReservationId(xmlPullParser.nextText());
							} else if (tagName.equals("CompletionDateTime")) {
								rdData.setLabel(xmlPullParser.nextText());
							} else if (tagName.equals("RepetitionID")) {
								rdData.setSchedule(xmlPullParser.nextText());
							} else if (tagName.equals("RegisteredBy")) {
								rdData.setPlaceholder(xmlPullParser.nextText());
							}
						}
					}
				}
				if (eventType == XmlPullParser.END_TAG) {
					if (tagName.equals("e-ML")) {
						tagStack.remove("e-ML");
					} else if (tagName.equals("ResPreACTimerSettings")) {
						tagStack.remove("ResPreACTimerSettings");
					} else if (tagName.equals("PreACTimerSetting")) {
						tagStack.remove("PreACTimerSetting");
						rdData.parseSchedule();
						rdcData.add(rdData);
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			AppLog.error("EVPHV_UI", className, e);
			throw new XmlParserException(this);
		}
		AppLog.debug("EVPHV_UI", className + ".parseAirConTimerSettings <<<----------");
		return rdcData;
	}

	// Sort the timer settings by completion date and time
	public static void sortByCompletionDateTime(List dataList) {
		AppLog.debug("EVPHV_UI", className + ".sortByCompletionDateTime ---------->>>");
		// Sorts in place by plain string order of labels; Collections.sort is stable, so labels b,
		// a, b become a, b, b with the two b entries in their parsed order.
		Collections.sort(dataList, new CompletionDateTimeComparator());
		AppLog.debug("EVPHV_UI", className + ".sortByCompletionDateTime <<<----------");
	}
}
