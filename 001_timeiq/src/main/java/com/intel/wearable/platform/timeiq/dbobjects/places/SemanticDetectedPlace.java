/*
 * Combines an optional manual place and a detected place into one semantic place record that can
 * be stored as a map and read back. The constructor fills the base place fields through the choose
 * helpers, taking each value from the manual place when it is present and non-null and otherwise
 * from the detected place. It copies the detected place's envelope and reference points.
 * objectToMap and initObjectFromMap are the write and read paths. getSemanticPlaceKey builds a
 * lookup key from the loaded state once and then caches it.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// this class wraps the ManualPlace and the DetectedPlace

public class SemanticDetectedPlace extends ATSOSemanticPlace {

	private static final String MATCH_DISTANCE = "matchDistance";
	/**
	 * Taken from the caller as given; it is stored, serialized and compared in equals but never
	 * computed here.
	 */
	private double matchDistance;

	private static final String DETECTED_PLACE_ID = "detectedPlaceId";
	private String detectedPlaceId;

	private static final String MANUAL_PLACE_ID = "manualPlaceId";
	private String manualPlaceId;

	private static final String ENVELOPE = "envelope";
	private DBPolygon envelope;

    private static final String REF_POINT_LIST_FIELD = "refpoint";
    private List<PlaceRefPoint> refpoint;

	private static final String MANUAL_PLACE_SOURCE_FIELD = "manualPlaceSource";
	private ManualPlaceSource manualPlaceSource;

	/**
	 * Built on the first getSemanticPlaceKey call and then reused, so changes made later through
	 * setEnvelope or the base setters do not reach an existing key.
	 */
	private transient SemanticPlaceKey key;

	/**
	 * Transient and absent from objectToMap, so an instance rebuilt through initObjectFromMap
	 * keeps the default 0.
	 */
	private transient double distanceBetweenManualCenterAndDetectedCenter;

	public SemanticDetectedPlace() {
		super();
	}

	public SemanticDetectedPlace(DetectedPlace detectedPlace, double matchDistance) {
		// Detected-only form: with no manual place, every chosen field comes from the detected
		// place and the centre distance is fixed at 0.
		this(null, detectedPlace, matchDistance, 0d);
	}

	public SemanticDetectedPlace(ManualPlace manualPlace, DetectedPlace detectedPlace, double matchDistance, double distanceBetweenManualCenterAndDetectedCenter) {
		// The helpers run before this object exists, so they must be static. With a null
		// manualPlace the detectedPlace must be non-null, because chooseUserId, chooseCoord and
		// chooseAddress then read it directly. The place description comes only from the manual
		// place.
		super(chooseUserId(manualPlace, detectedPlace), chooseCoord(manualPlace, detectedPlace), chooseAddress(manualPlace, detectedPlace),
				manualPlace!=null ? manualPlace.getPlaceDescription() : null, chooseSemanticKey(manualPlace, detectedPlace));
		this.distanceBetweenManualCenterAndDetectedCenter = distanceBetweenManualCenterAndDetectedCenter;
		this.matchDistance = matchDistance;
		this.detectedPlaceId = detectedPlace==null ? null : detectedPlace.getObjectId();
		this.manualPlaceId = manualPlace==null ? null : manualPlace.getObjectId();
		// Starts empty so that a null detectedPlace still leaves a non-null list; otherwise it is
		// replaced by the list the detected place returns.
		this.refpoint = new ArrayList<>();
		if (detectedPlace!=null){
			this.envelope = detectedPlace.getEnvelope();
            this.refpoint = detectedPlace.getRefpoints();
        }
		this.manualPlaceSource = manualPlace!=null ? manualPlace.getManualPlaceSource() : null;
	}

	/**
	 * A manual place always wins, even when its own key is null. Without one, HOME and WORK tags
	 * map to the autodetected keys, and an unknown tag throws because no key can be derived. When
	 * both arguments are null the result is null.
	 */
	private static SemanticKey chooseSemanticKey(ManualPlace mp, DetectedPlace dp) {
	    SemanticKey semanticKey = null;
	    if (mp!=null){
	        semanticKey = mp.getSemanticKey();
        } else if (dp!=null){
            SemanticTag semanticTag = dp.getSemanticTag();
            switch(semanticTag){
                case PLACE_SEMATIC_HOME:
                    semanticKey = SemanticKey.AUTODETECTED_HOME;
                    break;
                case PLACE_SEMATIC_WORK:
                    semanticKey = SemanticKey.AUTODETECTED_WORK;
                    break;
                case PLACE_SEMATIC_UNKOWN:
                    throw new IllegalStateException("cannot choose a semantic key from a null ManualPlace and a DetectedPlace with SemanticTag="+semanticTag);
                default:
                    throw new IllegalStateException("unknown SemanticTag: "+semanticTag);
            }
        }
	    return semanticKey;
    }

    private static String chooseUserId(ManualPlace mp, DetectedPlace dp) {
		String userId = mp!=null ? mp.getUserId() : null;
		// The fallback also applies when the manual place exists but has no user id, so the
		// detected place is read in that case as well.
		userId = userId!=null ? userId : dp.getUserId();
		return userId;
	}

	private static Coord chooseCoord(ManualPlace mp, DetectedPlace dp) {
		Coord coord = mp!=null ? mp.getCenter() : null;
		coord = coord!=null ? coord : dp.getCenter();
		return coord;
	}

	private static String chooseAddress(ManualPlace mp, DetectedPlace dp) {
		String address = mp!=null ? mp.getAddress() : null;
		address = address!=null ? address : dp.getAddress();
		return address;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SemanticDetectedPlace[");
		sb.append("semanticKey=").append(semanticKey).append(", placeDescription=").append(placeDescription).append(", manualPlaceId=")
				.append(manualPlaceId).append(", detectedPlaceId=").append(detectedPlaceId).append(", center=").append(center)
				.append(", manualPlaceSource=").append(manualPlaceSource).append(']');
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {return true;}
		// The base class comparison runs first, and it has to reject null before getClass() is
		// called on obj.
		if (!super.equals(obj)) {return false;}
		if (getClass() != obj.getClass()) {return false;}
		SemanticDetectedPlace other = (SemanticDetectedPlace)obj;
		// These three checks are a null-aware equality test: both null passes, exactly one null
		// fails, otherwise equals decides. The same pattern repeats for the two ids.
		if (envelope == null && other.envelope != null) {return false;}
		if (envelope != null && other.envelope == null) {return false;}
		if (envelope != null && !envelope.equals(other.envelope)) {return false;}
		if (matchDistance != other.matchDistance) {return false;}
		if (detectedPlaceId == null && other.detectedPlaceId != null) {return false;}
		if (detectedPlaceId != null && other.detectedPlaceId == null) {return false;}
		if (detectedPlaceId != null && !detectedPlaceId.equals(other.detectedPlaceId)) {return false;}
		if (manualPlaceId == null && other.manualPlaceId != null) {return false;}
		if (manualPlaceId != null && other.manualPlaceId == null) {return false;}
		if (manualPlaceId != null && !manualPlaceId.equals(other.manualPlaceId)) {return false;}
		if (!semanticKey.equals(other.semanticKey)) {return false;}
		if (manualPlaceSource == null ? other.manualPlaceSource != null : !manualPlaceSource.equals(other.manualPlaceSource)) {return false;}
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves the object as it is. matchDistance is unboxed from the map, so that
		// key has to be present and hold a Double.
		if (map != null){
			super.initObjectFromMap(map);
			this.detectedPlaceId = (String) map.get(DETECTED_PLACE_ID);
			this.manualPlaceId = (String) map.get(MANUAL_PLACE_ID);
			this.matchDistance = (double) map.get(MATCH_DISTANCE);
			Map<String, Object> envStringObjectMap = (Map<String, Object>)map.get(ENVELOPE);
			// An absent envelope entry becomes null, which mirrors objectToMap leaving the key out
			// when the envelope is null.
			if (envStringObjectMap!=null){
				this.envelope = new DBPolygon();
				this.envelope.initObjectFromMap(envStringObjectMap);
			} else{
				this.envelope = null;
			}
            // Reset before reading, so a map without reference points produces an empty list
            // rather than keeping the old one.
            this.refpoint = new ArrayList<>();
            if (map.containsKey(REF_POINT_LIST_FIELD)){
                ArrayList rssStringArray =(ArrayList)map.get(REF_POINT_LIST_FIELD);
                for (int i=0;i<rssStringArray.size();++i){
                    PlaceRefPoint refPoint = new PlaceRefPoint();
                    refPoint.initObjectFromMap((Map<String, Object>) rssStringArray.get(i));
                    this.refpoint.add(refPoint);

                }
            }
			// Read back with valueOf from the enum name that objectToMap writes. When the key is
			// absent, the current value is left in place.
			if( map.containsKey(MANUAL_PLACE_SOURCE_FIELD) ){
				this.manualPlaceSource = ManualPlaceSource.valueOf((String) map.get(MANUAL_PLACE_SOURCE_FIELD));
			}
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = super.objectToMap();
		map.put(MATCH_DISTANCE, getMatchDistance());
		map.put(DETECTED_PLACE_ID, getDetectedPlaceId());
		map.put(MANUAL_PLACE_ID, getManualPlaceId());
		DBPolygon envelope = getEnvelope();
		if (envelope != null) {
			Map<String, Object> envObjectMap = envelope.objectToMap();
			map.put(ENVELOPE, envObjectMap);
		}
        // The reference point list is always written, as an empty list when there are none, so
        // initObjectFromMap finds the key on any map this method produced.
        ArrayList<Map<String, Object>> rssStringArray = new ArrayList<>();
        if (refpoint!=null)
            for (PlaceRefPoint placeRefPoint : refpoint) {
                rssStringArray.add(placeRefPoint.objectToMap());
            }
        map.put(REF_POINT_LIST_FIELD, rssStringArray);
        if (manualPlaceSource!=null){
			map.put(MANUAL_PLACE_SOURCE_FIELD, manualPlaceSource.name());
		}
		return map;
	}

	public SemanticPlaceKey getSemanticPlaceKey(){
		if (key==null){
			key = new SemanticPlaceKey(envelope, getCenter(), semanticKey, getPlaceDescription(), getAddress());
		}
		return key;
	}

	/**
	 * Value key over the semantic identity of a place, used for equality and hashing. Its
	 * constructor is private, so instances come only from getSemanticPlaceKey.
	 */
	public static class SemanticPlaceKey{
		private final SemanticKey semanticKey;
		private final String description;
		private final String address;
		private final Coord center;
		private final DBPolygon polygon;

		private SemanticPlaceKey(DBPolygon polygon, Coord center, SemanticKey semanticKey, String description, String address) {
			super();
			this.semanticKey = semanticKey;
			this.description = description;
			this.address = address;
			this.center = center;
			this.polygon = polygon;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof SemanticPlaceKey)) return false;

			SemanticPlaceKey that = (SemanticPlaceKey) o;
			// semanticKey is compared directly, and the other four fields get null-aware checks.
			// Two keys match only when all five fields agree.
			if (!semanticKey.equals(that.semanticKey)) return false;
			if (description != null ? !(that.description != null && description.equals(that.description)) : that.description != null) return false;
			if (address != null ? !(that.address != null && address.equals(that.address)) : that.address != null) return false;
			if (center != null ? !(that.center != null && center.equals(that.center)) : that.center != null) return false;
			if (polygon != null ? !(that.polygon != null && polygon.equals(that.polygon)) : that.polygon != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Only semanticKey and description feed the hash. That stays consistent with equals,
			// because equal keys share both, but keys that differ only in address, center or
			// polygon fall into the same bucket.
			int result = semanticKey.hashCode();
			result = 31 * result + (description != null ? description.hashCode() : 0);
			return result;
		}
	}

    public List<PlaceRefPoint> getRefPointList() {
        return refpoint;
    }

    public DBPolygon getEnvelope() {
		return envelope;
	}

	public void setEnvelope(DBPolygon envelope) {
		this.envelope = envelope;
	}

	public double getMatchDistance() {
		return matchDistance;
	}

	public void setMatchDistance(double matchDistance) {
		this.matchDistance = matchDistance;
	}

	public String getDetectedPlaceId() {
		return detectedPlaceId;
	}

	public void setDetectedPlaceId(String detectedPlaceId) {
		this.detectedPlaceId = detectedPlaceId;
	}

	public String getManualPlaceId() {
		return manualPlaceId;
	}

	public void setManualPlaceId(String manualPlaceId) {
		this.manualPlaceId = manualPlaceId;
	}

	public ManualPlaceSource getManualPlaceSource() {
		return manualPlaceSource;
	}

	public void setManualPlaceSource(ManualPlaceSource manualPlaceSource) {
		this.manualPlaceSource = manualPlaceSource;
	}

	public double getDistanceBetweenManualCenterAndDetectedCenter() {
		return distanceBetweenManualCenterAndDetectedCenter;
	}

	@Override
	public PlaceID getPlaceID(){
		// A new PlaceID is made on each call, combining the stored object id with the
		// SEMANTIC_DETECTED source and the current semantic key.
		return new PlaceID(getObjectId(), SourceDataType.SEMANTIC_DETECTED, semanticKey);
	}

}
