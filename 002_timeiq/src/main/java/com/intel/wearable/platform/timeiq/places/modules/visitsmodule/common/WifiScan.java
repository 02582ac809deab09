/*
 * Holds one Wi-Fi scan: a timestamp plus a flat list of access-point readings built from
 * fingerprint collections. The detector reads the timestamp, and the whole scan is passed to the
 * similarity algorithm.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common;

import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.List;

public class WifiScan {

    public static final String ZERO_BSSID ="00:00:00:00:00:00";
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private long timeStamp = -1;
    List<WifiSource> sources = new ArrayList<>();


    public WifiScan(List<WifiFingerPrintCollection> wifiFingerPrintList,long timeStamp) {
        this.timeStamp = timeStamp;
        for (WifiFingerPrintCollection wifiFingerPrint:wifiFingerPrintList)
        {
            for (AssociatedWifiSpot associatedWifiSpot:wifiFingerPrint.getAssociatedWifiSpots())
            {
                String bssid = associatedWifiSpot.getBssid();
                // Each associated spot becomes one source carrying its collection's SSID and the
                // spot's level, except spots whose BSSID equals ZERO_BSSID, which are skipped.
                if(bssid.equals(ZERO_BSSID) == false) {
                    WifiSource wifiSource = new WifiSource(associatedWifiSpot.getBssid(), wifiFingerPrint.getSSID(), associatedWifiSpot.getLevel());
                    sources.add(wifiSource);
                }
            }
        }
    }

    public WifiScan() {
    }

    public WifiScan(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public List<WifiSource> getSources() {
        // Returns the live list, so changes made by the caller alter the scan.
        return sources;
    }

    public void setSource(WifiSource wifiSource) {
        // Appends to the list rather than replacing it.
        sources.add(wifiSource);
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

}
