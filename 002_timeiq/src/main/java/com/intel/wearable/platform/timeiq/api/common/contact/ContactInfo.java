/*
 * Models a contact with an id, name, birthday and a list of PhoneNumber values, one of which may
 * be marked preferred, and converts it to and from a string-keyed map. The string constructors go
 * through init, which wraps each number and turns an empty result into a null list.
 * setPreferredPhoneNumber keeps the preferred number inside that list. clone, equals and hashCode
 * cover all five fields.
 */
package com.intel.wearable.platform.timeiq.api.common.contact;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactInfo implements IMappable {
	private String m_id;
	public static final String ID_FIELD = "m_id";
	private String m_name;
	public static final String NAME_FIELD = "m_name";
	private Date m_birthday;
	public static final String BIRTHDAY_FIELD = "m_birthday";
	//all phone numbers, including the preferred one
	private ArrayList<PhoneNumber> m_phoneNumbers;
	public static final String PHONE_NUMBERS_FIELD = "m_phoneNumbers";
	private PhoneNumber m_preferredPhoneNumber;
	public static final String PREFERRED_PHONE_NUMBER_FIELD = "m_preferredPhoneNumber";

	public ContactInfo() {
	}

	/**
	 * A null phoneNumber is still added here, then dropped by init, leaving the list null.
	 */
	public ContactInfo(String id, String name, Date birthday, String phoneNumber) {
		ArrayList<String> phoneNumbers = new ArrayList<>();
		phoneNumbers.add(phoneNumber);

		init(id, name, birthday, phoneNumbers);
	}

	public ContactInfo(String id, String name, Date birthday, Collection<String> phoneNumbers) {
		init(id, name, birthday, phoneNumbers);
	}

	/**
	 * Null strings are skipped and each remaining one becomes a PhoneNumber whose clean form
	 * equals its full form; for example ["555", null] yields one entry, while [null] or an empty
	 * collection yields a null list rather than an empty one, which getPhoneNumbers passes on.
	 */
	private void init(String id, String name, Date birthday, Collection<String> phoneNumbers) {
		m_id = id;
		m_name = name;
		m_birthday = birthday;

		if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
			m_phoneNumbers = new ArrayList<>(phoneNumbers.size());
			for (String phoneNumber : phoneNumbers) {
				if (phoneNumber != null) {
					PhoneNumber curPhoneNumber = new PhoneNumber(phoneNumber);
					m_phoneNumbers.add(curPhoneNumber);
				}
			}

			if (m_phoneNumbers.isEmpty()) {
				m_phoneNumbers = null;
			}

		}
		else {
			m_phoneNumbers = null;
		}

	}

	/**
	 * Adopts the given list as is, without copying or wrapping; clone uses it after building its
	 * own copies, and the preferred number stays null until set.
	 */
	private ContactInfo(String id, String name, Date birthday, ArrayList<PhoneNumber> phoneNumbers) {
		m_id = id;
		m_name = name;
		m_birthday = birthday;
		m_phoneNumbers = phoneNumbers;
	}

	@Override
	public ContactInfo clone() {
		// Each phone number is cloned into a new list so the copy does not share entries with this
		// contact, while the birthday Date reference is shared by both.
		ArrayList<PhoneNumber> phoneNumbers = null;
		if (m_phoneNumbers != null) {
			phoneNumbers = new ArrayList<>();
			for (PhoneNumber phoneIter : m_phoneNumbers) {
				phoneNumbers.add(phoneIter.clone());
			}
		}

		ContactInfo clone = new ContactInfo(m_id, m_name, m_birthday, phoneNumbers);
		// The preferred number is cloned separately, so in the copy it is a distinct object from
		// any equal entry in the list.
		clone.m_preferredPhoneNumber = m_preferredPhoneNumber != null ? m_preferredPhoneNumber.clone() : null;

		return clone;
	}

	/**
	 * set the preferred phone number
	 * NOTE: the specific number is also in the phoneNumbers list, getPreferredPhoneNumber is simply a convenience method to get it.
	 *
	 * @param preferredPhoneNumber
	 */
	public void setPreferredPhoneNumber(String preferredPhoneNumber) {
		// A null string clears only the preferred number and leaves the list untouched.
		if (preferredPhoneNumber != null) {
			setPreferredPhoneNumber(new PhoneNumber(preferredPhoneNumber));
		}
		else {
			m_preferredPhoneNumber = null;
		}
	}

	/**
	 * set the preferred phone number
	 * NOTE: the specific number is also in the phoneNumbers list, getPreferredPhoneNumber is simply a convenience method to get it.
	 *
	 * @param preferredPhoneNumber
	 */
	public void setPreferredPhoneNumber(PhoneNumber preferredPhoneNumber) {
		m_preferredPhoneNumber = preferredPhoneNumber;
		//all preferred phone numbers are automatically part of our phone number lists.
		if (preferredPhoneNumber != null) {
			if (m_phoneNumbers != null) {
				// contains relies on PhoneNumber.equals, which compares both full and clean
				// numbers, so an equal number is not added twice.
				if (!m_phoneNumbers.contains(m_preferredPhoneNumber)) {
					m_phoneNumbers.add(m_preferredPhoneNumber);
				}
			}
			else {
				//lets lazy init if there is a preferred number.
				m_phoneNumbers = new ArrayList<PhoneNumber>() {
					{
						add(m_preferredPhoneNumber);
					}
				};
			}
		}


	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public Date getBirthday() {
		return m_birthday;
	}

	/**
	 * return all known phone numbers, including the preferred one
	 *
	 * @return null if none exist, or a list otherwise
	 */
	public Collection<PhoneNumber> getPhoneNumbers() {
		return m_phoneNumbers;
	}

	public PhoneNumber getPreferredPhoneNumber() {
		return m_preferredPhoneNumber;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ContactInfo that = (ContactInfo) o;

		// Two contacts are equal only when all five fields match, and the phone lists must hold
		// equal numbers in the same order.
		if (m_id != null ? !m_id.equals(that.m_id) : that.m_id != null) {
			return false;
		}
		if (m_name != null ? !m_name.equals(that.m_name) : that.m_name != null) {
			return false;
		}
		if (m_birthday != null ? !m_birthday.equals(that.m_birthday) : that.m_birthday != null) {
			return false;
		}
		if (m_phoneNumbers != null ? !m_phoneNumbers.equals(that.m_phoneNumbers) : that.m_phoneNumbers != null) {
			return false;
		}
		return !(m_preferredPhoneNumber != null ? !m_preferredPhoneNumber.equals(that.m_preferredPhoneNumber) : that.m_preferredPhoneNumber != null);

	}

	@Override
	public int hashCode() {
		int result = m_id != null ? m_id.hashCode() : 0;
		result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
		result = 31 * result + (m_birthday != null ? m_birthday.hashCode() : 0);
		result = 31 * result + (m_phoneNumbers != null ? m_phoneNumbers.hashCode() : 0);
		result = 31 * result + (m_preferredPhoneNumber != null ? m_preferredPhoneNumber.hashCode() : 0);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> stringObjectMap) {
		// Only keys present in the map overwrite fields; absent keys keep the current values, and
		// a null map changes nothing.
		if (stringObjectMap != null) {
			if (stringObjectMap.containsKey(ID_FIELD)) {
				m_id = (String) stringObjectMap.get(ID_FIELD);
			}

			if (stringObjectMap.containsKey(NAME_FIELD)) {
				m_name = (String) stringObjectMap.get(NAME_FIELD);
			}

			if (stringObjectMap.containsKey(BIRTHDAY_FIELD)) {
				// The birthday is read as a Double of milliseconds and truncated to a long for the
				// Date.
				m_birthday = new Date(((Double) stringObjectMap.get(BIRTHDAY_FIELD)).longValue());
			}

			if (stringObjectMap.containsKey(PHONE_NUMBERS_FIELD)) {
				// A present key always replaces the list, so a null value leaves an empty list
				// rather than null; each element is a map passed to a fresh PhoneNumber.
				m_phoneNumbers = new ArrayList<>();
				//each entry is a map of phone number fields
				ArrayList phoneNumbers = (ArrayList) stringObjectMap.get(PHONE_NUMBERS_FIELD);
				if (phoneNumbers != null) {
					for (int i = 0; i < phoneNumbers.size(); i++) {
						PhoneNumber phoneNumber = new PhoneNumber();
						phoneNumber.initObjectFromMap((Map<String, Object>) phoneNumbers.get(i));
						m_phoneNumbers.add(phoneNumber);
					}
				}
			}

			if (stringObjectMap.containsKey(PREFERRED_PHONE_NUMBER_FIELD)) {
				// Only the full string is stored for the preferred number, so it is rebuilt
				// through the one-argument constructor with its clean form equal to the full one.
				m_preferredPhoneNumber = new PhoneNumber((String) stringObjectMap.get(PREFERRED_PHONE_NUMBER_FIELD));
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> objectMap = new HashMap<>();

		// Null fields are left out of the map entirely rather than written as null values.
		if (m_id != null) {
			objectMap.put(ID_FIELD, m_id);
		}

		if (m_name != null) {
			objectMap.put(NAME_FIELD, m_name);
		}

		if (m_birthday != null) {
			objectMap.put(BIRTHDAY_FIELD, m_birthday.getTime());
		}

		// An empty list is omitted like a null one; the array is sized to the list, so a null
		// entry leaves a null slot at its index.
		if (m_phoneNumbers != null && !m_phoneNumbers.isEmpty()) {
			//phone numbers are stored as an array of maps
			@SuppressWarnings("unchecked") Map<String, Object>[] phoneNumbers = new Map[m_phoneNumbers.size()];
			for (int i = 0; i < m_phoneNumbers.size(); i++) {
				PhoneNumber phoneNumber = m_phoneNumbers.get(i);
				if (phoneNumber != null) {
					phoneNumbers[i] = phoneNumber.objectToMap();
				}
			}

			objectMap.put(PHONE_NUMBERS_FIELD, phoneNumbers);
		}

		if (m_preferredPhoneNumber != null) {
			objectMap.put(PREFERRED_PHONE_NUMBER_FIELD, m_preferredPhoneNumber.getFullPhoneNumber());
		}


		return objectMap;
	}
}
