/*
 * Builds request bodies in an XML format rooted at SPML and returns each one as a String. Each
 * public method creates its own XmlSerializer writing into a fresh StringWriter, emits a fixed
 * sequence of nested elements with addTag writing the leaf elements, and closes the document
 * before reading the writer, so no state is kept between calls. Leaf elements with no caller data
 * are written with empty text. On any failure the exception is logged under the class name and
 * rethrown unchanged.
 */
package com.melneren.evphv.common.smartgbook;

import android.util.Xml;

import com.melneren.evphv.common.generic.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SmartGBookXmlGenerator {

    /**
     * Used as the log message when an exception is logged in the catch blocks below.
     */
    private final static String CLASS_NAME = SmartGBookXmlGenerator.class.getSimpleName();
    private static List PERMISSION_CLASS_NAME = new ArrayList();
    static {
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.CertificationManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.HttpsConnectionManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.LatestDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RealDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RemoteDataManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SettingManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SmartGBookLinkManager");
        PERMISSION_CLASS_NAME.add("com.melneren.evphv.service.BluetoothService");
    }

    public SmartGBookXmlGenerator(){
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        for (int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
            if (stackTraceElement.getClassName().equals(PERMISSION_CLASS_NAME.get(i))){
                return;
            }
        }
    }

    /**
     * Writes one leaf element as start tag, text, end tag. The caller must already have set the
     * serializer's output and opened a parent element.
     */
    private void addTag(XmlSerializer serializer, String node, String value, String ns) throws IOException {
        serializer.startTag(ns, node);
        serializer.text(value);
        serializer.endTag(ns, node);
    }

    public String generateSupportAddressRead(String userId, String password) throws IOException {
        Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generateSupportAddressRead ---------->>>");

        final String ns = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Writes the XML declaration with encoding utf-8. The null standalone argument leaves
            // the standalone attribute out.
            serializer.startDocument("utf-8", null);
            // The nesting is SPML, then COMMON, then LANG, VERSION, DEVICE and USER. Each startTag
            // here is paired with an endTag of the same name below, closed in reverse order.
            serializer.startTag(ns, "SPML");
            //COMMON
            serializer.startTag(ns, "COMMON");
            // LANG, VERSION and the DEVICE fields are always written empty. Only USER_ID and
            // PASSWORD carry caller data.
            addTag(serializer, "LANG", "", ns);
            addTag(serializer, "VERSION", "", ns);
            //Device
            serializer.startTag(ns, "DEVICE");
            addTag(serializer, "SERIAL_NO", "", ns);
            addTag(serializer, "TEL_NO", "", ns);
            addTag(serializer, "TYPE", "", ns);
            serializer.endTag(ns, "DEVICE");
            //User
            serializer.startTag(ns, "USER");
            addTag(serializer, "USER_ID", userId, ns);
            addTag(serializer, "PASSWORD", password, ns);
            serializer.endTag(ns, "USER");
            serializer.endTag(ns, "COMMON");
            serializer.endTag(ns, "SPML");
            // endDocument finishes and flushes the output, so the writer is read only after this
            // call.
            serializer.endDocument();

            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generateSupportAddressRead <<<----------");
            // Only the length of the body is logged here, not its content.
            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:<<<Return length:" + writer.toString().length());
            return writer.toString();
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            // This is a precise rethrow. Because e is never reassigned, the compiler knows that
            // only IOException or unchecked exceptions can reach this point, so the throws
            // IOException clause is enough.
            throw e;
        }
    }

    /**
     * Writes the same SPML and COMMON block as generateSupportAddressRead, followed by an SPTADR
     * block holding three phone and three mail entries. supportAddressData must be non-null
     * because its getters are called directly. Otherwise the NullPointerException is logged and
     * rethrown.
     */
    public String generateSupportAddressUpdate(String userId, String password, SmartGBookSupportAddressData supportAddressData) throws IOException {
        Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generateSupportAddressUpdate ---------->>>");

        final String ns = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", null);
            serializer.startTag(ns, "SPML");
            //Common
            serializer.startTag(ns, "COMMON");
            addTag(serializer, "LANG", "", ns);
            addTag(serializer, "VERSION", "", ns);
            //Device
            serializer.startTag(ns, "DEVICE");
            addTag(serializer, "SERIAL_NO", "", ns);
            addTag(serializer, "TEL_NO", "", ns);
            addTag(serializer, "TYPE", "", ns);
            serializer.endTag(ns, "DEVICE");
            //User
            serializer.startTag(ns, "USER");
            addTag(serializer, "USER_ID", userId, ns);
            addTag(serializer, "PASSWORD", password, ns);
            serializer.endTag(ns, "USER");
            serializer.endTag(ns, "COMMON");
            //SptAdr
            serializer.startTag(ns, "SPTADR");   
            // The numbered getters map one to one onto the numbered elements; for example,
            // getPhone02 fills ADRTEL_02 and getMail03 fills ADREML_03.
            addTag(serializer, "ADRTEL_01", supportAddressData.getPhone01(), ns);
            addTag(serializer, "ADRTEL_02", supportAddressData.getPhone02(), ns);
            addTag(serializer, "ADRTEL_03", supportAddressData.getPhone03(), ns);
            addTag(serializer, "ADREML_01", supportAddressData.getMail01(), ns);
            addTag(serializer, "ADREML_02", supportAddressData.getMail02(), ns);
            addTag(serializer, "ADREML_03", supportAddressData.getMail03(), ns);
            serializer.endTag(ns, "SPTADR");
            serializer.endTag(ns, "SPML");
            serializer.endDocument();
            
            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generateSupportAddressUpdate <<<----------");
            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:<<<Return length:" + writer.toString().length());
            return writer.toString();
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            throw e;
        }
    }

    /**
     * Writes one GMEMORYDATASET entry under SPML. The name, latitude, longitude, address and phone
     * come from the arguments, and the remaining leaves are empty.
     */
    public String generatorGMemoryUpdate(String vin, String carType, String poiName, String poiLat, String poiLon, String poiAddr, String poiPhone) throws IOException {
        Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generatorGMemoryUpdate ---------->>>");

        final String ns = "";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", null);
            serializer.startTag(ns, "SPML");
            //Common
            addTag(serializer, "COMMON", "", ns);
            serializer.startTag(ns, "GMEMORYDATASET");
            // COL_NO is always written as the literal 001.
            addTag(serializer, "COL_NO", "001", ns);
            addTag(serializer, "TITLE", poiName, ns);
            addTag(serializer, "TEXT", "", ns);
            addTag(serializer, "LAT", poiLat, ns);
            addTag(serializer, "LON", poiLon, ns);
            addTag(serializer, "ADID", "", ns);
            addTag(serializer, "ADDRESS", poiAddr, ns);
            addTag(serializer, "TELEPHONE", poiPhone, ns);
            addTag(serializer, "GENRE_LARGE_ID", "", ns);
            addTag(serializer, "GENRE_MIDDLE_ID", "", ns);
            addTag(serializer, "GENRE_SMALL_ID", "", ns);
            serializer.endTag(ns, "GMEMORYDATASET");
            serializer.endTag(ns, "SPML");
            serializer.endDocument();
            
            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:generatorGMemoryUpdate <<<----------");
            // This method logs the whole generated body rather than only its length.
            Log.d("EVPHV_COMMON", "SmartGBookXmlGenerator:<<<Return:" + writer.toString());
            return writer.toString();
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            throw e;
        }
    }
}
