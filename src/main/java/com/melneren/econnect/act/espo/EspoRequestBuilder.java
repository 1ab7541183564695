/*
 * Builds the XML request body with an e-ML root for one user and vehicle, asking for recent data,
 * the previous trip, and six months of daily, monthly and ranking data. generateDataDownload picks
 * two ranking types from the power type and computes the six target months. It then streams every
 * element into a string through an XmlSerializer. Any failure during serialization is logged and
 * rethrown as EspoRequestException.
 */
package com.melneren.econnect.act.espo;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.Constants;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class EspoRequestBuilder {
	/**
	 * EspoRequestException also reads this tag for its own log line.
	 */
	static final String TAG = "com.melneren.econnect.act.espo.t";

	public EspoRequestBuilder() {
		AppLog.log("EVPHV_UI", TAG + ".XmlGenerator ----------");
	}

	public String generateDataDownload(String userId, String authCode, String VIN, String powerType)
	throws EspoRequestException {
		AppLog.log("EVPHV_UI", EspoRequestBuilder.TAG + ".generatorDataDownload ---------->>>");
		// This list always has two entries. The first is the eco driving score. The second is
		// electric efficiency only when powerType equals "_EV_" exactly, and fuel efficiency
		// otherwise.
		List rankingTypes = new ArrayList();
		rankingTypes.add("EcoDrivingScore");
		rankingTypes.add("_EV_".equals(powerType) ? "ElectricEfficiency" : "FuelEfficiency");

		Calendar calendar = Calendar.getInstance();
		// Field 2 is Calendar.MONTH. Stepping forward one month first means the loop's first step
		// back lands on the current month, so with current month M the list holds M, M-1, and so
		// on down to M-5.
		calendar.add(2, 1);

		// The current month and the five months before it
		List calendars = new ArrayList();
		for (int i = 0; i < 6; i++) {
			calendar.add(2, -1);
			// Each entry is a clone because the same calendar keeps moving. Without the clone, all
			// six entries would be one object showing the oldest month.
			calendars.add(calendar.clone());
		}
		// Every TargetMonth is written as a four-digit year, a slash, and a two-digit month.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag("", "e-ML");
			serializer.startTag("", "Auth");
			// Region and Lang are fixed values; only the auth code, user id and VIN come from the
			// caller.
			serializer.attribute("", "Region", "JP");
			serializer.text(authCode);
			serializer.endTag("", "Auth");
			serializer.startTag("", "Common");
			serializer.startTag("", "Lang");
			serializer.text("ja");
			serializer.endTag("", "Lang");
			serializer.startTag("", "ApplicationID");
			serializer.text("YOUR_APP_ID");
			serializer.endTag("", "ApplicationID");
			serializer.startTag("", "ApplicationPassword");
			serializer.text(Constants.TSC_XML_IF_APPLICATION_PASSWORD);
			serializer.endTag("", "ApplicationPassword");
			serializer.startTag("", "UserId");
			serializer.text(userId);
			serializer.endTag("", "UserId");
			serializer.startTag("", "VIN");
			serializer.text(VIN);
			serializer.endTag("", "VIN");
			serializer.endTag("", "Common");
			serializer.startTag("", "ESPo");
			// RecentData and PreviousTripInformation are sent as empty elements, with no target
			// month.
			serializer.startTag("", "RecentData");
			serializer.endTag("", "RecentData");
			serializer.startTag("", "PreviousTripInformation");
			serializer.endTag("", "PreviousTripInformation");

			// In the body, six DailyInformation elements come first, then six MonthlyInformation,
			// then twelve MonthlyRanking, and each group runs from the newest month to the oldest.
			for (Calendar cal : (List<Calendar>)calendars) {
				serializer.startTag("", "DailyInformation");
				serializer.startTag("", "TargetMonth");
				serializer.text(sdf.format(cal.getTime()));
				serializer.endTag("", "TargetMonth");
				serializer.endTag("", "DailyInformation");
			}

			for (Calendar cal : (List<Calendar>)calendars) {
				serializer.startTag("", "MonthlyInformation");
				serializer.startTag("", "TargetMonth");
				serializer.text(sdf.format(cal.getTime()));
				serializer.endTag("", "TargetMonth");
				serializer.endTag("", "MonthlyInformation");
			}

			// The outer loop runs over months and the inner loop over ranking types. Each month
			// therefore yields its two MonthlyRanking elements back to back, each asking for
			// details and a count of 100.
			for (Calendar cal : (List<Calendar>)calendars) {
				for (String rankingType : (List<String>)rankingTypes) {
					serializer.startTag("", "MonthlyRanking");
					serializer.attribute("", "withDetail", "TRUE");
					serializer.attribute("", "GetCount", "100");
					serializer.startTag("", "RankingType");
					serializer.text(rankingType);
					serializer.endTag("", "RankingType");
					serializer.startTag("", "TargetMonth");
					serializer.text(sdf.format(cal.getTime()));
					serializer.endTag("", "TargetMonth");
					serializer.endTag("", "MonthlyRanking");
				}
			}

			serializer.endTag("", "ESPo");
			serializer.endTag("", "e-ML");
			serializer.endDocument();
		} catch (Exception e) {
			AppLog.logException("EVPHV_UI", TAG, e);
			throw new EspoRequestException(this);
		}

		AppLog.log("EVPHV_UI", EspoRequestBuilder.TAG + ".generatorDataDownload <<<----------");
		// This is reached only after endDocument has run, so the writer holds the whole document.
		return writer.toString();
	}
}
