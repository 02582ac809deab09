/*
 * Process-wide static settings: a flag that turns remote place detection on or off (on by
 * default), and the base URLs of the cloud server and of its cache host, which both start at the
 * same default.
 */
package com.intel.wearable.platform.timeiq.common.core.config;

/**
 * User customize able preferences
 *
 */
public class SDKPreferences {

    private static boolean m_enableServerPlaceDetection = true;
    private static String m_cloudServerHost = "http://203.0.113.10:12080";
    private static String m_cloudServerCacheHost = "http://203.0.113.10:12080";

    public static boolean isEnabledRemotePlaceDetection() {
        return m_enableServerPlaceDetection;
    }

    public static void enableRemotePlaceDetection(boolean bState) {
        m_enableServerPlaceDetection = bState;
    }

    public static String getCloudServerHost() {
        return m_cloudServerHost;
    }

    public static void setCloudServerHost(String m_serverHost) {
        // A null host is ignored and the current value is kept.
        if (m_serverHost != null)
            SDKPreferences.m_cloudServerHost = m_serverHost;
    }

    public static String getCloudServerCacheHost() {
        return m_cloudServerCacheHost;
    }

    public static void setServerCacheHost(String m_serverCacheHost) {
        // Unlike setCloudServerHost, this method stores null as given.
        SDKPreferences.m_cloudServerCacheHost = m_serverCacheHost;
    }
}
