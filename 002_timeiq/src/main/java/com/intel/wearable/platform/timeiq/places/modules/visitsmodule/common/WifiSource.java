package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common;

/**
 * One access point of a wifi scan: its BSSID, the SSID of its collection and its signal level.
 */
public class WifiSource {
    private String bssid;
    private String ssid;
    private int level;

    public WifiSource(String bssid, String ssid, int level) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }
}
