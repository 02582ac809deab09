/*
 * Holds one candidate place produced by resolving a query. It carries a display name and address,
 * the provider, a coordinate, a result type and attribute, identifiers, a phone number and a
 * numeric score. initObjectFromMap and objectToMap convert it to and from a string-keyed map.
 * Enums travel as their constant names, and the nested coordinate and place ID travel as their own
 * maps, so a map written by one method can be read by the other. equals and hashCode cover the
 * same eleven fields, so equal instances hash alike.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class ResolvedPlaceV1 implements IMappable {

	private String resultName;
	private String resultAddress;
	private String providerName;
	private TSOCoordinate location;
	private ResolvedResultType locationType;
	private String locationID;
	/**
	 * Primitive, so it defaults to 0.0, and a map without a numeric score leaves it unchanged
	 * rather than setting it to null.
	 */
	private double score;
	private ResolvedLocationAttribute locationAttribute;
	private String detailsID;
	private String phoneNumber;
	private PlaceID placeID;

	public PlaceID getPlaceID() {
		return placeID;
	}

	public void setPlaceID(PlaceID placeID) {
		this.placeID = placeID;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public String getResultAddress() {
		return resultAddress;
	}

	public void setResultAddress(String resultAddress) {
		this.resultAddress = resultAddress;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public TSOCoordinate getLocation() {
		return location;
	}

	public void setLocation(TSOCoordinate location) {
		this.location = location;
	}

	public ResolvedResultType getLocationType() {
		return locationType;
	}

	public void setLocationType(ResolvedResultType resultType) {
		this.locationType = resultType;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public ResolvedLocationAttribute getLocationAttribute() {
		return locationAttribute;
	}

	public void setLocationAttribute(ResolvedLocationAttribute locationAttribute) {
		this.locationAttribute = locationAttribute;
	}

	public String getDetailsID() {
		return detailsID;
	}

	public void setDetailsID(String detailsID) {
		this.detailsID = detailsID;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier fold: each step multiplies the running value by 31 and adds one
		// field's hash, with null counting as 0. Field order therefore changes the result, and the
		// same fields that equals compares feed in.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((detailsID == null) ? 0 : detailsID.hashCode());
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime
				* result
				+ ((locationAttribute == null) ? 0 : locationAttribute
						.hashCode());
		result = prime * result
				+ ((locationID == null) ? 0 : locationID.hashCode());
		result = prime * result
				+ ((locationType == null) ? 0 : locationType.hashCode());
		result = prime * result
				+ ((providerName == null) ? 0 : providerName.hashCode());
		result = prime * result
				+ ((resultAddress == null) ? 0 : resultAddress.hashCode());
		result = prime * result
				+ ((resultName == null) ? 0 : resultName.hashCode());
		result = prime * result
				+ ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = prime * result + ((placeID == null) ? 0 : placeID.hashCode());
		// The 64-bit pattern of score is folded to 32 bits by XORing its high and low halves. For
		// 1.0 the bits are 0x3FF0000000000000, so the high half 0x3FF00000 XOR the low half 0
		// gives 0x3FF00000.
		long temp;
		temp = Double.doubleToLongBits(score);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		ResolvedPlaceV1 other = (ResolvedPlaceV1) obj;
		if (detailsID == null) {
			if (other.detailsID != null)
				return false;
		} else if (!detailsID.equals(other.detailsID))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		// Enum fields are compared by reference, which also treats two nulls as equal.
		if (locationAttribute != other.locationAttribute)
			return false;
		if (locationID == null) {
			if (other.locationID != null)
				return false;
		} else if (!locationID.equals(other.locationID))
			return false;
		if (locationType != other.locationType)
			return false;
		if (providerName == null) {
			if (other.providerName != null)
				return false;
		} else if (!providerName.equals(other.providerName))
			return false;
		if (resultAddress == null) {
			if (other.resultAddress != null)
				return false;
		} else if (!resultAddress.equals(other.resultAddress))
			return false;
		if (resultName == null) {
			if (other.resultName != null)
				return false;
		} else if (!resultName.equals(other.resultName))
			return false;
		// Comparing bit patterns rather than using == makes NaN equal to itself and keeps 0.0 and
		// -0.0 apart, which matches how hashCode mixes score.
		if (Double.doubleToLongBits(score) != Double
				.doubleToLongBits(other.score))
			return false;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		if (placeID == null) {
			if (other.placeID != null)
				return false;
		} else if (!placeID.equals(other.placeID))
			return false;
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> entity) {
		
		// A null map leaves every field as it was. Otherwise each plain string field is
		// overwritten by its entry, so a missing key sets it to null, and a value of another type
		// makes the cast throw ClassCastException.
		if (entity != null){
			this.locationID = (String) entity.get("locationID");
			Object scoreValue = entity.get("score");
			// Accepts any Number, so an Integer 3 is read back as 3.0; a missing or non-numeric
			// score keeps the previous value.
			if (scoreValue instanceof Number) {
				this.score = ((Number) scoreValue).doubleValue();
			}
			this.providerName = (String) entity.get("providerName");
			this.resultName = (String) entity.get("resultName");
			this.resultAddress = (String) entity.get("resultAddress");
			// Nested objects are rebuilt only when their entry is present; otherwise the existing
			// reference is kept.
			Map<String, Object> map = (Map<String, Object>)entity.get("location");
			if (map != null) {
				this.location = new TSOCoordinate();
				this.location.initObjectFromMap(map);
			}
			// valueOf needs the exact constant name that objectToMap writes; any other text throws
			// IllegalArgumentException.
			String enumStr = (String) entity.get("locationType");
			if (enumStr != null) {
				this.locationType = ResolvedResultType.valueOf(enumStr);
			}
			enumStr = (String) entity.get("locationAttribute");
			if (enumStr != null) {
				this.locationAttribute = ResolvedLocationAttribute.valueOf(enumStr);
			}
			this.detailsID = (String) entity.get("detailsID");
			this.phoneNumber = (String) entity.get("phoneNumber");
			map = (Map<String, Object>)entity.get("placeID");
			if (map != null) {
				this.placeID = new PlaceID();
				this.placeID.initObjectFromMap(map);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		// String fields are always put, even when null, while nested objects and enums are omitted
		// when null. A fresh object reading this map back ends with null in both cases.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("locationID",this.locationID);
		// Autoboxed to Double, which initObjectFromMap reads back as a Number.
		entity.put("score", this.score);
		entity.put("providerName", this.providerName);
		entity.put("resultName", this.resultName);
		entity.put("resultAddress", this.resultAddress);
		if (this.location!=null) {
			entity.put("location", this.location.objectToMap());
		}
		if (this.locationType!=null) {
			entity.put("locationType", this.locationType.name());
		}
		if (this.locationAttribute!=null) {
			entity.put("locationAttribute", this.locationAttribute.name());
		}
		entity.put("detailsID", this.detailsID);
		entity.put("phoneNumber", this.phoneNumber);
		if (this.placeID!=null) {
			entity.put("placeID", this.placeID.objectToMap());
		}
		return entity; 
	}
}
