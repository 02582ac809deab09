package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBRefPoint;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.AssociatedWifiSpot;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * RefPoint is a data structure that is used for keeping an AP signature from a series of Ap signatures.
 */
public class RefPoint extends Coord implements ITSOSyncDbObject, IMappable {

	private static final String OBJECT_ID_FIELD = "objectId";
	private static final String USER_ID_FIELD = "userId";
	private static final String MODIFICATION_TIME = "modificationTimeInMillis";
	public static final String CREATION_TIME_FIELD = "creationTime";

	/**
	 * Each new instance gets a random id; initObjectFromMap and setObjectId replace it.
	 */
	private String objectId = UUID.randomUUID().toString();
	private String userId;
	private long modificationTimeStamp = System.currentTimeMillis();
	private long creationTime = System.currentTimeMillis();

	/**
	 * Map <String, ApStat>        hashTable
	 * This is a map from bssid to ApStat. As we collect more and more scans of WiFi fingerprints
	 * collection we update this map.
	 */
	Map<String, ApStat> hashTable;
	/**
	 * sumlat, sumlong
	 * As we add location coordinates of the WiFi fingerprints we add their sum (is that good?). we'll
	 * divide them by the number of points to get an average point.
	 * nPoint - number of points added in the analysis step.
	 */
	double                      sumlat, sumlong;
	/**
	 * Counts only addPoint calls that passed its guard. It is the divisor in updateCenter, so it
	 * must match the points summed into sumlat and sumlong.
	 */
	int                         nPoints;

	/**
	 * C’tor
	 *
	 * @param lat
	 *            - initial latitude
	 * @param lon
	 *            - initial longitude
	 */
	public RefPoint(double lat, double lon) {
		super(lat, lon);
		hashTable = new HashMap<String, ApStat>();
		sumlat = sumlong = 0;
		nPoints = 0;
	}

	/**
	 * The center keeps Coord's own default until addPoint or initObjectFromMap sets it.
	 */
	public RefPoint() {
		hashTable = new HashMap<String, ApStat>();
		sumlat = sumlong = 0;
		nPoints = 0;
	}

