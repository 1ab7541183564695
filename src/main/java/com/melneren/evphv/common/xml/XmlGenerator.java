/*
 * Each public method builds one request in a single pass. It logs entry, creates a StringWriter,
 * and calls startRequest to write the declaration and the shared header. It then writes its own
 * element, and endRequest closes the root and returns the writer's text. Remote commands go
 * through generateCommand, requests with no body through generateEmptyRequest, and uploads of
 * vehicle records add a Position block through addPosition. The order is fixed: startRequest
 * first, the request element closed next, endRequest last, because the serializer emits tags
 * exactly in the order it is given them.
 */
package com.melneren.evphv.common.xml;

import android.util.Xml;

import com.melneren.evphv.common.generic.Constants;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.record.AccOffRecord;
import com.melneren.evphv.common.record.BatteryInfoRecord;
import com.melneren.evphv.common.record.DiagRecord;
import com.melneren.evphv.common.record.TripRecordList;
import com.melneren.evphv.common.record.WarningRecord;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the TSC request bodies. Every request is an e-ML document holding the SAML assertion in
 * Auth, the Common block, then the request's own element. Each method makes its own serializer
 * and StringWriter, so calls share no output state.
 */
public class XmlGenerator {
    /**
     * Prefix of the entry and exit log lines, so an entry reads "XmlGenerator:generateSubscribe
     * ---------->>>".
     */
    private final static String CLASS_NAME = XmlGenerator.class.getSimpleName();

    /**
     * Writes one text-only element, <node>value</node>. A null value is written as "".
     */
    private void addTag(XmlSerializer serializer, String node, String value) throws IOException {
        // Going through startTag, text and endTag rather than joining strings means values are
        // escaped; a nickname "A&B" is written with &amp; in place of the ampersand.
        serializer.startTag("", node);
        // A null value still produces the element, only empty, so a missing value never drops a
        // child from the request.
        serializer.text(value == null ? "" : value);
        serializer.endTag("", node);
    }

    /**
     * Opens the document and writes e-ML, Auth and Common. The request element follows.
     */
    private XmlSerializer startRequest(StringWriter writer, String userId, String samlAssertion, String vin) throws IOException {
        // A new serializer for every request, bound to the caller's writer, so two requests built
        // at the same time cannot interleave their output.
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        // A null standalone argument leaves the standalone attribute out of the declaration. The
        // writer holds characters, so the byte encoding is decided by whatever sends the string.
        serializer.startDocument("UTF-8", null);
        serializer.startTag("", "e-ML");
        serializer.startTag("", "Auth");
        // The region attribute is the same on every request.
        serializer.attribute("", "Region", "JP");
        // The assertion is added through text(), so any markup characters in it are escaped rather
        // than nested as elements.
        serializer.text(samlAssertion);
        serializer.endTag("", "Auth");
        serializer.startTag("", "Common");
        // The application ID and password are constants shared by every request. UserId and VIN
        // come from the caller, and callers with no vehicle pass "" for VIN.
        addTag(serializer, "ApplicationID", "PhoneTsc");
        addTag(serializer, "ApplicationPassword", Constants.TSC_XML_IF_APPLICATION_PASSWORD);
        addTag(serializer, "UserId", userId);
        addTag(serializer, "VIN", vin);
        serializer.endTag("", "Common");
        // The serializer is handed back with e-ML still open, so the caller's element becomes the
        // next child after Common.
        return serializer;
    }

    /**
     * Closes e-ML and the document and returns the text.
     */
    private String endRequest(XmlSerializer serializer, StringWriter writer, String name) throws IOException {
        // The caller must already have closed its own element, because this endTag closes the
        // innermost open element and has to match e-ML.
        serializer.endTag("", "e-ML");
        // endDocument finishes the output and flushes it, so the writer holds the complete text
        // only after this call.
        serializer.endDocument();
        Log.d("EVPHV_COMMON", CLASS_NAME + ":" + name + " <<<----------");
        // The result is the whole document as one string, including the declaration.
        return writer.toString();
    }

