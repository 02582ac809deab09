/*
 * Holds a phone number as a full and a clean string and converts them to and from a map keyed by
 * field name. The one-argument constructor derives the clean string from the full one, while the
 * two-argument form, used by clone, and initObjectFromMap set each string on its own.
 */
package com.intel.wearable.platform.timeiq.api.common.contact;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumber implements IMappable {
	private String m_fullPhoneNumber;
	public static final String FULL_PHONE_NUMBER_FIELD = "m_fullPhoneNumber";
	private String m_cleanPhoneNumber;
	public static final String CLEAN_PHONE_NUMBER_FIELD = "m_cleanPhoneNumber";

	public PhoneNumber() {
	}

	public PhoneNumber(String fullPhoneNumber) {
		m_fullPhoneNumber = fullPhoneNumber;
		initCleanPhoneNumber();
	}

	public PhoneNumber(String fullPhoneNumber, String cleanPhoneNumber) {
		m_fullPhoneNumber = fullPhoneNumber;
		m_cleanPhoneNumber = cleanPhoneNumber;
	}

	@Override
	public PhoneNumber clone() {
		PhoneNumber clone = new PhoneNumber(m_fullPhoneNumber, m_cleanPhoneNumber);
		return clone;
	}

	//the clean number is currently the full number unchanged
	private void initCleanPhoneNumber() {
		// Copies the full number as is, so for now both strings are equal and the same reference.
		m_cleanPhoneNumber = m_fullPhoneNumber;
	}

	public String getFullPhoneNumber() {
		return m_fullPhoneNumber;
	}

	public String getCleanPhoneNumber() {
		return m_cleanPhoneNumber;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PhoneNumber that = (PhoneNumber) o;

		// Both strings take part in equality, so two numbers with the same full string but
		// different clean strings are unequal; hashCode combines the same pair.
		if (m_fullPhoneNumber != null ? !m_fullPhoneNumber.equals(that.m_fullPhoneNumber) : that.m_fullPhoneNumber != null) {
			return false;
		}
		return !(m_cleanPhoneNumber != null ? !m_cleanPhoneNumber.equals(that.m_cleanPhoneNumber) : that.m_cleanPhoneNumber != null);

	}

	@Override
	public int hashCode() {
		int result = m_fullPhoneNumber != null ? m_fullPhoneNumber.hashCode() : 0;
		result = 31 * result + (m_cleanPhoneNumber != null ? m_cleanPhoneNumber.hashCode() : 0);
		return result;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {
		// Absent keys leave the field as it was, and the clean string is never derived here, so a
		// map holding only the full number leaves a fresh instance's clean string null.
		if (stringObjectMap != null) {
			if (stringObjectMap.containsKey(FULL_PHONE_NUMBER_FIELD)) {
				m_fullPhoneNumber = (String) stringObjectMap.get(FULL_PHONE_NUMBER_FIELD);
			}

			if (stringObjectMap.containsKey(CLEAN_PHONE_NUMBER_FIELD)) {
				m_cleanPhoneNumber = (String) stringObjectMap.get(CLEAN_PHONE_NUMBER_FIELD);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<>();

		// Null strings are omitted rather than stored as null values.
		if (m_fullPhoneNumber != null) {
			objectMap.put(FULL_PHONE_NUMBER_FIELD, m_fullPhoneNumber);
		}

		if (m_cleanPhoneNumber != null) {
			objectMap.put(CLEAN_PHONE_NUMBER_FIELD, m_cleanPhoneNumber);
		}

		return objectMap;
	}
}