	/**
	 * Retrieve statistics information in the form of a term.
	 *
	 * @return statistics string.
	 */
	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append("ApHat [ point=" + super.toString() + ", nPoints=" + nPoints + " ]\n");
		for (String id : hashTable.keySet()) {
			ApStat stat = hashTable.get(id);
			sb.append("[" + id + "] " + stat.print() + "\n");
		}
		return sb.toString();
	}

	/**
	 * Add a Wifi fingerprint collection to the AP signature. This method appends a new set of AP readings. It
	 * performs the following tasks:
	 * 1. Adds the location to the running sums and updates the center.
	 * 2. For each associated WiFi spot with a bssid, updates (or creates) its ApStat in the hash table.
	 *
	 * @param point  - location of the fingerprint.
	 * @param aps    - vector of AP signal readings.
	 */
	public void addPoint(Coord point, List<WifiFingerPrintCollection> aps) {
		// Returning before nPoints++ keeps updateCenter from dividing by zero. A null or empty
		// list adds no location to the average.
		if (point == null || aps == null || aps.isEmpty()) {
			return;
		}
		// The location is summed before any bssid is checked, so a collection with no usable
		// bssids still moves the center.
		sumlat += point.getLatitude();
		sumlong += point.getLongitude();
		nPoints++;

		// The average replaces any lat/lon given to the constructor. Example: points (10,20) and
		// (12,24) give sums 22 and 44 with nPoints 2, so the center is (11,22).
		updateCenter();

		for (WifiFingerPrintCollection ap : aps) {
			if (ap != null) {
				List<AssociatedWifiSpot> awSpots = ap.getAssociatedWifiSpots();
				if (awSpots != null) {
					for (AssociatedWifiSpot aws : awSpots) {

						String bssid = aws.getBssid();
						// Null or empty bssids are skipped. The same bssid seen in several
						// collections accumulates into one ApStat.
						if (bssid != null && !bssid.isEmpty()) {
							ApStat apstat = hashTable.get(bssid);
							if (apstat == null) {
								apstat = new ApStat();
								hashTable.put(bssid, apstat);
							}
							apstat.addAp(aws);
						}
					}
				}
			}
		}
	}

	/**
	 * Filter the collected ApSignals and cleaning weak data.
	 * Removes all APs with fewer than 4 readings or with a standard error above 2.2.
	 */

	public void filter() {

		// remove all APs with too few readings or a too large standard error
		List<String> removeList = new ArrayList<String>();
		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its keySet throws ConcurrentModificationException.
		for (String apid : hashTable.keySet()) {
			ApStat stat = hashTable.get(apid);
			// Both limits are strict: an AP with exactly 4 readings and a standard error of
			// exactly 2.2 is kept.
			if (stat.getElements() < 4 || stat.getStdErr() > 2.2) {
				removeList.add(apid);
			}
		}
		for (String apid : removeList) {
			hashTable.remove(apid);
		}
	}

	/**
	 * @return - collection of AP statistics.
	 */
	public Collection<ApStat> getApStat() {
		// This is a live view of the table, so it reflects later addPoint and filter calls.
		return hashTable.values();
	}

	/**
	 * Returns the internal map itself; changes made by the caller alter this RefPoint.
	 */
	public Map<String, ApStat> getHashTable() {
		return hashTable;
	}

	/**
	 * @return - print a complete RefPoint string.
	 */
	public String toString() {
		return "ApHat [ point=" + super.toString() + ", nPoints=" + nPoints + ", apStat=" + hashTable + " ]";
	}

	/**
	 * Update the center (latitude and longitude) of the RefPoint location so far as it is updated as the fingerprint is updated.
	 */
	private void updateCenter() {

		// Requires nPoints > 0; the only caller runs after the increment.
		setLatitude(sumlat / nPoints);
		setLongitude(sumlong / nPoints);

	}

	@Override
	public String getObjectId() {
		return objectId;
	}

	@Override
	public void setObjectId(String newId) {
		this.objectId = newId;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Interaction time is not tracked: the getter always returns 0 and the setter ignores its
	 * value.
	 */
	public long getLastUserInteractionTime() {
		return 0;
	}

	public void setLastUserInteractionTime(long lastUserInteractionTime) {
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public long getModificationTimeStamp() {
		return this.modificationTimeStamp;
	}

	public void setModificationTimeStamp(long modificationTimeStamp) {
		this.modificationTimeStamp = modificationTimeStamp;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> valueMap) {
		super.initObjectFromMap(valueMap);
		this.objectId = (String) valueMap.get(OBJECT_ID_FIELD);
		this.userId = (String) valueMap.get(USER_ID_FIELD);
		// Numeric fields are read as Double. nPoints is written as a double in objectToMap for the
		// same round trip. A missing modification time falls back to the current time.
		Double timeStamp = (Double) valueMap.get(MODIFICATION_TIME);
		if (timeStamp != null) {
			this.modificationTimeStamp = timeStamp.longValue();
		} else {
			this.modificationTimeStamp = System.currentTimeMillis();
		}
		// Init the aptable inner map.
		this.hashTable = new HashMap<String, ApStat>();
		@SuppressWarnings("unchecked")
		ArrayList<String> aptablesKeys = (ArrayList<String>) valueMap.get("aptable_keys");
		ArrayList<?> aptablesVals = (ArrayList<?>) valueMap.get("aptable_vals");
		for (int i = 0; i < aptablesKeys.size(); ++i) {
			// we create ApStat an initate it from the value Map.
			ApStat apStat = new ApStat();
			apStat.initObjectFromMap((Map<String, Object>)(aptablesVals.get(i)));
			this.hashTable.put(aptablesKeys.get(i), apStat);
		}

		// The sums and count are restored rather than recomputed, so a later addPoint continues
		// the same running average.
		this.sumlat = (Double)valueMap.get("sumlat");
		this.sumlong = (Double)valueMap.get("sumlong");
		this.nPoints = ((Double)(valueMap.get("nPoints"))).intValue();
		creationTime = MapConversionUtils.getLongValueFromMap(valueMap, CREATION_TIME_FIELD, System.currentTimeMillis());
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> stringObjectMap = super.objectToMap();
		// A null id is written as the string "null", and reading it back yields that string, not
		// null.
		stringObjectMap.put(OBJECT_ID_FIELD, this.objectId != null ? this.objectId : "null");
		stringObjectMap.put(USER_ID_FIELD, this.userId  != null ? this.userId  : "null");
		stringObjectMap.put(MODIFICATION_TIME, this.modificationTimeStamp);
		stringObjectMap.put(CREATION_TIME_FIELD, creationTime);

		// Put the hashTable inner map in the valueMap.
		ArrayList<String> aptablesKeys = new ArrayList<String>();
		ArrayList<Map<String, Object>> aptablesVals = new ArrayList<Map<String, Object>>();
		int i = 0;
		// Keys and values are appended in the same pass so their indexes line up.
		for (String key: hashTable.keySet()) {
			aptablesKeys.add(key);
			aptablesVals.add(hashTable.get(key).objectToMap());
			++i;
		}
		stringObjectMap.put("aptable_keys",aptablesKeys);
		stringObjectMap.put("aptable_vals",aptablesVals);

		stringObjectMap.put("sumlat",sumlat);
		stringObjectMap.put("sumlong",sumlong);
		stringObjectMap.put("nPoints",(double)nPoints);
		return stringObjectMap;
	}

    /**
     * The DBRefPoint is filled through the map form, so it carries exactly the fields objectToMap
     * writes.
     */
    public DBRefPoint createDBRefPoint() {
        DBRefPoint dbRefPoint = new DBRefPoint();
        dbRefPoint.initObjectFromMap(this.objectToMap());
        return dbRefPoint;
    }
}
