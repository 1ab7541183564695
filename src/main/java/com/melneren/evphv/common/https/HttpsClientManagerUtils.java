package com.melneren.evphv.common.https;

import android.content.Context;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.smartgbook.SmartGBookLibManager;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser;
import com.melneren.evphv.common.smartgbook.SmartGBookXmlParser.ResultElement;
import com.melneren.evphv.common.xml.XmlParser;

public class HttpsClientManagerUtils {
    private static final String CLASS_NAME = "HttpsClientManagerUtils";

    /**
     * Authentication Error process of Http response data
     * True:Error, False:Not Error
     *
     * @param httpData http response data
     * @return true or false
     */
    public boolean isAuthenticationError(String httpData) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":isAuthenticationError ---------->>>");

        try {

            XmlParser p = new XmlParser();

            // see if this is an authentication error
            boolean isError = p.getErrorElement(httpData).getErrorCode().equals("E100");

            Log.d("EVPHV_COMMON", CLASS_NAME + ":isAuthenticationError <<<----------");
            Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + isError);
            return isError;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * To complete Saml Assertion of request data
     *
     * @param data Request data
     * @param samlAssertion Saml Assertion
     * @return Request data
     */
    public String replaceSamlAssertion(String data, String samlAssertion) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":replaceSamlAssertion ---------->>>");

        String authStr = "(<Auth.*?>)(.*?)(</Auth>)";

        try {
            String replaceStr = data.replaceFirst(authStr, "$1" + samlAssertion + "$3");
            // The assertion is masked in the log output.
            Log.d("EVPHV_COMMON", CLASS_NAME + ":--Saml Assertion:***");
            Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request Data  :" + data.replaceFirst(authStr, "$1***$3"));
            Log.d("EVPHV_COMMON", CLASS_NAME + ":--Replaced      :" + replaceStr.replaceFirst(authStr, "$1***$3"));
            Log.d("EVPHV_COMMON", CLASS_NAME + ":replaceSamlAssertion <<<----------");
            Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + replaceStr.replaceFirst(authStr, "$1***$3"));

            return replaceStr;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * To send a login request to gateway & Update a Saml Assertion
     *
     * @param GUID User ID
     * @param Password User Password
     * @param context Global Context of Common Library.
     * @return Saml Assertion
     */
    public String updateSamlAssertion(String GUID, String Password, Context context) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":updateSamlAssertion ---------->>>");

        try {
            StringBuilder authDataString = new StringBuilder();  // Receive Authenticate data.

            /*
             * Connect to GDC.
             */
            int retStatus = SmartGBookLibManager.idLoginWrapper(
                    authDataString,                    // Stores Authenticate data.
                    "01001",
                    GUID,                              // GUID of end user.
                    Password,                          // Password of end user.
                    false,
                    context                            // Android Application context.
            );

            /*
             * When the previous process ends unsuccessfully (1 means success).
             */
            if (retStatus != 1) {
                throw new EvphvException(ResultCode.GDC_STATUS_ERROR, String.valueOf(retStatus));
            }

            /*
             * Check the result data. Get of result data. And Check of the result code.
             */
            SmartGBookXmlParser parser = new SmartGBookXmlParser();
            ResultElement result = parser.getResultElement(authDataString.toString());

            String errorCode = result.getCode();
            String errorMessage = result.getDescription();
            if (!errorCode.equals("001000") &&
                    !errorCode.equals("101003")) {
                throw new EvphvException(ResultCode.GDC_RESULT_ERROR, errorCode, errorMessage);
            }

            /*
             * Get of SAML assertion.
             */
            String samlAssertion = parser.parseAuthentication(authDataString.toString()).getSamlAssertion();

            /*
             * All Steps finish normally. The assertion itself is not logged.
             */
            Log.d("EVPHV_COMMON", CLASS_NAME + ":updateSamlAssertion <<<----------");
            Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:***");
            return samlAssertion;

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
