/*
 * Describes one user input by its type and a confirmation flag. In map form the flag is a Boolean
 * and the type is its enum name. The one-argument constructor marks the input confirmed. The
 * no-arg constructor leaves a null type and false until initObjectFromMap runs. Equality and
 * hashing use both fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class UserInputData implements IMappable {
    public static final String USER_INPUT_TYPE_FIELD = "m_userInputType";
    public static final String IS_CONFIRMED_FIELD =  "m_isConfirmed";

    private UserInputType m_userInputType;
    private boolean m_isConfirmed;

    public UserInputData() {
        super();
    }

    public UserInputData(UserInputType userInputType) {
        m_userInputType = userInputType;
        m_isConfirmed = true;
    }

    public UserInputData(UserInputType userInputType, boolean isConfirmed) {
        m_userInputType = userInputType;
        m_isConfirmed = isConfirmed;
    }

    public UserInputType getUserInputType() {
        return m_userInputType;
    }

    public boolean isConfirmed() {
        return m_isConfirmed;
    }

    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // The confirmation key is required; a missing type key leaves the type null. A missing confirmation unboxes null and throws
        // NullPointerException. A type name that matches no constant makes valueOf throw.
        m_isConfirmed = (Boolean) stringObjectMap.get(IS_CONFIRMED_FIELD);
        String typeName = (String) stringObjectMap.get(USER_INPUT_TYPE_FIELD);
        m_userInputType = typeName != null ? UserInputType.valueOf(typeName) : null;
    }

    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = new HashMap<>();

        // The type is written with toString and read back with valueOf. The two agree only while
        // toString returns the constant's name. A null type is simply omitted, so it reads back as
        // null.
        objectMap.put(IS_CONFIRMED_FIELD, m_isConfirmed);
        if (m_userInputType != null)
            objectMap.put(USER_INPUT_TYPE_FIELD, m_userInputType.toString());
        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality requires the exact same class, so a subclass instance never equals a plain
        // UserInputData.
        if (o == null || getClass() != o.getClass()) return false;

        if (!(o instanceof UserInputData)) return false;

        UserInputData that = (UserInputData) o;

        if (m_isConfirmed != that.m_isConfirmed) return false;
        // Enum constants are singletons, so comparing them by identity is enough.
        return m_userInputType == that.m_userInputType;

    }

    @Override
    public int hashCode() {
        int result = m_userInputType != null ? m_userInputType.hashCode() : 0;
        result = 31 * result + (m_isConfirmed ? 1 : 0);
        return result;
    }
}
