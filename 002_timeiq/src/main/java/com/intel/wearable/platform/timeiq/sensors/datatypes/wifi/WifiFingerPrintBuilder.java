/*
 * Collects capabilities, an SSID and associated Wi-Fi spots through chained setters that each
 * return this, then build passes them to the WifiFingerPrintCollection constructor. Any value
 * never set arrives there as null.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import java.util.ArrayList;
import java.util.List;

public class WifiFingerPrintBuilder {
    private List<String> m_capabilities;
    private String m_ssid;
    private List<AssociatedWifiSpot> associatedWifiSpots;

    /**
     * The input must have brackets at both ends: "[]" gives one empty capability, "" makes
     * subSequence throw, and null throws.
     */
    public WifiFingerPrintBuilder setCapabilities(String capabilities){
    	String capabilitiesStr = capabilities;
		// "[A][B]" becomes "A~B", which is then split into the single capabilities
		capabilitiesStr = capabilitiesStr.subSequence(1, capabilitiesStr.length()-1).toString().replace("[", "").replace("]", "~");
    	m_capabilities = new ArrayList<String>();
    	for (String cap : capabilitiesStr.split("~"))
    		m_capabilities.add(cap);
    	return this;
    }

    public WifiFingerPrintBuilder setSSID(String SSID){
        m_ssid = SSID;
        return this;
    }
    
    public WifiFingerPrintBuilder appendWifiSpot(AssociatedWifiSpot spot) {
    	if (spot != null) {
    		if (associatedWifiSpots == null) {
    			associatedWifiSpots = new ArrayList<AssociatedWifiSpot>();
    		}
    		associatedWifiSpots.add(spot);
    	}
        return this;
    }

    /**
     * The list is stored by reference, so later appendWifiSpot calls add to the caller's list.
     */
    public WifiFingerPrintBuilder setAssociatedWifiSpots(List<AssociatedWifiSpot> associatedWifiSpots) {
        this.associatedWifiSpots = associatedWifiSpots;
        return this;
    }

    /**
     * No copies are made, so spots appended after build also appear in the collection that was
     * already built.
     */
    public WifiFingerPrintCollection build() {
        return new WifiFingerPrintCollection(m_capabilities, m_ssid, associatedWifiSpots);
    }
}
