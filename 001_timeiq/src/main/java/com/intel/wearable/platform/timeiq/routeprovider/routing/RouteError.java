/*
 * Holds an error id and message reported by the cloud for a route and maps them under "errorEnum"
 * and "errorMessage", the keys RouteErrorDataObj also uses. getErrorEnum and getError return the
 * same field, so either name can be used. Equality and hashing both cover the two fields and treat
 * null as a value.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * A route error from the cloud: the id of a RouteErrorType and a message.
 */
public class RouteError implements IMappable {
    private static final String ERROR_ENUM_FIELD = "errorEnum";
    private static final String ERROR_MESSAGE_FIELD = "errorMessage";

    private Integer errorEnum;
    private String errorMessage;

    public RouteError() {
    }

    public RouteError(Integer errorEnum, String errorMessage) {
        this.errorEnum = errorEnum;
        this.errorMessage = errorMessage;
    }

    /**
     * The RouteErrorType id.
     */
    public Integer getErrorEnum() {
        return errorEnum;
    }

    /**
     * The same RouteErrorType id as getErrorEnum, under the name the audit reads.
     */
    public Integer getError() {
        return errorEnum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Read as any Number and narrowed with intValue, so a map whose id arrived as a Long
            // or a Double still yields an Integer; a missing key leaves the id null.
            Number errorEnumNumber = (Number) map.get(ERROR_ENUM_FIELD);
            errorEnum = errorEnumNumber == null ? null : errorEnumNumber.intValue();
            errorMessage = (String) map.get(ERROR_MESSAGE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Null fields are still written as keys with null values, so the map always has both keys.
        map.put(ERROR_ENUM_FIELD, errorEnum);
        map.put(ERROR_MESSAGE_FIELD, errorMessage);
        return map;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting from 1, errorEnum 2 with a null message gives 31 * (31 * 1 + 2) + 0 = 1023.
        result = prime * result + ((errorEnum == null) ? 0 : errorEnum.hashCode());
        result = prime * result + ((errorMessage == null) ? 0 : errorMessage.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        RouteError other = (RouteError) obj;
        if (errorEnum == null ? other.errorEnum != null : !errorEnum.equals(other.errorEnum))
            return false;
        return errorMessage == null ? other.errorMessage == null : errorMessage.equals(other.errorMessage);
    }

    @Override
    public String toString() {
        return "RouteError{errorEnum=" + errorEnum + ", errorMessage='" + errorMessage + "'}";
    }
}