    /**
     * A request whose body is one empty element.
     */
    private String generateEmptyRequest(String name, String userId, String samlAssertion, String vin, String element) throws IOException {
        // name appears only in the log lines. element is the request element, written with no
        // children, as for InitDataDl, Unsubscribe and DataDl.
        Log.d("EVPHV_COMMON", CLASS_NAME + ":" + name + " ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, vin);
        // A start tag followed at once by its end tag gives an element with no content.
        serializer.startTag("", element);
        serializer.endTag("", element);
        return endRequest(serializer, writer, name);
    }

    /**
     * A CommandTrans request carrying one remote command.
     */
    private String generateCommand(String name, String userId, String samlAssertion, String vin, String command) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":" + name + " ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, vin);
        serializer.startTag("", "CommandTrans");
        // The command text is the only part that varies; generateAirConOn, for example, passes
        // "AirConOn".
        addTag(serializer, "Command", command);
        serializer.endTag("", "CommandTrans");
        return endRequest(serializer, writer, name);
    }

    /**
     * The position the phone added to an upload.
     */
    private void addPosition(XmlSerializer serializer, String lat, String lon, String accuracy, String dateTime) throws IOException {
        // The four children are always written in this order: Lat, Lon, Accuracy, DateTime. Null
        // values become empty elements through addTag.
        serializer.startTag("", "Position");
        addTag(serializer, "Lat", lat);
        addTag(serializer, "Lon", lon);
        addTag(serializer, "Accuracy", accuracy);
        addTag(serializer, "DateTime", dateTime);
        serializer.endTag("", "Position");
    }

    public String generateInitializationData(String userId, String samlAssertion) throws IOException {
        // No vehicle has been chosen at this point, so VIN is sent empty and the body is an empty
        // InitDataDl element.
        return generateEmptyRequest("generateInitializationData", userId, samlAssertion, "", "InitDataDl");
    }

