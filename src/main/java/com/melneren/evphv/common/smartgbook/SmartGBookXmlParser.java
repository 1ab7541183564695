/*
 * Parses SPML reply strings by first flattening the whole document into a map from element path to
 * text, then picking fixed keys out of that map. Each public method calls parse once on its input
 * and copies values through valueOf, so a key absent from the reply becomes "" instead of null. A
 * parse error is logged and rethrown to the caller, which then gets no result object.
 */
package com.melneren.evphv.common.smartgbook;

import android.util.Xml;

import com.melneren.evphv.common.generic.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the GDC's SPML replies: SPML/RESULT/{CODE,DESCRIPTION} in every reply, SAML_ASSERTION in
 * a login reply and SPTADR in a support address reply. Each method makes its own parser.
 */
public class SmartGBookXmlParser {
    /**
     * Prefix for every log line of this class.
     */
    private final static String CLASS_NAME = SmartGBookXmlParser.class.getSimpleName();

    /**
     * The RESULT block of a reply. Both fields start as "", so a missing element reads as "".
     */
    public class ResultElement {
        /**
         * getResultElement writes these fields directly; the outer class may reach the private
         * fields of its inner class.
         */
        private String mCode = "";
        private String mDescription = "";

        public String getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Returns the text of every text-only element, keyed by its path below the root, such as
     * "RESULT/CODE".
     */
    private Map parse(String src) throws IOException, XmlPullParserException {
        // Example: for <SPML><RESULT><CODE>0</CODE></RESULT></SPML> the path grows to [SPML,
        // RESULT, CODE], the text "0" arrives with three names on it, and the root is skipped,
        // giving key "RESULT/CODE" with value "0".
        Map values = new HashMap();
        // Stack of the open element names, pushed at each start tag and popped at each end tag.
        LinkedList path = new LinkedList();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(src));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    path.add(parser.getName());
                } else if (event == XmlPullParser.END_TAG) {
                    // Keeps the stack in step with nesting, so a sibling element gets its own path
                    // rather than one nested under the previous sibling.
                    path.removeLast();
                } else if (event == XmlPullParser.TEXT && path.size() > 1) {
                    StringBuilder key = new StringBuilder();
                    for (int i = 1; i < path.size(); i++) {
                        // Joins the names after the root with "/" and adds no leading separator.
                        key.append(i > 1 ? "/" : "").append(path.get(i));
                    }
                    // A later text event at the same path overwrites the earlier one, so when an
                    // element repeats, the last one wins.
                    values.put(key.toString(), parser.getText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
            // The exception is logged and then passed on unchanged.
            throw e;
        }
        return values;
    }

    private static String valueOf(Map values, String key) {
        Object value = values.get(key);
        // A key absent from the reply reads as "" here.
        return value == null ? "" : (String) value;
    }

    public ResultElement getResultElement(String src) throws IOException, XmlPullParserException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":getResultElement ---------->>>");
        Map values = parse(src);
        ResultElement resultElement = new ResultElement();
        // Any root name works, because parse drops the root from every key.
        resultElement.mCode = valueOf(values, "RESULT/CODE");
        resultElement.mDescription = valueOf(values, "RESULT/DESCRIPTION");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":getResultElement <<<----------");
        return resultElement;
    }

    public SmartGBookAuthenticationData parseAuthentication(String src) throws IOException, XmlPullParserException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":parseAuthentication ---------->>>");
        SmartGBookAuthenticationData authenticationData = new SmartGBookAuthenticationData();
        // A reply without SAML_ASSERTION directly under the root yields an empty assertion rather
        // than an error.
        authenticationData.setSamlAssertion(valueOf(parse(src), "SAML_ASSERTION"));
        Log.d("EVPHV_COMMON", CLASS_NAME + ":parseAuthentication <<<----------");
        return authenticationData;
    }

    public SmartGBookSupportAddressData parseSupportAddress(String src) throws IOException, XmlPullParserException {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":parseSupportAddress ---------->>>");
        Map values = parse(src);
        SmartGBookSupportAddressData supportAddressData = new SmartGBookSupportAddressData();
        // Each of the six values is looked up on its own, so a reply with only some of them fills
        // only those fields.
        supportAddressData.setPhone01(valueOf(values, "SPTADR/ADRTEL_01"));
        supportAddressData.setPhone02(valueOf(values, "SPTADR/ADRTEL_02"));
        supportAddressData.setPhone03(valueOf(values, "SPTADR/ADRTEL_03"));
        supportAddressData.setMail01(valueOf(values, "SPTADR/ADREML_01"));
        supportAddressData.setMail02(valueOf(values, "SPTADR/ADREML_02"));
        supportAddressData.setMail03(valueOf(values, "SPTADR/ADREML_03"));
        Log.d("EVPHV_COMMON", CLASS_NAME + ":parseSupportAddress <<<----------");
        return supportAddressData;
    }
}
