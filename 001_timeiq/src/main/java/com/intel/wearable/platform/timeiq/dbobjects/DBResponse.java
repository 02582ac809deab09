/*
 * Carries the outcome of a database request as a RetCode plus a readable message, and converts to
 * and from a string-keyed map. Constructors pick a canned message for the code through
 * getMessageByRetCode and, when an object id is given, put it in place of the "<object_id>"
 * placeholder. initObjectFromMap and objectToMap use the same two keys, so a map written by one
 * reads back into an equal object.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.HashMap;
import java.util.Map;

public class DBResponse implements IMappable {
    public static final String RET_CODE_FIELD = "retCode";
    public static final String MESSAGE_FIELD = "message";

    /**
     * Canned messages returned by getMessageByRetCode; three of them hold the "<object_id>"
     * placeholder that the two-argument constructor fills in.
     */
    public static final String RET_SUCCESS = "request to DB was handled successfully";
    public static final String RET_FAILED = "request to DB has failed from unknown reason";
    public static final String RET_ALREADY_EXISTS = "request to DB has failed, object=<object_id> already exist in DB";
    public static final String RET_NO_SUCH_ELEMENT = "request to DB has failed, object=<object_id> does not exist in DB";
    public static final String RET_MALFORMED_JSON = "request to DB has failed, json format of object=<object_id> is malformed";

    private RetCode retCode;
    private String message;

    public void setRetCode(RetCode retCode) {
        this.retCode = retCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DBResponse() {
    }

    public DBResponse(RetCode retCode) {
        this.retCode = retCode;
        message = getMessageByRetCode(retCode);
    }

    public DBResponse(RetCode retCode, String objectId) {
        this.retCode = retCode;
        String tmpMessage = getMessageByRetCode(retCode);
        // Without an id the placeholder stays in the text, so new DBResponse(NO_SUCH_ELEMENT,
        // null) keeps "object=<object_id>" in its message.
        if(objectId != null){
            tmpMessage = tmpMessage.replace("<object_id>", objectId);
        }
        message = tmpMessage;
    }

    public DBResponse(RetCode retCode, String objectId, String errorMessage) {
        // The placeholder logic runs first and its message is then thrown away, so the result is
        // retCode plus errorMessage exactly as given, which may be null.
        this(retCode,objectId);
        message = errorMessage;
    }

    public RetCode getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any RetCode without a case yields an empty message, and a null retCode makes the switch
     * throw NullPointerException, so the one- and two-argument constructors need a non-null code.
     */
    protected String getMessageByRetCode(RetCode retCode) {
        switch (retCode) {

            case ALREADY_EXISTS:
                return RET_ALREADY_EXISTS;
            case SUCCESS:
                return RET_SUCCESS;
            case FAILED:
                return RET_FAILED;
            case MALFORMED_JSON:
                return RET_MALFORMED_JSON;
            case NO_SUCH_ELEMENT:
                return RET_NO_SUCH_ELEMENT;

            default:
                return "";
        }
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String retCodeStr = (String) map.get(RET_CODE_FIELD);
            if (retCodeStr != null) {
                // valueOf throws IllegalArgumentException if the stored name is not a RetCode
                // constant, and a value that is not a String fails the cast with
                // ClassCastException.
                retCode = RetCode.valueOf(retCodeStr);
            }
            // Absent keys leave the current fields as they are rather than clearing them.
            String messageStr = (String) map.get(MESSAGE_FIELD);
            if (messageStr != null) {
                message = messageStr;
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> retMap = new HashMap<>();
        if (retCode != null) {
            // Stored by name so that initObjectFromMap can restore it with valueOf.
            retMap.put(RET_CODE_FIELD, retCode.name());
        }
        if (message != null) {
            retMap.put(MESSAGE_FIELD, message);
        }
        return retMap;
    }

    @Override
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        // Folds the same two fields that equals compares, using 31; with both fields null, 31 * 1
        // + 0 = 31, then 31 * 31 + 0 = 961.
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        result = prime * result + ((retCode == null) ? 0 : retCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class, so an instance of a subclass never equals a plain DBResponse.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DBResponse other = (DBResponse) obj;
        if (message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!message.equals(other.message)) {
            return false;
        }
        if (retCode != other.retCode) {
            return false;
        }
        return true;
    }
}
