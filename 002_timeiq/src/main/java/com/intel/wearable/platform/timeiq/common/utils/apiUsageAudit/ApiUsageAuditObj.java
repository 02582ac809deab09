/*
 * Holds one record of a public API call: when it happened, as epoch milliseconds and as formatted
 * text, the method name, and the result code and message. objectToMap and initObjectFromMap
 * convert it to and from a string-keyed map, with the result code carried as its enum name. equals
 * and hashCode compare all five fields, so equal records hash alike.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class ApiUsageAuditObj implements IMappable {

    /**
     * Epoch milliseconds; timeStampStr holds the same instant as display text, set by the caller
     * and not checked against this value.
     */
    private long timeStamp;
    private String timeStampStr;
    private String apiFunctionName;
    private ResultCode resultCode;
    private String resultMessage;

    public ApiUsageAuditObj() {
    }

    public ApiUsageAuditObj(long timeStampLong, String timeStampStr, String apiFunctionName, ResultCode resultCode, String resultMessage) {
        this.timeStamp = timeStampLong;
        this.timeStampStr = timeStampStr;
        this.apiFunctionName = apiFunctionName;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }


    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStampStr() {
        return timeStampStr;
    }

    public void setTimeStampStr(String timeStampStr) {
        this.timeStampStr = timeStampStr;
    }

    public String getApiFunctionName() {
        return apiFunctionName;
    }

    public void setApiFunctionName(String apiFunctionName) {
        this.apiFunctionName = apiFunctionName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiUsageAuditObj)) return false;

        ApiUsageAuditObj that = (ApiUsageAuditObj) o;

        if (timeStamp != that.timeStamp) return false;
        if (timeStampStr != null ? !timeStampStr.equals(that.timeStampStr) : that.timeStampStr != null) return false;
        if (apiFunctionName != null ? !apiFunctionName.equals(that.apiFunctionName) : that.apiFunctionName != null)
            return false;
        // Result codes are enum constants, so identity comparison is enough and also treats two
        // nulls as equal.
        if (resultCode != that.resultCode) return false;
        return resultMessage != null ? resultMessage.equals(that.resultMessage) : that.resultMessage == null;

    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the long into the lower ones so both halves affect the hash,
        // then mixes in each remaining field with the multiplier 31; null fields contribute 0.
        int result = (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (timeStampStr != null ? timeStampStr.hashCode() : 0);
        result = 31 * result + (apiFunctionName != null ? apiFunctionName.hashCode() : 0);
        result = 31 * result + (resultCode != null ? resultCode.hashCode() : 0);
        result = 31 * result + (resultMessage != null ? resultMessage.hashCode() : 0);
        return result;
    }

    /**
     * A missing timeStamp or resultCode leaves the current value, but the three string fields
     * become null when their key is absent. A value of the wrong type throws ClassCastException,
     * and a result code name not in the enum throws IllegalArgumentException from valueOf.
     */
    public void initObjectFromMap(Map<String, Object> input){
        if (input != null) {
            this.timeStampStr = (String) input.get("timeStampStr");
            this.apiFunctionName = (String) input.get("apiFunctionName");
            this.resultMessage = (String) input.get("resultMessage");
            // Read as Number rather than Long so that an Integer or Double from a deserializer
            // still converts; for example, 1500.0 becomes 1500.
            Number timeStampNumber = (Number) input.get("timeStamp");
            if(timeStampNumber != null) {
                this.timeStamp = timeStampNumber.longValue();
            }
            String resultCodeStr = (String) input.get("resultCode");
            if(resultCodeStr != null) {
                this.resultCode = ResultCode.valueOf(resultCodeStr);
            }
        }
    }

    /**
     * Null strings and a null result code are left out of the map rather than stored as null,
     * while timeStamp is always written, as 0 if it was never set.
     */
    public Map<String, Object> objectToMap(){
        Map<String, Object> map = new HashMap<>();
        if(this.timeStampStr != null)
            map.put("timeStampStr", this.timeStampStr);
        if(this.apiFunctionName != null)
            map.put("apiFunctionName", this.apiFunctionName);
        if(this.resultMessage != null)
            map.put("resultMessage", this.resultMessage);
        map.put("timeStamp", this.timeStamp);
        if(this.resultCode != null)
            map.put("resultCode", this.resultCode.name());
        return map;
    }
}
