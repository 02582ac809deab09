/*
 * Holds an error id and message for audit records and maps them under "errorEnum" and
 * "errorMessage". RouteError uses the same keys, so the map of a RouteError can initialise this
 * object directly. Equality and hashing cover both fields and allow either one to be null.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * The audit record's copy of a RouteError.
 */
public class RouteErrorDataObj implements IMappable {
    private static final String ERROR_ENUM_FIELD = "errorEnum";
    private static final String ERROR_MESSAGE_FIELD = "errorMessage";

    private Integer errorEnum;
    private String errorMessage;

    public RouteErrorDataObj() {
    }

    public RouteErrorDataObj(Integer errorEnum, String errorMessage) {
        this.errorEnum = errorEnum;
        this.errorMessage = errorMessage;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Any Number is accepted and narrowed with intValue, so a Long 3 and a Double 3.0 both
            // become the Integer 3; a missing key gives null.
            Number errorEnumNumber = (Number) map.get(ERROR_ENUM_FIELD);
            errorEnum = errorEnumNumber == null ? null : errorEnumNumber.intValue();
            errorMessage = (String) map.get(ERROR_MESSAGE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        // Both keys are written even when their value is null, and reading that null back gives
        // null again.
        map.put(ERROR_ENUM_FIELD, errorEnum);
        map.put(ERROR_MESSAGE_FIELD, errorMessage);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteErrorDataObj that = (RouteErrorDataObj) o;
        return (errorEnum == null ? that.errorEnum == null : errorEnum.equals(that.errorEnum))
                && (errorMessage == null ? that.errorMessage == null : errorMessage.equals(that.errorMessage));
    }

    @Override
    public int hashCode() {
        // For errorEnum 2 and a null message this gives 31 * 2 + 0 = 62.
        return 31 * (errorEnum != null ? errorEnum.hashCode() : 0) + (errorMessage != null ? errorMessage.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RouteErrorDataObj{errorEnum=" + errorEnum + ", errorMessage='" + errorMessage + "'}";
    }
}
