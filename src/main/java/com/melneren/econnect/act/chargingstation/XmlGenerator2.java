/*
 * Builds the XML request body that asks the charging-station service for stations around a
 * position. The document has an e-ML root with three parts. An Auth block carries the
 * fuzzyLocation value. A Common block holds the language, application id, password and user id. A
 * ChargeStationInfo block holds the search position, a fixed 200 Km radius and a paging range of
 * results 1 to 100. Serializer errors are logged and rethrown as XmlGeneratorException.
 */
package com.melneren.econnect.act.chargingstation;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.Constants;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlGenerator2
{
  static final String className = "com.melneren.econnect.act.chargingstation.f1";

  public XmlGenerator2()
  {
    AppLog.debug("EVPHV_UI", className + ".XmlGenerator ----------");
  }

  /**
   * The latitude and longitude are written as given text, with no format or range check.
   */
  public String buildChargeSpotRequest(String macId, String fuzzyLocation, String procType,
                                       String latitude, String logitude)
      throws XmlGeneratorException

  {
    AppLog.debug("EVPHV_UI", className + ".generatorChargeSpotPoiDownload ---------->>>");
    // Each call gets a new serializer writing into its own StringWriter, so calls share no state.
    XmlSerializer localXmlSerializer = Xml.newSerializer();
    StringWriter localStringWriter = new StringWriter();

    try
    {
      String distanceUnit = "";
      String distance = "";
      String startNumber = "";
      String endNumber = "";
      String authValue = "";

      // The result of this check is not used
      if (!procType.equals("1") && !procType.equals("0"))
      {
        procType.equals("2");
      }

      // The fuzzyLocation argument becomes the text of the Auth element.
      authValue = fuzzyLocation;
      localXmlSerializer.setOutput(localStringWriter);
      // The declaration says utf-8 while the result is returned as a Java String, so whoever sends
      // it must encode it as UTF-8 for the declaration to hold.
      localXmlSerializer.startDocument("utf-8", null);
      // Each startTag has a matching endTag in reverse order, so the document nests correctly.
      localXmlSerializer.startTag("", "e-ML");
      localXmlSerializer.startTag("", "Auth");
      // Every request is fixed to region JP, and the Lang element below is fixed to ja.
      localXmlSerializer.attribute("", "Region", "JP");
      localXmlSerializer.text(authValue);
      localXmlSerializer.endTag("", "Auth");
      localXmlSerializer.startTag("", "Common");
      localXmlSerializer.startTag("", "Lang");
      localXmlSerializer.text("ja");
      localXmlSerializer.endTag("", "Lang");
      localXmlSerializer.startTag("", "ApplicationID");
      localXmlSerializer.text("PhoneTsc");
      localXmlSerializer.endTag("", "ApplicationID");
      localXmlSerializer.startTag("", "ApplicationPassword");
      localXmlSerializer.text(Constants.TSC_XML_IF_APPLICATION_PASSWORD);
      localXmlSerializer.endTag("", "ApplicationPassword");
      localXmlSerializer.startTag("", "UserId");
      // The macId argument is sent as the UserId.
      localXmlSerializer.text(macId);
      localXmlSerializer.endTag("", "UserId");
      localXmlSerializer.endTag("", "Common");
      localXmlSerializer.startTag("", "ChargeStationInfo");
      localXmlSerializer.startTag("", "Search");
      localXmlSerializer.startTag("", "Pos");
      localXmlSerializer.startTag("", "Lat");
      localXmlSerializer.text(latitude);
      localXmlSerializer.endTag("", "Lat");
      localXmlSerializer.startTag("", "Lon");
      localXmlSerializer.text(logitude);
      localXmlSerializer.endTag("", "Lon");
      localXmlSerializer.endTag("", "Pos");

      // The search radius is fixed at 200 in unit Km on every request.
      distanceUnit = "Km";
      distance = "200";

      localXmlSerializer.startTag("", "Distance");
      localXmlSerializer.attribute("", "Unit", distanceUnit);
      localXmlSerializer.text(distance);
      localXmlSerializer.endTag("", "Distance");

      localXmlSerializer.endTag("", "Search");
      // Paging requests entries 1 through 100 inclusive.
      startNumber = "1";
      endNumber = "100";
      localXmlSerializer.startTag("", "Paging");
      localXmlSerializer.startTag("", "ChargeSpotPOIStartNumber");
      localXmlSerializer.text(startNumber);
      localXmlSerializer.endTag("", "ChargeSpotPOIStartNumber");
      localXmlSerializer.startTag("", "ChargeSpotPOIEndNumber");
      localXmlSerializer.text(endNumber);
      localXmlSerializer.endTag("", "ChargeSpotPOIEndNumber");
      localXmlSerializer.endTag("", "Paging");
      localXmlSerializer.endTag("", "ChargeStationInfo");
      localXmlSerializer.endTag("", "e-ML");
      localXmlSerializer.endDocument();
    }
    catch (Exception localException)
    {
      AppLog.error("EVPHV_UI", className, localException);
      // Any failure, for example an IOException from the writer, is logged with its stack and
      // rethrown as XmlGeneratorException, which carries no message or cause.
      throw new XmlGeneratorException(this);
    }

    AppLog.debug("EVPHV_UI", className + ".generatorChargeSpotPoiDownload <<<----------");

    // Read only after endDocument has flushed the serializer into the writer.
    return localStringWriter.toString();
  }
}
