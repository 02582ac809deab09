/*
 * Holds one snapshot of Wi-Fi connection values plus a list of fingerprint collections, and
 * converts it to and from a string-keyed map through IMappable. initObjectFromMap reads each field
 * under its key constant and fills missing values with defaults through MapConversionUtils. It
 * also rebuilds every nested WifiFingerPrintCollection from its own map. objectToMap writes the
 * same keys in reverse, leaving out null strings and a null or empty fingerprint list. equals and
 * hashCode cover the same eleven fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiData implements IMappable {

	/**
	 * These key strings are shared by initObjectFromMap and objectToMap, so changing one changes
	 * the map format on both sides at once, and maps written with the old key no longer read back.
	 */
	public static final String BSSID_FIELD = "bssid";
	public static final String HIDDEN_SSID_FIELD = "hiddenSSID";
	public static final String IP_ADDRESS_FIELD = "ipAddress";
	public static final String LINK_SPEED_FIELD = "linkSpeed";
	public static final String MAC_ADDRESS_FIELD = "macAddress";
	public static final String NETWORK_ID_FIELD = "networkId";
	public static final String RSSI_FIELD = "rssi";
	public static final String SSID_FIELD = "ssid";
	public static final String IS_VALID_SUPPLICANT_STATE_FIELD = "isValidSupplicantState";
	public static final String SUPPLICANT_STATE_STR_FIELD = "supplicantStateStr";
	public static final String WIFI_FINGERPRINTS_FIELD = "wifiFingerPrints";

	private String bssid;
	private boolean hiddenSSID;
	private int ipAddress;
	private int linkSpeed;
	private String macAddress;
	private int networkId;
	private int rssi;
	private String ssid;
	private boolean isValidSupplicantState;
	private String supplicantStateStr;
	/**
	 * Never null after initObjectFromMap, but the full constructor stores whatever list it is
	 * given, including null.
	 */
	private List<WifiFingerPrintCollection> wifiFingerPrints;

	public WifiData() {
		super();
	}

	/**
	 * Arguments are stored as given, and the fingerprint list is kept by reference, so later
	 * changes the caller makes to that list show through getWifiFingerPrints.
	 */
	public WifiData(String bssid, boolean hiddenSSID, int ipAddress, int linkSpeed, String macAddress,
			int networkId, int rssi, String ssid, boolean isValidSupplicantState, String supplicantStateStr,
			List<WifiFingerPrintCollection> wifiFingerPrints) {
		super();
		this.bssid = bssid;
		this.hiddenSSID = hiddenSSID;
		this.ipAddress = ipAddress;
		this.linkSpeed = linkSpeed;
		this.macAddress = macAddress;
		this.networkId = networkId;
		this.rssi = rssi;
		this.ssid = ssid;
		this.isValidSupplicantState = isValidSupplicantState;
		this.supplicantStateStr = supplicantStateStr;
		this.wifiFingerPrints = wifiFingerPrints;
	}

	public String getBSSID() {
		return bssid;
	}

	public boolean isHiddenSSID() {
		return hiddenSSID;
	}

	public int getIpAddress() {
		return ipAddress;
	}

	public int getLinkSpeed() {
		return linkSpeed;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getNetworkId() {
		return networkId;
	}

	public int getRSSI() {
		return rssi;
	}

	public String getSSID() {
		return ssid;
	}

	public boolean isValidSupplicantState() {
		return isValidSupplicantState;
	}

	public String getSupplicantStateStr() {
		return supplicantStateStr;
	}

	public List<WifiFingerPrintCollection> getWifiFingerPrints() {
		return wifiFingerPrints;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {

		// bssid uses a plain get and stays null when the key is missing. ssid, macAddress and
		// supplicantStateStr instead default to "", so a null one written out by objectToMap comes
		// back as an empty string.
		bssid = (String) stringObjectMap.get(BSSID_FIELD);
		// The default is a Boolean and is unboxed by the cast; a missing key gives false.
		hiddenSSID = (Boolean) MapConversionUtils.getOrDefault(stringObjectMap, HIDDEN_SSID_FIELD,
				false);
		// Missing numeric keys, here and for linkSpeed, networkId and rssi, all come back as 0.
		ipAddress = (int) MapConversionUtils.getIntValueFromMap(stringObjectMap, IP_ADDRESS_FIELD, 0);
		linkSpeed = (int) MapConversionUtils.getIntValueFromMap(stringObjectMap, LINK_SPEED_FIELD, 0);
		macAddress = (String) MapConversionUtils.getOrDefault(stringObjectMap, MAC_ADDRESS_FIELD,
		        "");
		networkId = (int) MapConversionUtils.getIntValueFromMap(stringObjectMap, NETWORK_ID_FIELD, 0);
		rssi = (int) MapConversionUtils.getIntValueFromMap(stringObjectMap, RSSI_FIELD, 0);
		ssid = (String) MapConversionUtils.getOrDefault(stringObjectMap, SSID_FIELD, "");
		// Unlike hiddenSSID, a missing key here defaults to true.
		isValidSupplicantState = (Boolean) MapConversionUtils.getOrDefault(stringObjectMap,
		        IS_VALID_SUPPLICANT_STATE_FIELD, true);
		supplicantStateStr = (String) MapConversionUtils.getOrDefault(stringObjectMap,
		        SUPPLICANT_STATE_STR_FIELD, "");
		// The list is replaced on every call, even when the key is absent, so a reused object
		// never keeps fingerprints from an earlier map.
		wifiFingerPrints = new ArrayList<WifiFingerPrintCollection>();
		// The value must be an ArrayList whose elements are maps; each element becomes one
		// WifiFingerPrintCollection, in the same order.
		ArrayList wifiFingerPrintsList = (ArrayList) stringObjectMap.get(WIFI_FINGERPRINTS_FIELD);
		if (wifiFingerPrintsList != null) {
			for (int i = 0; i < wifiFingerPrintsList.size(); i++) {
				WifiFingerPrintCollection wifiFingerPrintCollection = new WifiFingerPrintCollection();
				wifiFingerPrintCollection.initObjectFromMap((Map<String, Object>) wifiFingerPrintsList.get(i));
				wifiFingerPrints.add(wifiFingerPrintCollection);
			}
		}

	}

	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		
		// Null strings are left out instead of stored as null values, and initObjectFromMap turns
		// a missing key back into null or "".
		if (bssid != null) objectMap.put(BSSID_FIELD, bssid);
		objectMap.put(HIDDEN_SSID_FIELD, hiddenSSID);
		objectMap.put(IP_ADDRESS_FIELD, ipAddress);
		objectMap.put(LINK_SPEED_FIELD, linkSpeed);
		if (macAddress != null) objectMap.put(MAC_ADDRESS_FIELD, macAddress);
		objectMap.put(NETWORK_ID_FIELD, networkId);
		objectMap.put(RSSI_FIELD, rssi);
		if (ssid != null) objectMap.put(SSID_FIELD, ssid);
		objectMap.put(IS_VALID_SUPPLICANT_STATE_FIELD, isValidSupplicantState);
		if (supplicantStateStr != null) objectMap.put(SUPPLICANT_STATE_STR_FIELD, supplicantStateStr);

		// A null list and an empty list both give no key, and initObjectFromMap reads either case
		// back as an empty list.
		if (wifiFingerPrints != null && !wifiFingerPrints.isEmpty()) {
			ArrayList<Map<String, Object>> wifiFingerPrintsList = new ArrayList<Map<String, Object>>(wifiFingerPrints.size());
			for (int i = 0; i < wifiFingerPrints.size(); i++) {
				WifiFingerPrintCollection wifiFingerPrintCollection = wifiFingerPrints.get(i);
				// Null entries are dropped, so the written list can be shorter than
				// wifiFingerPrints. For example, [a, null, b] is written as two maps.
				if (wifiFingerPrintCollection!=null) {
					wifiFingerPrintsList.add(wifiFingerPrintCollection.objectToMap());
				}
			}
			objectMap.put(WIFI_FINGERPRINTS_FIELD, wifiFingerPrintsList);
		}

		return objectMap;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing with getClass means an instance of a subclass never equals a plain WifiData.
		if (o == null || getClass() != o.getClass()) return false;

		WifiData wifiData = (WifiData) o;

		if (hiddenSSID != wifiData.hiddenSSID) return false;
		if (ipAddress != wifiData.ipAddress) return false;
		if (isValidSupplicantState != wifiData.isValidSupplicantState) return false;
		if (linkSpeed != wifiData.linkSpeed) return false;
		if (networkId != wifiData.networkId) return false;
		if (rssi != wifiData.rssi) return false;
		if (bssid != null ? !bssid.equals(wifiData.bssid) : wifiData.bssid != null) return false;
		if (macAddress != null ? !macAddress.equals(wifiData.macAddress) : wifiData.macAddress != null) return false;
		if (ssid != null ? !ssid.equals(wifiData.ssid) : wifiData.ssid != null) return false;
		if (supplicantStateStr != null ? !supplicantStateStr.equals(wifiData.supplicantStateStr) : wifiData.supplicantStateStr != null)
			return false;
		// List.equals compares element by element in order, using
		// WifiFingerPrintCollection.equals, so the same fingerprints in a different order are not
		// equal.
		if (wifiFingerPrints != null ? !wifiFingerPrints.equals(wifiData.wifiFingerPrints) : wifiData.wifiFingerPrints != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// This uses the usual multiply-by-31 chain over exactly the fields equals checks, with
		// booleans counting as 1 or 0, so objects that are equal always have the same hash.
		int result = bssid != null ? bssid.hashCode() : 0;
		result = 31 * result + (hiddenSSID ? 1 : 0);
		result = 31 * result + ipAddress;
		result = 31 * result + linkSpeed;
		result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
		result = 31 * result + networkId;
		result = 31 * result + rssi;
		result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
		result = 31 * result + (isValidSupplicantState ? 1 : 0);
		result = 31 * result + (supplicantStateStr != null ? supplicantStateStr.hashCode() : 0);
		result = 31 * result + (wifiFingerPrints != null ? wifiFingerPrints.hashCode() : 0);
		return result;
	}
}
