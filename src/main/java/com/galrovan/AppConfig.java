package com.galrovan;

/**
 * Build-time settings. The backend's address is the setting "galrovan.server" (a system property),
 * which points at this machine unless it is given.
 */
public class AppConfig {
    public static final boolean DEBUG = false;
    /** Logs and parses strictly when set. */
    public static final boolean isVerbose = false;
    public static final boolean strictJson = false;

    public static final String BASE_URL = System.getProperty("galrovan.server", "http://127.0.0.1:8765");
    public static final String httpBaseUrl = BASE_URL;
    public static final String httpsBaseUrl = BASE_URL;
    public static final String ACCESS_KEY = "android";

    /** A payment page that reaches this path has placed the order; the order id follows it. */
    public static final String ORDER_URL_MARKER = "/orders/";
    public static final String TERMS_URL_SUFFIX = "/terms";
}
