package com.melneren.econnect.generic;

/**
 * Web pages the screens open in the browser.
 */
public class ServiceUrls {

    /** ID・パスワードを忘れた方 */
    public static final String FORGET_ID_PASS_URL = "https://www.vendor.example/forget/";

    /** オンラインヘルプ */
    public static final String ONLINE_HELP = "https://www.vendor.example/help/";
}
