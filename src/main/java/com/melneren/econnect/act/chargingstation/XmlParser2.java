/*
 * Parses the charging-station service's XML replies with a pull parser. parseChargeSpots turns a
 * station list reply into StationMarker objects, and parseErrorElement reads an error code and
 * statement. parseChargeSpots keeps a stack of open container tag names and routes each child
 * tag's text to a setter chosen by the innermost container. A marker is validated and kept when
 * its ChargeStation element closes, and chargers and operating-hour entries are attached to the
 * current marker as their own elements close. Any parse failure is logged and rethrown as
 * XmlParserException.
 */
package com.melneren.econnect.act.chargingstation;

import android.util.Xml;

import com.melneren.econnect.generic.AppLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser2
{
  /**
   * This prefix is used for log lines by this class and by ErrorElement and XmlParserException.
   */
  static final String className = "com.melneren.econnect.act.chargingstation.i1";

  public XmlParser2()
  {
    AppLog.debug("EVPHV_UI", className + ".XmlParser ----------");
  }

  /**
   * A station passes only if its marker type is not StationType.INITIAL and the strings stored
   * through setHours and setConnector parse as coordinates in range. Those two strings hold the
   * Position latitude and longitude.
   */
  private boolean isValidStation(StationMarker paramStationMarker)
  {
    boolean res = true;

    // Clearing res here does not stop the coordinate checks, but they can only keep it false.
    if (paramStationMarker.getMarkerType() == StationType.INITIAL)
    		res = false;

    try
    {
      // For example, latitude "35.68" with longitude "139.76" passes, while "95.0" fails the
      // latitude range. An empty string throws NumberFormatException and also fails.
      double latitude = Double.parseDouble(paramStationMarker.getHours());
      double longitude = Double.parseDouble(paramStationMarker.getConnector());
      // The longitude range leaves out -180 itself: anything below -179.999999 fails, while 180.0
      // passes.
      if ((latitude < -90.0D) || (latitude > 90.0D) || (longitude < -179.999999D)|| (longitude > 180.0D))
        res = false;
    }
    catch (NumberFormatException localNumberFormatException)
    {
    		res = false;
    }

    return res;
  }

  /**
   * markerIcon is applied to every parsed marker. Stations that fail isValidStation are dropped
   * without notice, so the list can be shorter than the reply, or empty.
   */
  public List parseChargeSpots(String xml, String markerIcon)
      throws XmlParserException
  {
    AppLog.debug("EVPHV_UI", className + ".parserChargeSpotPoiDownload ---------->>>");
    List localList = new ArrayList();
    XmlPullParser localXmlPullParser = Xml.newPullParser();

    try
    {
      int eventType = 0;
      // A stack of open container tag names; only its last entry decides how a child tag is read.
      // remove(Object) drops the first matching entry, which is the only one as long as containers
      // with the same name do not nest.
      LinkedList localLinkedList = new LinkedList();
      // These hold the current station, charger and hours entry. Each is replaced when its start
      // tag is seen and used when its end tag is seen. A child tag that appears before its
      // container's start tag hits a null reference, and the whole parse fails with
      // XmlParserException.
      StationMarker localStationMarker = null;
      StationInfo localStationInfo = null;
      StationParam localStationParam = null;

      localXmlPullParser.setInput(new StringReader(xml));
      eventType = localXmlPullParser.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        // getName is null for text and document events, but the equals calls below run only on
        // START_TAG and END_TAG, where it is set.
        String tagName = localXmlPullParser.getName();
        if (eventType == XmlPullParser.START_TAG)
        {
          // A container start tag is pushed first, so the lookup below sees it as the innermost
          // parent. No container name appears among its own child names, so nothing is read for
          // it.
          if (tagName.equals("e-ML"))
            localLinkedList.add("e-ML");
          else if (tagName.equals("ResChargeStationInfo"))
            localLinkedList.add("ResChargeStationInfo");
          else if (tagName.equals("ChargeStation"))
          {
            localLinkedList.add("ChargeStation");
            // A new marker starts with each ChargeStation, so fields from the previous station are
            // not carried over.
            localStationMarker = new StationMarker();
          
          }
          else if (tagName.equals("Address"))
            localLinkedList.add("Address");
          else if (tagName.equals("Position"))
            localLinkedList.add("Position");
          else if (tagName.equals("PositionForGuidance"))
            localLinkedList.add("PositionForGuidance");
          else if (tagName.equals("Charger"))
          {
            localLinkedList.add("Charger");
            localStationInfo = new StationInfo();
          }
          else if (tagName.equals("AdditionalInfo"))
          {
            localLinkedList.add("AdditionalInfo");
          }
          // For a child tag, nextText reads its text and leaves the parser on that END_TAG. The
          // END_TAG matches no container name, so the stack stays unchanged.
          if (localLinkedList.size() > 0)
          {
            String parentTag = (String)localLinkedList.getLast();
            // Several tags fill marker fields with a different name, for example Phone into
            // setDistance and StationType into setLatitude. Any reader of a value must use the
            // getter that pairs with the setter listed here.
            if (parentTag.equals("ChargeStation"))
            {
              if (tagName.equals("ID"))
                localStationMarker.setId(localXmlPullParser.nextText());
              else if (tagName.equals("Name"))
                localStationMarker.setStationName(localXmlPullParser.nextText());
              else if (tagName.equals("AddressForDisplay"))
                localStationMarker.setPhone(localXmlPullParser.nextText());
              else if (tagName.equals("Source"))
                localStationMarker.setAddressLine(localXmlPullParser.nextText());
              else if (tagName.equals("Phone"))
                localStationMarker.setDistance(localXmlPullParser.nextText());
              else if (tagName.equals("AttachedFacility"))
                localStationMarker.setUpdateTime(localXmlPullParser.nextText());
              else if (tagName.equals("ChargerNumber"))
                localStationMarker.setCity(localXmlPullParser.nextText());
              else if (tagName.equals("StationType"))
                localStationMarker.setLatitude(localXmlPullParser.nextText());
              else if (tagName.equals("WebSiteURL"))
                localStationMarker.setLongitude(localXmlPullParser.nextText());
              else if (tagName.equals("Photo1URL"))
                localStationMarker.setPrefecture(localXmlPullParser.nextText());
              else if (tagName.equals("Photo2URL"))
                localStationMarker.setPostalCode(localXmlPullParser.nextText());
              else if (tagName.equals("LevelForDisplay"))
                localStationMarker.setMode(localXmlPullParser.nextText());
              else if (tagName.equals("TOYOTADealerFlag"))
                localStationMarker.setToyotaSupport(localXmlPullParser.nextText());
              else if (tagName.equals("GStationFlag"))
                localStationMarker.setGstationSupport(localXmlPullParser.nextText());
              else if (tagName.equals("VerifiedStationFlag"))
                localStationMarker.setReserved(localXmlPullParser.nextText());
              else if (tagName.equals("ChargeStationAvailability"))
                localStationMarker.setSource(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("Address"))
            {
              if (tagName.equals("Street"))
                localStationMarker.setAddress(localXmlPullParser.nextText());
              else if (tagName.equals("City"))
                localStationMarker.setStatusMessage(localXmlPullParser.nextText());
              else if (tagName.equals("State"))
                localStationMarker.setPriceInfo(localXmlPullParser.nextText());
              else if (tagName.equals("ZIPCode"))
                localStationMarker.setZipCode(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("Position"))
            {
              // The Position coordinates are stored as text through setHours and setConnector, and
              // these are the two values isValidStation parses.
              if (tagName.equals("Latitude"))
                localStationMarker.setHours(localXmlPullParser.nextText());
              else if (tagName.equals("Longitude"))
                localStationMarker.setConnector(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("PositionForGuidance"))
            {
              // The guidance coordinates are kept as text in the region and country fields and are
              // never range-checked.
              if (tagName.equals("Latitude"))
                localStationMarker.setRegion(localXmlPullParser.nextText());
              else if (tagName.equals("Longitude"))
                localStationMarker.setCountry(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("Charger"))
            {
              // Fills the StationInfo created at the Charger start tag. It joins the marker's
              // ports only when the Charger end tag arrives.
              if (tagName.equals("ID"))
                localStationInfo.setConnectorType(localXmlPullParser.nextText());
              else if (tagName.equals("ChargerManufacturer"))
                localStationInfo.setPowerLevel(localXmlPullParser.nextText());
              else if (tagName.equals("Level"))
              	localStationInfo.setName(localXmlPullParser.nextText());
              else if (tagName.equals("Voltage"))
                localStationInfo.setAccessCode(localXmlPullParser.nextText());
              else if (tagName.equals("Ampere"))
                localStationInfo.setOpeningHours(localXmlPullParser.nextText());
              else if (tagName.equals("Provider"))
                localStationInfo.setSiteNote(localXmlPullParser.nextText());
              else if (tagName.equals("PlugType"))
                localStationInfo.setNetworkId(localXmlPullParser.nextText());
              else if (tagName.equals("CordAvailability"))
                localStationInfo.setAddress(localXmlPullParser.nextText());
              else if (tagName.equals("RealTimeChargingStationAvailability"))
                localStationInfo.setPhone(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("AdditionalInfo"))
            {
              if (tagName.equals("Limitation"))
                localStationMarker.setStationId(localXmlPullParser.nextText());
              else if (tagName.equals("DaysOfOperationAndHours"))
              {
                localLinkedList.add("DaysOfOperationAndHours");
                localStationParam = new StationParam();
              }
              else if (tagName.equals("PaymentType"))
                localStationMarker.setStatus(localXmlPullParser.nextText());
              else if (tagName.equals("RemarksForDisplay"))
                localStationMarker.setAvailability(localXmlPullParser.nextText());
            }
            else if (parentTag.equals("DaysOfOperationAndHours"))
            {
              // Each DaysOfOperationAndHours block gives one key/value pair; a repeated
              // OperationAndHours in the same block overwrites the key.
              if (tagName.equals("OperationAndHours"))
                localStationParam.setKey(localXmlPullParser.nextText());
              else if (tagName.equals("Price"))
                localStationParam.setValue(localXmlPullParser.nextText());
            }
          }
        }
        // End tags pop container names. This if has no braces, so the whole else-if chain below
        // belongs to it.
        if (eventType == XmlPullParser.END_TAG)
          if (tagName.equals("e-ML"))
            localLinkedList.remove("e-ML");
          else if (tagName.equals("ResChargeStationInfo"))
            localLinkedList.remove("ResChargeStationInfo");
          else if (tagName.equals("ChargeStation"))
          {
            localLinkedList.remove("ChargeStation");	  	        	    
            // The icon is set on every marker, before the validity check decides whether the
            // marker is kept.
            localStationMarker.updateMarkerIcon(markerIcon);
     	    
            if (isValidStation(localStationMarker))
     	       localList.add(localStationMarker);
          }
          else if (tagName.equals("Address"))
            localLinkedList.remove("Address");
          else if (tagName.equals("Position"))
            localLinkedList.remove("Position");
          else if (tagName.equals("PositionForGuidance"))
            localLinkedList.remove("PositionForGuidance");
          else if (tagName.equals("Charger"))
          {
            localLinkedList.remove("Charger");
            // The finished charger is attached to whichever marker was created last.
            localStationMarker.getPorts().add(localStationInfo);
          }
          else if (tagName.equals("AdditionalInfo"))
            localLinkedList.remove("AdditionalInfo");
          else if (tagName.equals("DaysOfOperationAndHours"))
          {
            localLinkedList.remove("DaysOfOperationAndHours");
            // In the same way, the hours entry goes into the current marker's slots list.
            localStationMarker.getSlots().add(localStationParam);
          }

        // next() moves past any END_TAG that nextText left behind. Malformed XML makes it throw,
        // which ends the parse with XmlParserException.
        eventType = localXmlPullParser.next();
      }
    }
    catch (Exception localException)
    {
      AppLog.error("EVPHV_UI", className, localException);
      throw new XmlParserException(this);
    }

    AppLog.debug("EVPHV_UI", className + ".parserChargeSpotPoiDownload <<<----------");

    return localList;
  }

  /**
   * Reads the ErrorCode and ErrorStatement texts into a new ErrorElement; a field stays an empty
   * string when its tag is absent.
   */
  public ErrorElement parseErrorElement(String paramString)
      throws XmlParserException
  {
    AppLog.debug("EVPHV_UI", className + ".parserErrorElement ---------->>>");
    ErrorElement localErrorElement = new ErrorElement(this);
    XmlPullParser localXmlPullParser = Xml.newPullParser();
    try
    {
      localXmlPullParser.setInput(new StringReader(paramString));
      // The e-ML root is skipped. The first start tag other than e-ML, ErrorCode or ErrorStatement
      // stops the scan, and whatever has been read so far is returned. For example, e-ML,
      // ErrorCode, Detail, ErrorStatement yields only the code.
      for (int eventType = localXmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = localXmlPullParser.next())
      {
        String tagName = localXmlPullParser.getName();

        if (eventType == XmlPullParser.START_TAG)
        {
          if (!tagName.equals("e-ML"))
          {
            if (tagName.equals("ErrorCode"))
              localErrorElement.setErrorCode(localXmlPullParser.nextText());
            else if (tagName.equals("ErrorStatement"))
              localErrorElement.setErrorStatement(localXmlPullParser.nextText());
            else
              break;
          }
          else continue;
        }
      }
    }
    catch (Exception localException)
    {
      AppLog.error("EVPHV_UI", className, localException);
      // Parse failures are logged and rethrown without the original cause.
      throw new XmlParserException(this);
    }

    AppLog.debug("EVPHV_UI", className + ".parserErrorElement <<<----------");

    return localErrorElement;
  }
}
