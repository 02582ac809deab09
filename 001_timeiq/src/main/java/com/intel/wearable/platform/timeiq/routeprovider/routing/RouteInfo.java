/*
 * Holds one route estimate and converts it to and from a flat string-keyed map. The estimate
 * covers the mode of travel, straight-line and travel distance, travel time, traffic level and
 * delay, destination time zone, a hint and an expiry string. objectToMap writes the enum fields by
 * name and the numbers as boxed values. initObjectFromMap reads them back through Number and
 * valueOf, so the keys in the two methods must match exactly. equals and hashCode compare the same
 * nine fields.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RouteInfo implements Serializable, IMappable {
	/**
	 * Fixed serialization id. Changing it, or making incompatible field changes, stops already
	 * serialized instances from being read back.
	 */
	private static final long serialVersionUID = -1043990666683164547L;
	private MotType motType;
	/**
	 * Primitive, so it defaults to 0 and is never null. initObjectFromMap therefore requires the
	 * "aerialDistance" key to be present.
	 */
	private float aerialDistance;
	/**
	 * Boxed so that a missing value stays null through both map conversions instead of turning
	 * into 0.
	 */
	private Integer travelDistanceMeters;
	private Integer travelTimeMinutes;
	private TrafficIndication trafficIndication;
	private Integer trafficDelayTimeFromFreeFlowMinutes;
	private String destinationTimeZone;
	private String hint;
	/**
	 * Kept as an opaque string; nothing in this class parses or checks it.
	 */
	private String expireTime;

	public RouteInfo() {

	}

	/**
	 * Stores the arguments as given, with no validation. A null motType or trafficIndication here
	 * will later make objectToMap throw.
	 */
	public RouteInfo(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes, TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint,
					 String expireTime) {
		super();
		this.motType = motType;
		this.aerialDistance = aerialDistance;
		this.travelDistanceMeters = travelDistanceMeters;
		this.travelTimeMinutes = travelTimeMinutes;
		this.trafficIndication = trafficIndication;
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
		this.destinationTimeZone = destinationTimeZone;
		this.hint = hint;
		this.expireTime = expireTime;
	}

	/**
	 * Same as the nine-argument constructor with expireTime left null.
	 */
	public RouteInfo(MotType motType, float aerialDistance, Integer travelDistanceMeters, Integer travelTimeMinutes, TrafficIndication trafficIndication, Integer trafficDelayTimeFromFreeFlowMinutes, String destinationTimeZone, String hint) {
		super();
		this.motType = motType;
		this.aerialDistance = aerialDistance;
		this.travelDistanceMeters = travelDistanceMeters;
		this.travelTimeMinutes = travelTimeMinutes;
		this.trafficIndication = trafficIndication;
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
		this.destinationTimeZone = destinationTimeZone;
		this.hint = hint;
		this.expireTime = null;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public MotType getMotType() {
		return motType;
	}

	public void setMotType(MotType motType) {
		this.motType = motType;
	}

	public float getAerialDistance() {
		return aerialDistance;
	}

	public void setAerialDistance(float aerialDistance) {
		this.aerialDistance = aerialDistance;
	}

	public Integer getTravelDistanceMeters() {
		return travelDistanceMeters;
	}

	public void setTravelDistanceMeters(Integer travelDistanceMeters) {
		this.travelDistanceMeters = travelDistanceMeters;
	}

	public Integer getTravelTimeMinutes() {
		return travelTimeMinutes;
	}

	public void setTravelTimeMinutes(Integer travelTimeMinutes) {
		this.travelTimeMinutes = travelTimeMinutes;
	}

	public TrafficIndication getTrafficIndication() {
		return trafficIndication;
	}

	public void setTrafficIndication(TrafficIndication trafficIndication) {
		this.trafficIndication = trafficIndication;
	}

	public String getDestinationTimeZone() {
		return destinationTimeZone;
	}

	public void setDestinationTimeZone(String destinationTimeZone) {
		this.destinationTimeZone = destinationTimeZone;
	}

	public Integer getTrafficDelayTimeFromFreeFlowMinutes() {
		return trafficDelayTimeFromFreeFlowMinutes;
	}

	public void setTrafficDelayTimeFromFreeFlowMinutes(Integer trafficDelayTimeFromFreeFlowMinutes) {
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public String toString() {
		return "RouteInfo [motType=" + motType + ", aerialDistance=" + aerialDistance + ", travelDistanceMeters=" + travelDistanceMeters + ", travelTimeMinutes=" + travelTimeMinutes + ", trafficIndication=" + trafficIndication
				+ ", trafficDelayTimeFromFreeFlowMinutes=" + trafficDelayTimeFromFreeFlowMinutes + ", destinationTimeZone=" + destinationTimeZone + ", hint=" + hint + ", expireTime=" + expireTime + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// floatToIntBits keeps the hash in line with equals, which compares the same bit patterns.
		result = prime * result + Float.floatToIntBits(aerialDistance);
		result = prime * result + ((destinationTimeZone == null) ? 0 : destinationTimeZone.hashCode());
		result = prime * result + ((expireTime == null) ? 0 : expireTime.hashCode());
		result = prime * result + ((hint == null) ? 0 : hint.hashCode());
		result = prime * result + ((motType == null) ? 0 : motType.hashCode());
		result = prime * result + ((trafficDelayTimeFromFreeFlowMinutes == null) ? 0 : trafficDelayTimeFromFreeFlowMinutes.hashCode());
		result = prime * result + ((trafficIndication == null) ? 0 : trafficIndication.hashCode());
		result = prime * result + ((travelDistanceMeters == null) ? 0 : travelDistanceMeters.hashCode());
		result = prime * result + ((travelTimeMinutes == null) ? 0 : travelTimeMinutes.hashCode());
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
		RouteInfo other = (RouteInfo) obj;
		// Comparing raw bits makes NaN equal NaN, while 0.0f and -0.0f count as different.
		if (Float.floatToIntBits(aerialDistance) != Float.floatToIntBits(other.aerialDistance))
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
		// Enum constants are singletons, so an identity check is enough and handles null on either
		// side.
		if (motType != other.motType)
			return false;
		if (trafficDelayTimeFromFreeFlowMinutes == null) {
			if (other.trafficDelayTimeFromFreeFlowMinutes != null)
				return false;
		} else if (!trafficDelayTimeFromFreeFlowMinutes.equals(other.trafficDelayTimeFromFreeFlowMinutes))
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

	@Override
	public void initObjectFromMap(Map<String, Object> map) {

		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException when the key is missing, so "motType" and "trafficIndication" are
		// required. A null map fails at the first get.
		this.motType = MotType.valueOf((String) map.get("motType"));
		// The Number cast accepts whatever numeric type a parser produced, such as Integer, Long
		// or Double. A missing key fails on the null dereference.
		this.aerialDistance = ((Number) map.get("aerialDistance")).floatValue();

		Number travelDistanceMeters = ((Number) map.get("travelDistanceMeters"));
		// intValue truncates fractions, so 12.9 becomes 12. An absent key yields null rather than
		// 0.
		this.travelDistanceMeters = travelDistanceMeters != null ? travelDistanceMeters.intValue() : null;

		Number travelTimeMinutes = ((Number) map.get("travelTimeMinutes"));
		this.travelTimeMinutes = travelTimeMinutes != null ? travelTimeMinutes.intValue() : null;

		this.trafficIndication = TrafficIndication.valueOf((String) map.get("trafficIndication"));

		Number trafficDelayTimeFromFreeFlowMinutes = ((Number) map.get("trafficDelayTimeFromFreeFlowMinutes"));
		this.trafficDelayTimeFromFreeFlowMinutes = trafficDelayTimeFromFreeFlowMinutes != null ? trafficDelayTimeFromFreeFlowMinutes.intValue() : null;

		// String fields are taken as they are. A missing key sets the field to null, overwriting
		// any earlier value.
		this.destinationTimeZone = (String) map.get("destinationTimeZone");
		this.hint = (String) map.get("hint");
		this.expireTime = (String) map.get("expireTime");

	}

	@Override
	public Map<String, Object> objectToMap() {
		// Unlike the response classes, null fields are still written as null entries, so a
		// successful call always produces the same nine keys.
		Map<String, Object> map = new HashMap<String, Object>();
		// name() is the inverse of the valueOf calls in initObjectFromMap. motType and
		// trafficIndication must be set before this runs, or it throws NullPointerException.
		map.put("motType", motType.name());
		// Autoboxed to Float and read back through Number.floatValue, so a round trip keeps the
		// exact value.
		map.put("aerialDistance", aerialDistance);
		map.put("travelDistanceMeters", travelDistanceMeters);
		map.put("travelTimeMinutes", travelTimeMinutes);
		map.put("trafficIndication", trafficIndication.name());
		map.put("trafficDelayTimeFromFreeFlowMinutes", trafficDelayTimeFromFreeFlowMinutes);
		map.put("destinationTimeZone", destinationTimeZone);
		map.put("hint", hint);
		map.put("expireTime", expireTime);
		return map;
	}

}
