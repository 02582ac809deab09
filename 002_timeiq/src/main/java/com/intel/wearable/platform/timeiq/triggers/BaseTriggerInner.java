/*
 * Holds the shared state of an internal trigger: its user, type, listener, status, tag and
 * timestamps. The setRegistered, setTriggered and setEnded methods move the status forward, and
 * each one stamps the current time from the injected time utility. The state is stored as a
 * string-keyed map: objectToMap writes it and initObjectFromMap reads it back. setBaseData copies
 * the id, tag, outer status and trigger time into an outward BaseTrigger builder for subclasses.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * Internal base
 */
@SuppressWarnings("unchecked")
public abstract class BaseTriggerInner extends ATSOBaseDBObject implements ITriggerInner {

	/**
	 * Source of every timestamp this class records: creation, registration, trigger and end times
	 * all come from its getCurrentTimeMillis.
	 */
	private final ITSOTimeUtil m_tsoTimeUtil;

    /**
     * User Id
     */
	private String m_userId;
    private static final String USER_ID_FIELD = "userId";

    /**
     * Trigger type
     */
    private TriggerType m_type;
    private static final String TYPE_FIELD = "m_type";

    /**
     * Id of the listener (subscription) of the trigger
     */
    private String m_listenerId;
    private static final String LISTENER_ID_FIELD = "m_listenerId";

    /**
     * The status of the trigger, stored in the map as a String
     */
    private TriggerStatusInner m_triggerStatus;
    /**
     * Package-visible so TriggerAudit can overwrite this map entry with its own removed-status
     * string.
     */
    static final String TRIGGER_STATUS_FIELD = "m_triggerStatus";

    /**
     * Time when trigger is created
     */
    private long m_creationTime;
    private static final String CREATION_TIME_FIELD = "m_creationTime";

    /**
     * Time when trigger is registered
     */
    private Long m_registerTime;
    private static final String REGISTER_TIME_FIELD = "m_registerTime";

    /**
     * The time of the trigger, the time will be the time the trigger is triggered , default = null
     */
    private Long m_triggerTime;
    private static final String TRIGGER_TIME_FIELD = "m_triggerTime";

    /**
     * The time of the trigger when ended
     */
    private Long m_endTime;
    private static final String END_TIME_FIELD = "m_endTime";

	/**
	 * Tag for the trigger
	 */
	private String m_tag;
    private static final String TAG_FIELD = "m_tag";

