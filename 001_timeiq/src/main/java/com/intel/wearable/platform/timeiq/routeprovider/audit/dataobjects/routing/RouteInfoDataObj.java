/*
 * Holds one route result as a mutable bean: travel mode, straight-line distance, travel distance
 * and time, traffic indication and delay, destination time zone, hint and expiry. It converts to
 * and from a string-keyed map through IMappable. objectToMap writes each field under a key equal
 * to its field name, storing the two enums by name. initObjectFromMap reads the same keys back, so
 * a map produced by one rebuilds an equal object through the other. equals and hashCode both cover
 * all nine fields, which keeps them consistent with each other.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.routing.TrafficIndication;

import java.util.HashMap;
import java.util.Map;

public class RouteInfoDataObj implements IMappable {

	private MotType motType;
	/**
	 * Primitive, so it defaults to 0 and can never be null, unlike the Integer fields, which stay
	 * null when a value is unknown.
	 */
	private float aerialDistance;
	private Integer travelDistanceMeters;
	
	private Integer travelTimeMinutes;
	private TrafficIndication trafficIndication;
	private Integer trafficDelayTimeFromFreeFlowMinutes;
	private String destinationTimeZone;
	private String hint;
	/**
	 * Kept as an opaque string; nothing in this class parses it.
	 */
	private String expireTime;
		
	public void setExpireTime(String expireTime){
		this.expireTime = expireTime;
	}
	
	public String getExpireTime(){
		return expireTime;
	}
		
	/**
	 * Stores every argument as given, with no validation; nulls are accepted for all object
	 * arguments.
	 */
	public RouteInfoDataObj(MotType motType, float aerialDistance, Integer travelDistanceMeters,
			Integer travelTimeSeconds,
                            TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes,
                            String destinationTimeZone, String hint, String expireTime) {
		super();
		this.motType = motType;
		this.aerialDistance = aerialDistance;
		this.travelDistanceMeters = travelDistanceMeters;
		this.travelTimeMinutes = travelTimeSeconds;
		this.trafficIndication = trafficIndication;
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
		this.destinationTimeZone = destinationTimeZone;
		this.hint = hint;
		this.expireTime = expireTime;
	}
	
	
	
	/**
	 * Same assignments as the longer constructor but leaves expireTime null, which objectToMap
	 * then writes as a key with a null value.
	 */
	public RouteInfoDataObj(MotType motType, float aerialDistance, Integer travelDistanceMeters,
			Integer travelTimeSeconds,
            TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes,
            String destinationTimeZone, String hint) {
		super();
		this.motType = motType;
		this.aerialDistance = aerialDistance;
		this.travelDistanceMeters = travelDistanceMeters;
		this.travelTimeMinutes = travelTimeSeconds;
		this.trafficIndication = trafficIndication;
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
		this.destinationTimeZone = destinationTimeZone;
		this.hint = hint;
		this.expireTime = null;
	}
	
/**
 * Leaves every object field null and aerialDistance at 0. motType and trafficIndication must be
 * set, by setters or initObjectFromMap, before objectToMap is called, since it calls name() on
 * both.
 */
public RouteInfoDataObj() {
	}


public MotType getMotType() {
		return motType;
	}


public float getAerialDistance() {
		return aerialDistance;
	}


public Integer getTravelDistanceMeters() {
		return travelDistanceMeters;
	}


public Integer getTravelTimeMinutes() {
		return travelTimeMinutes;
	}


public TrafficIndication getTrafficIndication() {
		return trafficIndication;
	}


public String getDestinationTimeZone() {
		return destinationTimeZone;
	}


public Integer getTrafficDelayTimeFromFreeFlowMinutes() {
		return trafficDelayTimeFromFreeFlowMinutes;
	}


public String getHint() {
		return hint;
	}
	

public void setMotType(MotType motType) {
	this.motType = motType;
}

public void setAerialDistance(float aerialDistance) {
	this.aerialDistance = aerialDistance;
}

public void setTravelDistanceMeters(Integer travelDistanceMeters) {
	this.travelDistanceMeters = travelDistanceMeters;
}

public void setTravelTimeMinutes(Integer travelTimeMinutes) {
	this.travelTimeMinutes = travelTimeMinutes;
}

public void setTrafficIndication(TrafficIndication trafficIndication) {
	this.trafficIndication = trafficIndication;
}

public void setTrafficDelayTimeFromFreeFlowMinutes(
		Integer trafficDelayTimeFromFreeFlowMinutes) {
	this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
}

public void setDestinationTimeZone(String destinationTimeZone) {
	this.destinationTimeZone = destinationTimeZone;
}

public void setHint(String hint) {
	this.hint = hint;
}

@Override
public String toString() {
	return "RouteInfoDataObj [motType=" + motType + ", aerialDistance="
			+ aerialDistance + ", travelDistanceMeters="
			+ travelDistanceMeters + ", travelTimeMinutes="
			+ travelTimeMinutes + ", trafficIndication=" + trafficIndication
			+ ", trafficDelayTimeFromFreeFlowMinutes="
			+ trafficDelayTimeFromFreeFlowMinutes + ", destinationTimeZone="
			+ destinationTimeZone + ", hint=" + hint + ", expireTime="
			+ expireTime + "]";
}




