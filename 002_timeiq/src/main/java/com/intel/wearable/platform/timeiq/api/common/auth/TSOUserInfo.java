/*
 * Holds a user's identifier, name and password and converts them to and from a map keyed by field
 * name. The map written by objectToMap carries only the identifier and name, so feeding it back
 * through initObjectFromMap leaves the password null.
 */
package com.intel.wearable.platform.timeiq.api.common.auth;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOUserInfo implements IMappable {
	private String m_identifier;
	private String m_userName;
	private String m_password;
	
	private static String IDENTIFIER_FIELD = "m_identifier";
	private static String USERNAME_FIELD = "m_userName";
	private static String PASSWORD_FIELD = "m_password";

	public TSOUserInfo(String identifier, String userName, String password) {
		m_identifier = identifier;
		m_userName = userName;
		m_password = password;
	}

	public TSOUserInfo(String identifier, String userName) {
		// The two-argument form stores an empty password rather than null.
		this(identifier, userName, "");
	}


	public String getIdentifier() {
		return m_identifier;
	}

	public String getUserName() {
		return m_userName;
	}

	public String getPassword() {
		return m_password;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves every field unchanged; otherwise all three fields are overwritten, so
		// any missing key sets its field to null.
		if (map != null) {
			m_identifier = (String) map.get(IDENTIFIER_FIELD);
			m_userName = (String) map.get(USERNAME_FIELD);
			m_password = (String) map.get(PASSWORD_FIELD);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		// the password is not written to the map
		Map<String, Object> objectMap = new HashMap<>();
		objectMap.put(IDENTIFIER_FIELD, m_identifier);
		objectMap.put(USERNAME_FIELD, m_userName);
		return objectMap;
	}

}