    /**
     * Sends the adapter's serial number in Subscribe, alongside the VIN in Common.
     */
    public String generateSubscribe(String userId, String samlAssertion, String vin, String canBtId) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateSubscribe ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, vin);
        serializer.startTag("", "Subscribe");
        addTag(serializer, "CANBTSerialNumber", canBtId);
        serializer.endTag("", "Subscribe");
        return endRequest(serializer, writer, "generateSubscribe");
    }

    public String generateUnsubscribe(String userId, String samlAssertion, String vin) throws IOException {
        return generateEmptyRequest("generateUnsubscribe", userId, samlAssertion, vin, "Unsubscribe");
    }

    public String generateLatestData(String userId, String samlAssertion, String vin) throws IOException {
        return generateEmptyRequest("generateLatestData", userId, samlAssertion, vin, "DataDl");
    }

    /**
     * These four command requests differ only in the command string passed to generateCommand.
     */
    public String generateChargeConOn(String userId, String samlAssertion, String vin) throws IOException {
        return generateCommand("generateChargeConOn", userId, samlAssertion, vin, "ChargeConOn");
    }

    public String generateChargeStateCheck(String userId, String samlAssertion, String vin) throws IOException {
        return generateCommand("generateChargeStateCheck", userId, samlAssertion, vin, "ChargeStateCheck");
    }

    public String generateAirConOn(String userId, String samlAssertion, String vin) throws IOException {
        return generateCommand("generateAirConOn", userId, samlAssertion, vin, "AirConOn");
    }

    public String generateAirConOff(String userId, String samlAssertion, String vin) throws IOException {
        return generateCommand("generateAirConOff", userId, samlAssertion, vin, "AirConOff");
    }

    /**
     * The nickname is escaped like any other text, so any characters the user typed are safe
     * inside the element.
     */
    public String generateNicknameChange(String userId, String samlAssertion, String vin, String nickname) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateNicknameChange ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, vin);
        serializer.startTag("", "NicknameChange");
        addTag(serializer, "Nickname", nickname);
        serializer.endTag("", "NicknameChange");
        return endRequest(serializer, writer, "generateNicknameChange");
    }

    /**
     * setting is "TRUE" or "FALSE".
     */
    public String generateNotificationMail(String userId, String samlAssertion, String vin, String setting) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateNotificationMail ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, vin);
        serializer.startTag("", "NotificationMail");
        addTag(serializer, "Setting", setting);
        serializer.endTag("", "NotificationMail");
        return endRequest(serializer, writer, "generateNotificationMail");
    }

    public String generateTripData(String userId, String samlAssertion, TripRecordList tripRecordList) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateTripData ---------->>>");
        StringWriter writer = new StringWriter();
        // Every upload passes "" as VIN, so its Common block carries an empty VIN element.
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, "");
        serializer.startTag("", "VehicleDataUp");
        // The trip data arrives as one string from TripRecordList and is written as escaped text,
        // not as nested markup.
        addTag(serializer, "TripData", tripRecordList.getTripData());
        serializer.endTag("", "VehicleDataUp");
        return endRequest(serializer, writer, "generateTripData");
    }

    /**
     * The trip list is optional: an ACC-OFF built from a charge-info reply has none.
     */
    public String generateAccOffData(String userId, String samlAssertion, AccOffRecord accOffRecord) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateAccOffData ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, "");
        serializer.startTag("", "VehicleDataUp");
        // The children follow a fixed order: time, position, drive monitor, charge info, then
        // trips.
        addTag(serializer, "DateTime", accOffRecord.getDateTime());
        addPosition(serializer, accOffRecord.getPosLat(), accOffRecord.getPosLon(), accOffRecord.getPosAccuracy(), accOffRecord.getPosDateTime());
        addTag(serializer, "DriveMonitor", accOffRecord.getDriveMonitor());
        addTag(serializer, "ChargeInfo", accOffRecord.getChgInfo());
        TripRecordList tripRecordList = accOffRecord.getTripRecordList();
        // With no trip list, an empty TripData element is still written, so the body has the same
        // children as a trip upload.
        addTag(serializer, "TripData", tripRecordList == null ? "" : tripRecordList.getTripData());
        serializer.endTag("", "VehicleDataUp");
        return endRequest(serializer, writer, "generateAccOffData");
    }

    public String generateWarningData(String userId, String samlAssertion, WarningRecord warningRecord) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateWarningData ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, "");
        // Warning, diagnosis and battery uploads share one shape under their own root element: a
        // sequence number, the position, then the data string.
        serializer.startTag("", "RmtWngSP");
        // String.valueOf turns the history number into its text form for the element.
        addTag(serializer, "WarningHistoryNo", String.valueOf(warningRecord.getWarningHistoryNo()));
        addPosition(serializer, warningRecord.getPosLat(), warningRecord.getPosLon(), warningRecord.getPosAccuracy(), warningRecord.getPosDateTime());
        addTag(serializer, "WarningData", warningRecord.getRemoteWarningData());
        serializer.endTag("", "RmtWngSP");
        return endRequest(serializer, writer, "generateWarningData");
    }

    public String generateDiagData(String userId, String samlAssertion, DiagRecord diagRecord) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateDiagData ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, "");
        serializer.startTag("", "RmtDTCSP");
        // Same layout as the warning upload, with a diagnosis number and DTC data.
        addTag(serializer, "DiagHistoryNo", String.valueOf(diagRecord.getDiagHistoryNo()));
        addPosition(serializer, diagRecord.getPosLat(), diagRecord.getPosLon(), diagRecord.getPosAccuracy(), diagRecord.getPosDateTime());
        addTag(serializer, "DTCData", diagRecord.getRemoteDtcData());
        serializer.endTag("", "RmtDTCSP");
        return endRequest(serializer, writer, "generateDiagData");
    }

    public String generateBatteryInfoData(String userId, String samlAssertion, BatteryInfoRecord batteryInfoRecord) throws IOException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":generateBatteryInfoData ---------->>>");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = startRequest(writer, userId, samlAssertion, "");
        serializer.startTag("", "RmtBatterySP");
        // Same layout again, with the battery notification number and battery data.
        addTag(serializer, "BatteryNotificationNo", String.valueOf(batteryInfoRecord.getBatteryNotificationNo()));
        addPosition(serializer, batteryInfoRecord.getPosLat(), batteryInfoRecord.getPosLon(), batteryInfoRecord.getPosAccuracy(), batteryInfoRecord.getPosDateTime());
        addTag(serializer, "BatteryData", batteryInfoRecord.getBatteryInfoData());
        serializer.endTag("", "RmtBatterySP");
        return endRequest(serializer, writer, "generateBatteryInfoData");
    }
}
