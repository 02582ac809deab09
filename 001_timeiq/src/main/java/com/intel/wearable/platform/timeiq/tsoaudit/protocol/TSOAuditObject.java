/*
 * Holds one audit record (version, label, payload, time, timezone and user id) and converts it to
 * and from a string-keyed map through IMappable. objectToMap writes the label as its enum name and
 * turns an IMappable payload into its own nested map. initObjectFromMap reads the label back by
 * name but keeps the payload exactly as stored, so a payload sent out as IMappable comes back as a
 * plain map.
 */
package com.intel.wearable.platform.timeiq.tsoaudit.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOAuditObject implements IMappable {

    private String auditVersion;
    private eAuditLabels collectionAlias;
    private Object data;
    private long currentTime;
    private String timezone;
	private String userId;

    public TSOAuditObject()
    {

    }

    /**
     * The copy shares the same data object with the source rather than copying it.
     */
    public TSOAuditObject(TSOAuditObject event) {
        auditVersion = event.getAuditVersion();
        collectionAlias = event.getCollectionAlias();
        data = event.getData();
        currentTime = event.getCurrentTime();
        timezone = event.getTimezone();
		userId = event.userId;
    }

    public Object getData() {
        return data;
    }

    public void setData(IMappable data) {
        this.data = data;
    }

    public String getAuditVersion() {
        return auditVersion;
    }

    public void setAuditVersion(String auditVersion) {
        this.auditVersion = auditVersion;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public eAuditLabels getCollectionAlias() {
        return collectionAlias;
    }

    public void setCollectionAlias(eAuditLabels collectionAlias) {
        this.collectionAlias = collectionAlias;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        this.auditVersion = (String) map.get("auditVersion");
        // currentTime must arrive as a Number; a missing key throws, and any fraction is dropped,
        // e.g. 12.9 becomes 12.
        this.currentTime = ((Number)map.get("currentTime")).longValue();
        this.timezone = (String) map.get("timezone");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the key is missing.
        this.collectionAlias = eAuditLabels.valueOf((String) map.get("collectionAlias"));
        // Stored as read; a nested map is not rebuilt into an IMappable.
        this.data = map.get("data");
		this.userId = (String)map.get("userId");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("auditVersion", this.auditVersion);
        // Boxed as Long, which initObjectFromMap reads back through Number.
        map.put("currentTime", this.currentTime);
        map.put("timezone", this.timezone);
        // collectionAlias must be set before this call, since a null label throws
        // NullPointerException here.
        map.put("collectionAlias", this.collectionAlias.toString());
        if(this.data instanceof IMappable)
        {
            map.put("data", ((IMappable) this.data).objectToMap());
        }
        else
        {
            map.put("data", this.data);
        }
		map.put("userId", this.userId);
		
        return map;
    }

}