@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	// floatToIntBits keeps the hash in line with equals: all NaN values hash alike, while 0.0f and
	// -0.0f hash differently.
	result = prime * result + Float.floatToIntBits(aerialDistance);
	result = prime
			* result
			+ ((destinationTimeZone == null) ? 0 : destinationTimeZone
					.hashCode());
	result = prime * result
			+ ((expireTime == null) ? 0 : expireTime.hashCode());
	result = prime * result + ((hint == null) ? 0 : hint.hashCode());
	result = prime * result + ((motType == null) ? 0 : motType.hashCode());
	result = prime
			* result
			+ ((trafficDelayTimeFromFreeFlowMinutes == null) ? 0
					: trafficDelayTimeFromFreeFlowMinutes.hashCode());
	result = prime
			* result
			+ ((trafficIndication == null) ? 0 : trafficIndication.hashCode());
	result = prime
			* result
			+ ((travelDistanceMeters == null) ? 0 : travelDistanceMeters
					.hashCode());
	result = prime * result
			+ ((travelTimeMinutes == null) ? 0 : travelTimeMinutes.hashCode());
	return result;
}


@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (getClass() != obj.getClass())
		return false;
	RouteInfoDataObj other = (RouteInfoDataObj) obj;
	// Comparing raw bits rather than using == means NaN equals NaN here, and 0.0f does not equal
	// -0.0f.
	if (Float.floatToIntBits(aerialDistance) != Float
			.floatToIntBits(other.aerialDistance))
		return false;
	if (destinationTimeZone == null) {
		if (other.destinationTimeZone != null)
			return false;
	} else if (!destinationTimeZone.equals(other.destinationTimeZone))
		return false;
	if (expireTime == null) {
		if (other.expireTime != null)
			return false;
	} else if (!expireTime.equals(other.expireTime))
		return false;
	if (hint == null) {
		if (other.hint != null)
			return false;
	} else if (!hint.equals(other.hint))
		return false;
	// Enum constants are singletons, so an identity check is enough and also handles null on
	// either side.
	if (motType != other.motType)
		return false;
	if (trafficDelayTimeFromFreeFlowMinutes == null) {
		if (other.trafficDelayTimeFromFreeFlowMinutes != null)
			return false;
	} else if (!trafficDelayTimeFromFreeFlowMinutes
			.equals(other.trafficDelayTimeFromFreeFlowMinutes))
		return false;
	if (trafficIndication != other.trafficIndication)
		return false;
	if (travelDistanceMeters == null) {
		if (other.travelDistanceMeters != null)
			return false;
	} else if (!travelDistanceMeters.equals(other.travelDistanceMeters))
		return false;
	if (travelTimeMinutes == null) {
		if (other.travelTimeMinutes != null)
			return false;
	} else if (!travelTimeMinutes.equals(other.travelTimeMinutes))
		return false;
	return true;
}


/**
 * Missing keys behave differently by field. motType and trafficIndication go through Enum.valueOf,
 * which throws on a null or unknown name, and a missing aerialDistance throws when unboxed. The
 * three Integer fields and the strings simply become null.
 */
@Override
@SuppressWarnings("unchecked")
public void initObjectFromMap(Map<String, Object> map) {
	
	this.motType = MotType.valueOf((String) map.get("motType"));
	// Reading through Number accepts maps whose numbers arrive as Double or Long, not only as the
	// Float that objectToMap writes.
	this.aerialDistance = ((Number)map.get("aerialDistance")).floatValue();
	
	Number travelDistanceMeters = (Number) map.get("travelDistanceMeters");
	// intValue truncates toward zero, so a stored 1500.9 becomes 1500; the null check keeps an
	// absent key null instead of throwing.
	this.travelDistanceMeters = travelDistanceMeters != null? travelDistanceMeters.intValue() : null; 
	
	Number travelTimeMinutes = (Number) map.get("travelTimeMinutes");
	this.travelTimeMinutes = travelTimeMinutes != null? travelTimeMinutes.intValue() : null;
	
	// Expects the exact constant name that objectToMap writes with name(); case must match.
	this.trafficIndication = TrafficIndication.valueOf((String) map
			.get("trafficIndication"));
	Number trafficDelayTimeFromFreeFlowMinutes = (Number) map.get("trafficDelayTimeFromFreeFlowMinutes");
	this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes != null? trafficDelayTimeFromFreeFlowMinutes.intValue() : null;
	// These casts throw ClassCastException if a non-string sits under the key; a missing key
	// yields null.
	this.destinationTimeZone = (String) map.get("destinationTimeZone");
	this.hint = (String) map.get("hint");
	this.expireTime = (String) map.get("expireTime");

}

@Override
public Map<String, Object> objectToMap() {
	// A new HashMap is built on each call, and its values are boxed numbers and strings, so
	// callers may change the map without affecting this object.
	Map<String, Object> map = new HashMap<String, Object>();

	// Throws NullPointerException when motType is null; trafficIndication below is dereferenced
	// the same way.
	map.put("motType", motType.name());
	// Autoboxed to Float; initObjectFromMap reads it back through Number.floatValue, so the round
	// trip keeps the exact value.
	map.put("aerialDistance",aerialDistance);
	
	// A null Integer is still put as a key with a null value, which HashMap allows and
	// initObjectFromMap reads back as null.
	map.put("travelDistanceMeters",travelDistanceMeters);
	
	map.put("travelTimeMinutes",travelTimeMinutes);
	
	map.put("trafficIndication", trafficIndication.name());
	
	map.put("trafficDelayTimeFromFreeFlowMinutes",trafficDelayTimeFromFreeFlowMinutes);
	map.put("destinationTimeZone",destinationTimeZone);
	map.put("hint", hint);
	map.put("expireTime",expireTime);

	return map;
}

}