    /**
     * Basic ctor
     */
    protected BaseTriggerInner(){
        // Resolves the time utility through the ClassFactory locator, for objects that are rebuilt
        // from a map rather than from a BaseTrigger.
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

	protected BaseTriggerInner(ITSOTimeUtil tsoTimeUtil){
		m_tsoTimeUtil = tsoTimeUtil;
	}

    /**
     * Basic ctor
     * @param baseTrigger
     */
	protected BaseTriggerInner(BaseTrigger baseTrigger,ITSOTimeUtil tsoTimeUtil){
		// Must run first so m_tsoTimeUtil is set before it is used below to stamp the creation
		// time.
		this(tsoTimeUtil);
        m_type = baseTrigger.getTriggerType();
        setObjectId(baseTrigger.getId());
		m_tag = baseTrigger.getTag();
		// Creation time is fixed once here; the register, trigger and end times stay null until
		// their setters run.
		m_creationTime = m_tsoTimeUtil.getCurrentTimeMillis();
        // A freshly built trigger starts as New, which isActive and getStatusOuter both treat as
        // active.
        m_triggerStatus = TriggerStatusInner.New;
	}

    @Override
    public String getId() {
        return getObjectId();
    }

    @Override
    public TriggerType getType() {
        return m_type;
    }

    void setType(TriggerType type){
        m_type = type;
    }

    public void setListenerId(String listenerId) {
        m_listenerId = listenerId;
    }

    public String getListenerId() {
        return m_listenerId;
    }

    public TriggerStatusInner getStatus() {
        return m_triggerStatus;
    }

    @Override
    public long getCreationTime() {
        return m_creationTime;
    }

    @Override
    public void setRegistered() {
        // Stamps the registration time and moves the status to Registered; the trigger still
        // counts as active afterwards.
        m_registerTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_triggerStatus = TriggerStatusInner.Registered;
    }

    @Override
    public Long getRegisterTime() {
        return m_registerTime;
    }

    @Override
    public void setTriggered() {
        // Once Triggered, isActive returns false and setBaseData reports the real trigger time
        // instead of -1.
        m_triggerStatus = TriggerStatusInner.Triggered;
        m_triggerTime = m_tsoTimeUtil.getCurrentTimeMillis();
    }

    public Long getTriggeredTime() {
        return m_triggerTime;
    }

    @Override
    public void setEnded() {
        m_triggerStatus = TriggerStatusInner.Ended;
        m_endTime = m_tsoTimeUtil.getCurrentTimeMillis();
    }

    @Override
    public Long getEndTime() {
        return m_endTime;
    }

    @Override
    public void setTag(String tag) {
        m_tag = tag;
    }

    public String getTag() {
        return m_tag;
    }


    @Override
    public boolean isActive() {
        // A null status also counts as active, for example on an object built with the no-arg
        // constructor whose map has no status entry.
        return m_triggerStatus == null /*default p.o.v.*/ || m_triggerStatus == TriggerStatusInner.New || m_triggerStatus == TriggerStatusInner.Registered;
    }

    /**
     * This method maps between the internal trigger status to the outer trigger status
     *
     * @return - the outer trigger status
     */
    TriggerStatus getStatusOuter() {

        TriggerStatus result = null;

        // Status must be non-null here, since a switch on a null enum throws NullPointerException.
        // Ended has no case, so an ended trigger maps to null, and New and Registered both
        // collapse to Active.
        switch (m_triggerStatus) {
            case New:
                result = TriggerStatus.Active;
                break;
            case Registered:
                result = TriggerStatus.Active;
                break;
            case Triggered:
                result = TriggerStatus.Triggered;
                break;
        }

        return result;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String userId) {
        m_userId = userId;
    }

    protected void setBaseData(BaseTrigger.BaseTriggerBuilder baseTriggerBuilder){
        baseTriggerBuilder.setId(getId());
        baseTriggerBuilder.tag(getTag());
        // The outer status comes from getStatusOuter, so an Ended trigger passes null to the
        // builder.
        baseTriggerBuilder.setStatus(getStatusOuter());
		Long triggerTime = getTriggeredTime(); //use for indication of time only if triggered - triggeredTime is not null
        // Uses -1 as the "never triggered" value, because the builder takes a primitive time and
        // cannot hold a null Long.
        baseTriggerBuilder.setTriggeredTime(triggerTime == null ? -1 : triggerTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseTriggerInner that = (BaseTriggerInner) o;

        // Compares every state field of this class, but neither the object id from the base class
        // nor the time utility.
        if (m_creationTime != that.m_creationTime) return false;
        if (m_userId != null ? !m_userId.equals(that.m_userId) : that.m_userId != null) return false;
        if (m_type != that.m_type) return false;
        if (m_listenerId != null ? !m_listenerId.equals(that.m_listenerId) : that.m_listenerId != null) return false;
        if (m_triggerStatus != that.m_triggerStatus) return false;
        if (m_registerTime != null ? !m_registerTime.equals(that.m_registerTime) : that.m_registerTime != null)
            return false;
        if (m_triggerTime != null ? !m_triggerTime.equals(that.m_triggerTime) : that.m_triggerTime != null)
            return false;
        if (m_endTime != null ? !m_endTime.equals(that.m_endTime) : that.m_endTime != null) return false;
        return m_tag != null ? m_tag.equals(that.m_tag) : that.m_tag == null;

    }

    @Override
    public int hashCode() {
        int result = m_userId != null ? m_userId.hashCode() : 0;
        result = 31 * result + (m_type != null ? m_type.hashCode() : 0);
        result = 31 * result + (m_listenerId != null ? m_listenerId.hashCode() : 0);
        result = 31 * result + (m_triggerStatus != null ? m_triggerStatus.hashCode() : 0);
        // Folds the 64-bit creation time into an int by XOR-ing its high and low halves. For
        // example, 0x1_00000001 gives 1 ^ 1 = 0.
        result = 31 * result + (int) (m_creationTime ^ (m_creationTime >>> 32));
        result = 31 * result + (m_registerTime != null ? m_registerTime.hashCode() : 0);
        result = 31 * result + (m_triggerTime != null ? m_triggerTime.hashCode() : 0);
        result = 31 * result + (m_endTime != null ? m_endTime.hashCode() : 0);
        result = 31 * result + (m_tag != null ? m_tag.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> stringObjectMap) {
        // A null map is ignored. For each key below, a missing entry leaves that field at its
        // current value rather than clearing it.
        if (stringObjectMap != null) {
            super.initObjectFromMap(stringObjectMap);
            if (stringObjectMap.containsKey(USER_ID_FIELD)){
				m_userId = (String) stringObjectMap.get(USER_ID_FIELD);
			}
            if (stringObjectMap.containsKey(TYPE_FIELD)){
				// Type and status are read with valueOf, so the stored strings must be exact enum
				// constant names, or valueOf throws IllegalArgumentException.
				m_type = TriggerType.valueOf((String) stringObjectMap.get(TYPE_FIELD));
			}
            if (stringObjectMap.containsKey(LISTENER_ID_FIELD)){
				m_listenerId = (String) stringObjectMap.get(LISTENER_ID_FIELD);
			}
            if (stringObjectMap.containsKey(TRIGGER_STATUS_FIELD)){
				m_triggerStatus = TriggerStatusInner.valueOf((String) stringObjectMap.get(TRIGGER_STATUS_FIELD));
			}
            if (stringObjectMap.containsKey(CREATION_TIME_FIELD)){
				// Time entries are expected to arrive as Double and are truncated with longValue.
				// A value of any other type fails the cast.
				m_creationTime = ((Double) stringObjectMap.get(CREATION_TIME_FIELD)).longValue();
			}
            if (stringObjectMap.containsKey(REGISTER_TIME_FIELD)){
				m_registerTime = ((Double) stringObjectMap.get(REGISTER_TIME_FIELD)).longValue();
			}
            if (stringObjectMap.containsKey(TRIGGER_TIME_FIELD)){
				m_triggerTime = ((Double) stringObjectMap.get(TRIGGER_TIME_FIELD)).longValue();
			}
            if (stringObjectMap.containsKey(END_TIME_FIELD)){
				m_endTime = ((Double) stringObjectMap.get(END_TIME_FIELD)).longValue();
			}
            if (stringObjectMap.containsKey(TAG_FIELD)){
				m_tag = (String) stringObjectMap.get(TAG_FIELD);
			}
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the superclass map so the base object's own fields travel with the trigger
        // fields.
        Map<String,Object> objectMap = super.objectToMap();
        // Null fields are left out of the map, which lets initObjectFromMap keep its defaults for
        // them when reading it back.
        if (m_userId != null){
			objectMap.put(USER_ID_FIELD, m_userId);
		}
		if (m_type != null){
			objectMap.put(TYPE_FIELD, m_type.toString());
		}
		if (m_listenerId != null){
			objectMap.put(LISTENER_ID_FIELD, m_listenerId);
		}
		if (m_triggerStatus != null){
			objectMap.put(TRIGGER_STATUS_FIELD, m_triggerStatus.toString());
		}
        // Always written, because the creation time is a primitive and has no null state.
        objectMap.put(CREATION_TIME_FIELD, m_creationTime);
		if (m_registerTime != null){
			objectMap.put(REGISTER_TIME_FIELD, m_registerTime);
		}
		if (m_triggerTime != null){
			objectMap.put(TRIGGER_TIME_FIELD,m_triggerTime);
		}
		if (m_endTime != null){
			objectMap.put(END_TIME_FIELD,m_endTime);
		}
		if (m_tag != null){
			objectMap.put(TAG_FIELD,m_tag);
		}
        return objectMap;
    }
}
