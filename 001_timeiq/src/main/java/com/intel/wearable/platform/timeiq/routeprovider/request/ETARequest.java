/*
 * Describes a routing request built around a departure time: origin and destination coordinates,
 * the departure time as a string, travel mode and a prioritize flag, plus the client timestamp
 * inherited from ARequest. Callers fill it through init or the setters, or from a string-keyed map
 * through initObjectFromMap. objectToMap produces a map with the same keys and nests each
 * coordinate as its own map. equals and hashCode chain to ARequest, so the timestamp takes part in
 * both.
 */
package com.intel.wearable.platform.timeiq.routeprovider.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class ETARequest extends ARequest implements IMappable{
	
	

	private TSOCoordinate origin;
	private TSOCoordinate destination;
	private String departureTimeMS;
	private MotType motType;
	private Boolean prioritize;
	
	/**
	 * Sets the five request fields in one call but not clientTimestamp, which needs
	 * setClientTimestamp.
	 */
	public void init(TSOCoordinate origin, TSOCoordinate destination,
                     String departureTimeMS, MotType motType,
                     Boolean prioritize) {
		
		this.origin = origin;
		this.destination = destination;
		this.departureTimeMS = departureTimeMS;
		this.motType = motType;
		this.prioritize = prioritize;
		
	}
	
	public TSOCoordinate getOrigin() {
		return origin;
	}
	public void setOrigin(TSOCoordinate origin) {
		this.origin = origin;
	}
	public TSOCoordinate getDestination() {
		return destination;
	}
	public void setDestination(TSOCoordinate destination) {
		this.destination = destination;
	}
	
	/**
	 * Returns the same field as getPrioritize; the value is null when it was never set or was
	 * missing from the map, so unboxing callers must check.
	 */
	public Boolean isPrioritize() {
		return this.prioritize;
	}


	public void setPrioritize(Boolean prioritize) {
		this.prioritize = prioritize;
	}

	public String getDepartureTimeMS() {
		return departureTimeMS;
	}
	public void setDepartureTimeMS(String departureTimeMS) {
		this.departureTimeMS = departureTimeMS;
	}
	
	public MotType getMotType() {
		return motType;
	}
	public void setMotType(MotType motType) {
		this.motType = motType;
	}

	public Boolean getPrioritize() {
		return prioritize;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeding with super.hashCode folds clientTimestamp into the hash, matching equals, which
		// checks it through super.equals.
		int result = super.hashCode();
		result = prime
				* result
				+ ((departureTimeMS == null) ? 0 : departureTimeMS.hashCode());
		result = prime * result
				+ ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((motType == null) ? 0 : motType.hashCode());
		result = prime * result + ((origin == null) ? 0 : origin.hashCode());
		result = prime * result
				+ ((prioritize == null) ? 0 : prioritize.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already rejects null, a different class and a differing clientTimestamp, so
		// once it returns true obj is a non-null ETARequest.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ETARequest other = (ETARequest) obj;
		if (departureTimeMS == null) {
			if (other.departureTimeMS != null)
				return false;
		} else if (!departureTimeMS.equals(other.departureTimeMS))
			return false;
		if (destination == null) {
			if (other.destination != null)
				return false;
		} else if (!destination.equals(other.destination))
			return false;
		if (motType != other.motType)
			return false;
		if (origin == null) {
			if (other.origin != null)
				return false;
		} else if (!origin.equals(other.origin))
			return false;
		if (prioritize == null) {
			if (other.prioritize != null)
				return false;
		} else if (!prioritize.equals(other.prioritize))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ETARequest [origin=" + origin + ", destination=" + destination
				+ ", departureTimeMS=" + departureTimeMS + ", motType="
				+ motType + ", prioritize=" + prioritize + "]";
	}
	
	/**
	 * A null map leaves the object unchanged. Fields are assigned in order, and motType goes
	 * through MotType.valueOf, which throws on a missing or unknown name. A bad motType therefore
	 * aborts after origin, destination and departureTimeMS have already been replaced.
	 */
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		
		// origin
		if (map != null) {

			@SuppressWarnings("unchecked")
			Map<String, Object> originMap = (Map<String, Object>) map
					.get("origin");
			// An absent origin key keeps whatever origin was already set rather than clearing it,
			// unlike the plain fields below, which become null when missing.
			if (originMap != null) {
				// A fresh coordinate is filled from the nested map, so the request never shares a
				// coordinate instance with the map or with earlier state.
				this.origin = new TSOCoordinate();
				this.origin.initObjectFromMap(originMap);
			}

			// destination
			@SuppressWarnings("unchecked")
			Map<String, Object> destinationMap = (Map<String, Object>) map
					.get("destination");
			if (destinationMap != null) {
				this.destination = new TSOCoordinate();
				this.destination.initObjectFromMap(destinationMap);
			}

			// departureTimeMS
			this.departureTimeMS = (String) map.get("departureTimeMS");

			// motType
			this.motType = MotType.valueOf((String) map.get("motType"));

			// prioritize
			this.prioritize = (Boolean) map.get("prioritize");
			
			// Goes through the setter because clientTimestamp is private to ARequest.
			setClientTimestamp((String) map.get("clientTimestamp"));
		}

	}

	/**
	 * Null coordinates are left out of the map altogether, which initObjectFromMap treats the same
	 * as a null entry. motType must be non-null because name() is called on it. The other fields
	 * are put even when null.
	 */
	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		// origin
		if (origin != null) {
			map.put("origin", origin.objectToMap());
		}

		// destination
		if (destination != null) {
			map.put("destination", destination.objectToMap());
		}

		// departureTimeMS
		map.put("departureTimeMS", departureTimeMS);

		// motType
		map.put("motType", motType.name());

		// prioritize
		map.put("prioritize", prioritize);
		
		// clientTimestamp
		map.put("clientTimestamp", getClientTimestamp());

		return map;

	}

}
