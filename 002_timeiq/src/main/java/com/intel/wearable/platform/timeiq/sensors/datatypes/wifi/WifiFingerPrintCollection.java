/*
 * Groups one SSID, its capability strings and its associated spots as a single fingerprint, and
 * converts them to and from a string-keyed map the same way WifiData does. initObjectFromMap
 * builds a new AssociatedWifiSpot from each nested map. objectToMap writes the spots back as an
 * array of maps.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiFingerPrintCollection implements IMappable {

    public static final String SSID_FIELD = "ssid";
    public static final String CAPABILITIES_FIELD = "capabilities";
    public static final String ASSOCIATED_WIFI_SPOTS_FIELD = "associatedWifiSpots";

    private String ssid;
    private List<String> capabilities;
    private List<AssociatedWifiSpot> associatedWifiSpots;

	public WifiFingerPrintCollection() {

    }

    public WifiFingerPrintCollection(List<String> capabilities, String ssid, List<AssociatedWifiSpot> associatedWifiSpots) {

        this.capabilities = capabilities;
        this.ssid = ssid;
        this.associatedWifiSpots = associatedWifiSpots;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public String getSSID() {
        return ssid;
    }

    public List<AssociatedWifiSpot> getAssociatedWifiSpots() {
        return associatedWifiSpots;
    }

	@Override
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {

		ssid = (String) MapConversionUtils.getOrDefault(stringObjectMap, SSID_FIELD, "");
		// The list in the map is used directly, without copying, and is null when the key is
		// missing, while associatedWifiSpots becomes an empty list in that case.
		capabilities = (List<String>) stringObjectMap.get(CAPABILITIES_FIELD);
		associatedWifiSpots = new ArrayList<AssociatedWifiSpot>();
		// The value must be an ArrayList of maps; each map fills one new AssociatedWifiSpot, in
		// list order.
		ArrayList associatedWifiSpotsList = (ArrayList) stringObjectMap.get(ASSOCIATED_WIFI_SPOTS_FIELD);
		if (associatedWifiSpotsList != null) {
			for (int i = 0; i < associatedWifiSpotsList.size(); i++) {
				AssociatedWifiSpot associatedWifiSpot = new AssociatedWifiSpot();
				associatedWifiSpot.initObjectFromMap((Map<String, Object>) associatedWifiSpotsList.get(i));
				associatedWifiSpots.add(associatedWifiSpot);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		if (ssid != null) objectMap.put(SSID_FIELD, ssid);
		if (capabilities != null) objectMap.put(CAPABILITIES_FIELD, capabilities);

		if (associatedWifiSpots != null && !associatedWifiSpots.isEmpty()) {
			// The array has one slot per list entry, and a null spot leaves a null slot at its own
			// index. For example, [s0, null, s2] gives an array of length 3 with slot 1 empty,
			// unlike WifiData, which drops null entries.
			Map<String, Object>[] associatedWifiSpotsList = new Map[associatedWifiSpots.size()];
			for (int i = 0; i < associatedWifiSpots.size(); i++) {
				AssociatedWifiSpot associatedWifiSpot = associatedWifiSpots.get(i);
				if(associatedWifiSpot!=null) {
					associatedWifiSpotsList[i] = associatedWifiSpot.objectToMap();
				}
			}
			objectMap.put(ASSOCIATED_WIFI_SPOTS_FIELD, associatedWifiSpotsList);
		}

		return objectMap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WifiFingerPrintCollection that = (WifiFingerPrintCollection) o;

        // Only these three fields decide equality, and they are the same three that hashCode
        // combines, so equal collections have equal hashes.
        if (associatedWifiSpots != null ? !associatedWifiSpots.equals(that.associatedWifiSpots) : that.associatedWifiSpots != null)
            return false;
        if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null) return false;
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = ssid != null ? ssid.hashCode() : 0;
		result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + (associatedWifiSpots != null ? associatedWifiSpots.hashCode() : 0);
		return result;
	}
}
