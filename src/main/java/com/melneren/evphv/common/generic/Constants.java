package com.melneren.evphv.common.generic;

/**
 * Fixed values shared by the library and the screens.
 */
public class Constants {

    /** Host of the TSC (vehicle server); port 443 and the paths are fixed in HttpsClientManager. */
    public static final String TSC_HOST_NAME = "tsc.econnect.example";

    /** ApplicationPassword sent in the Common block of every TSC request. */
    public static final String TSC_XML_IF_APPLICATION_PASSWORD = "PhoneTscPass";

    /** HTTP status codes that end a TSC request successfully. */
    public static final int[] HTTP_STATUS_CODE_SUCCESS = { 200 };
}
