/*
 * Keeps a three-way mapping between event ids and the client and meeting ids attached to them,
 * held in three concurrent maps and mirrored to storage through EventsPersistenceUtil. The
 * constructor reloads the stored EventIdInfo records and rebuilds both reverse indexes from them.
 * The add, update and delete methods are synchronized with one another: each changes the reverse
 * maps and the shared EventIdInfo record, then writes that record back. New records go through
 * addToPersistence; changed ones go through updatePersistence, which deletes the stored record
 * instead once it holds no ids. Lookups are not synchronized and read the maps directly.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Responsible for managing all TIQ Event ids.
 * There are three Id types:
 * 1. Client id
 * 2. Meeting id
 * 3. Event id, to which the client and meeting ids are mapped
 */
public class EventIdManager {
    private final ITSOLogger logger;
    /**
     * Tag passed with every log entry; printStackTrace prefixes it so its entries can be told
     * apart from normal ones.
     */
    private static final String TAG = "EVENTS_EventIdManager";

    private final EventsPersistenceUtil eventsPersistence;

    //eventId -> EventIdInfo(corresponding client + meeting id's)
    protected ConcurrentMap<String, EventIdInfo> eventIdToInfo;

    //clientId -> eventId
    protected ConcurrentMap<String, String> clientToEventId;

    //meetingId -> eventId
    protected ConcurrentMap<String, String> meetingToEventId;


    /**
     * Takes the logger and persistence helper from the shared class pools; the second constructor
     * lets callers supply their own.
     */
    public EventIdManager() {
        this(CommonClassPool.getTSOLogger(), EventsClassPool.getEventsPersistenceUtil());
    }

    public EventIdManager(ITSOLogger logger, EventsPersistenceUtil eventsPersistence) {
        this.logger = logger;
        this.eventsPersistence = eventsPersistence;
        eventIdToInfo = new ConcurrentHashMap<>();
        clientToEventId = new ConcurrentHashMap<>();
        meetingToEventId = new ConcurrentHashMap<>();
        // Must run after the three maps are created, because it fills them from stored records.
        readFromPersistence();
    }


    /**
     * The null check matters because ConcurrentHashMap throws NullPointerException on a null key;
     * unknown or null ids give null.
     */
    public EventIdInfo getEventIdInfo(String eventId) {
        if (eventId != null && eventIdToInfo.containsKey(eventId)) {
            return eventIdToInfo.get(eventId);
        }
        return null;
    }


    /**
     * Chooses between delete and update by the record's emptiness. A record left with neither a
     * client nor a meeting id is removed from storage rather than saved empty.
     */
    protected void updatePersistence(EventIdInfo eventIdInfo) {
        if (eventIdInfo.isEmpty()) {
            deleteFromPersistence(eventIdInfo);
        } else {
            printStackTrace();
            logger.addToLog(false, TAG, "updating eventIdInfo. " + eventIdInfo);
            eventsPersistence.updatePersistence(eventIdInfo);
        }
    }

    protected void deleteFromPersistence(EventIdInfo eventIdInfo) {
        printStackTrace();
        logger.addToLog(false, TAG, "eventIdInfo is empty, removing");
        eventsPersistence.removeFromPersistence(eventIdInfo);
    }

    /**
     * Used only for records created in memory just before; existing records go through
     * updatePersistence.
     */
    private void addPersistence(EventIdInfo eventIdInfo) {
        printStackTrace();
        eventsPersistence.addToPersistence(eventIdInfo);
    }

    /**
     * Rebuilds all three maps from storage. Records without an event id are logged and skipped. A
     * null client or meeting id is simply not indexed. When two records share an id, the later one
     * in the list wins, since put overwrites. A null list leaves the maps empty.
     */
    private void readFromPersistence() {

        List<EventIdInfo> persistData = eventsPersistence.getFromPersistence(EventIdInfo.class);
        if (persistData != null) {
            String clientId;
            String meetingId;
            String eventId;

            for (EventIdInfo eventIdInfo : persistData) {
                eventId = eventIdInfo.getEventId();
                clientId = eventIdInfo.getClientId();
                meetingId = eventIdInfo.getMeetingId();
                if (eventId != null) {
                    eventIdToInfo.put(eventId, eventIdInfo);
                    if (clientId != null) {
                        clientToEventId.put(clientId, eventId);
                    }

                    if (meetingId != null) {
                        meetingToEventId.put(meetingId, eventId);
                    }
                } else {
                    logger.addToLog(true, TAG, "bad record in eventIdManager persistent data clientId : " + clientId + " meetingId " + meetingId);
                }
            }
        } else {
            logger.addToLog(true,TAG,"couldn't read from persistent data");
        }
    }

    /**
     * Two-step lookup: client id to event id, then event id to record. Returns null for a null or
     * unknown client id.
     */
    public EventIdInfo getEventIdInfoByClientId(String clientId) {
        if (clientId != null && clientToEventId.containsKey(clientId)) {
            String eventId = clientToEventId.get(clientId);
            return eventIdToInfo.get(eventId);
        }
        return null;
    }

    public EventIdInfo getEventIdInfoByMeetingId(String meetingId) {
        if (meetingId != null && meetingToEventId.containsKey(meetingId)) {
            String eventId = meetingToEventId.get(meetingId);
            return eventIdToInfo.get(eventId);
        }
        return null;
    }


    /**
     * Guards null for the same reason as getEventIdInfo, since ConcurrentHashMap.get rejects null
     * keys.
     */
    public String getEventIdByClientId(String clientId) {
        return clientId != null ? clientToEventId.get(clientId) : null;
    }

    public String getEventIdByMeeting(String meetingId) {
        return meetingId != null ? meetingToEventId.get(meetingId) : null;
    }

    /**
     * Removes the reverse entry and clears the id on the record. If the record is then empty, it
     * is dropped from eventIdToInfo, and updatePersistence deletes it from storage as well.
     * Returns false, changing nothing, when the client id is null or unknown.
     */
    public synchronized boolean deleteClientId(String clientId) {

        EventIdInfo eventIdInfo = getEventIdInfoByClientId(clientId);
        if (eventIdInfo != null) {
            clientToEventId.remove(clientId);
            eventIdInfo.deleteClientId();
            removeIfEmpty(eventIdInfo);

            updatePersistence(eventIdInfo);
        } else {
            logger.addToLog(false, TAG, "Failed to delete CLIENT ID");
            return false;
        }
        return true;
    }


    /**
     * Mirror of deleteClientId for meeting ids, with the same steps and return values.
     */
    public synchronized boolean deleteMeetingId(String meetingId) {

        EventIdInfo eventIdInfo = getEventIdInfoByMeetingId(meetingId);
        if (eventIdInfo != null) {
            meetingToEventId.remove(meetingId);
            eventIdInfo.deleteMeetingId();
            removeIfEmpty(eventIdInfo);
            updatePersistence(eventIdInfo);
        } else {
            logger.addToLog(false, TAG, "Failed to delete MEETING");
            return false;
        }
        return true;
    }


    /**
     * Succeeds only when both ids resolve to the same record. For example, client c1→e1 with
     * meeting m1→e2 returns false and leaves everything unchanged. On success, both reverse
     * entries and both ids on the record are cleared, which normally empties it, so it is removed
     * from memory and storage.
     */
    public synchronized boolean deleteClientAndMeetingId(String clientId, String meetingId) {

        EventIdInfo eventIdInfoMeeting = getEventIdInfoByMeetingId(meetingId);
        EventIdInfo eventIdInfoClient = getEventIdInfoByClientId(clientId);
        if (eventIdInfoMeeting != null && eventIdInfoMeeting.equals(eventIdInfoClient)) {
            meetingToEventId.remove(meetingId);
            clientToEventId.remove(clientId);
            eventIdInfoMeeting.deleteMeetingId();
            eventIdInfoMeeting.deleteClientId();
            removeIfEmpty(eventIdInfoMeeting);
            updatePersistence(eventIdInfoMeeting);
        }
        else {
            logger.addToLog(true, TAG, "trying to delete client and meeting if from different event id infos: clientId: " + clientId
                    + " meetingId: " + meetingId + " eventIdInfo for client id: " + eventIdInfoClient + " eventIdInfo for meeting id: "
                    + eventIdInfoMeeting);
            return false;
        }
        return true;
    }

    /**
     * Fails when any argument is null or the client id is already mapped. The meeting id is not
     * checked, so put replaces any existing mapping for it. Creates a record when the event id is
     * new; otherwise overwrites both ids on the existing record.
     */
    public synchronized boolean addClientAndMeetingId(String eventId, String clientId, String meetingId) {
        logger.addToLog(false, TAG, "addClientAndMeetingId eventId: " + eventId + " clientId: " + clientId + " meetingId: " + meetingId);
        if (clientId != null && eventId != null && meetingId != null && !clientToEventId.containsKey(clientId)) {
            clientToEventId.put(clientId, eventId);
            meetingToEventId.put(meetingId, eventId);
            EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
            logger.addToLog(false, TAG, "addClientAndMeetingId eventId: " + eventId + "eventIdInfo: " + eventIdInfo);
            if (eventIdInfo == null) {
                eventIdInfo = new EventIdInfo(eventId);
                eventIdInfo.setClientId(clientId);
                eventIdInfo.setMeetingId(meetingId);
                eventIdToInfo.put(eventId, eventIdInfo);
                addPersistence(eventIdInfo);
            } else {
                eventIdInfo.setClientId(clientId);
                eventIdInfo.setMeetingId(meetingId);
                updatePersistence(eventIdInfo);
            }
        } else {
            logger.addToLog(false, TAG, "Failed to add CLIENT and MEETING ID");
            return false;
        }
        return true;
    }

    /**
     * When the event already has a different client id, its old reverse entry is removed. For
     * example, e1 with client c1 and addClientId(e1, c2) leaves c2→e1 and drops c1. Fails if the
     * new client id is already mapped anywhere.
     */
    public synchronized boolean addClientId(String eventId, String clientId) {
        logger.addToLog(false, TAG, "addClientId eventId: " + eventId + " clientId: " + clientId);
        if (clientId != null && eventId != null && !clientToEventId.containsKey(clientId)) {
            clientToEventId.put(clientId, eventId);
            EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
            logger.addToLog(false, TAG, "addClientAndMeetingId eventId: " + eventId + " eventIdInfo: " + eventIdInfo);
            if (eventIdInfo == null) {
                eventIdInfo = new EventIdInfo(eventId);
                eventIdInfo.setClientId(clientId);
                eventIdToInfo.put(eventId, eventIdInfo);
                addPersistence(eventIdInfo);
            } else {
                String oldClientId = eventIdInfo.getClientId();
                if (oldClientId != null && !oldClientId.equals(clientId)) {
                    // The two-argument remove deletes c1 only while it still points to this event,
                    // so a mapping reassigned elsewhere is kept.
                    clientToEventId.remove(oldClientId, eventId);
                }
                eventIdInfo.setClientId(clientId);
                updatePersistence(eventIdInfo);
            }
        } else {
            logger.addToLog(false, TAG, "Failed to add CLIENT ID");
            return false;
        }
        return true;
    }

    /**
     * Same flow as addClientId, applied to meeting ids and meetingToEventId.
     */
    public synchronized boolean addMeetingId(String eventId, String meetingId) {
        logger.addToLog(false, TAG, "adding meeting id. eventId: " + eventId + " meeting id: " + meetingId);
        if (meetingId != null && eventId != null && !meetingToEventId.containsKey(meetingId)) {
            meetingToEventId.put(meetingId, eventId);
            EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
            logger.addToLog(false, TAG, "addMeetingId eventId: " + eventId + " eventIdInfo: " + eventIdInfo);
            if (eventIdInfo == null) {
                eventIdInfo = new EventIdInfo(eventId);
                eventIdInfo.setMeetingId(meetingId);
                eventIdToInfo.put(eventId, eventIdInfo);
                addPersistence(eventIdInfo);
            } else {
                String oldMeetingId = eventIdInfo.getMeetingId();
                if (oldMeetingId != null && !oldMeetingId.equals(meetingId)) {
                    meetingToEventId.remove(oldMeetingId, eventId);
                }
                eventIdInfo.setMeetingId(meetingId);
                updatePersistence(eventIdInfo);
            }
        } else {
            logger.addToLog(false, TAG, "Failed to add MEETING");
            return false;
        }
        return true;
    }

    /**
     * Changes only the in-memory map; callers follow with updatePersistence, which handles storage
     * for the same empty record.
     */
    private void removeIfEmpty(EventIdInfo eventIdInfo) {
        if (eventIdInfo.isEmpty()) {
            eventIdToInfo.remove(eventIdInfo.getEventId());
        }
    }

    private boolean clientIdExists(String clientId) {
        String eventId = getEventIdByClientId(clientId);
        return eventId != null;
    }

    private boolean meetingExists(String meetingId) {
        String eventId = getEventIdByMeeting(meetingId);
        return eventId != null;
    }

    /**
     * The eventId argument is only logged. The record is found through currentClientId, and the
     * new id is mapped to that record's own event id. Returns false when currentClientId is null
     * or unknown.
     */
    public synchronized boolean updateClientId(String eventId, String currentClientId, String newClientId) {
        logger.addToLog(false, TAG, "updateClientId eventId: " + eventId + " currentClientId: " + currentClientId + " newClientId: " + newClientId);
        if (clientIdExists(currentClientId)) {

            EventIdInfo eventIdInfo = getEventIdInfoByClientId(currentClientId);
            // The old entry is removed before the new one is added, so updating to the same id
            // still leaves one mapping.
            clientToEventId.remove(currentClientId);
            eventIdInfo.setClientId(newClientId);
            clientToEventId.put(newClientId, eventIdInfo.getEventId());

            updatePersistence(eventIdInfo);
        } else {
            logger.addToLog(false, TAG, "Failed to update CLIENT");
            return false;
        }
        return true;
    }

    /**
     * Meeting-id counterpart of updateClientId; the eventId argument is likewise only logged.
     */
    public synchronized boolean updateMeetingId(String eventId, String currentMeetingId, String newMeetingId) {
        logger.addToLog(false, TAG, "updateMeetingId eventId: " + eventId + " currentMeetingId: " + currentMeetingId + " newMeetingId: " + newMeetingId);
        if (meetingExists(currentMeetingId)) {

            EventIdInfo eventIdInfo = getEventIdInfoByMeetingId(currentMeetingId);
            meetingToEventId.remove(currentMeetingId);
            eventIdInfo.setMeetingId(newMeetingId);
            meetingToEventId.put(newMeetingId, eventIdInfo.getEventId());

            updatePersistence(eventIdInfo);
        } else {
            logger.addToLog(false, TAG, "Failed to update MEETING");
            return false;
        }
        return true;
    }

    public String getMeetingIdByEventId(String eventId) {
        EventIdInfo eventIdInfo = getEventIdInfo(eventId);
        return eventIdInfo != null ? eventIdInfo.getMeetingId() : null;
    }

    public String getClientIdByEventId(String eventId) {
        EventIdInfo eventIdInfo = getEventIdInfo(eventId);
        if (eventIdInfo != null) {
            return eventIdInfo.getClientId();
        }
        return null;
    }

    /**
     * Empties all three maps and removes every stored EventIdInfo record.
     */
    public synchronized void clearAll() {
        eventIdToInfo.clear();
        clientToEventId.clear();
        meetingToEventId.clear();
        eventsPersistence.removeAllFromPersistence(EventIdInfo.class);
    }

    /**
     * Logs the caller chain as one entry, one frame per line as class.method:line. It runs before
     * every persistence write, so each stored change can be traced to its caller.
     */
    private void printStackTrace() {

        StringBuilder s = new StringBuilder();

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();

        // skip getStackTrace and this method
        for (int i = 2; i < trace.length; ++i) {
            s.append(trace[i].getClassName() + "." + trace[i].getMethodName() + ":" + trace[i].getLineNumber() + "\n");
        }
        logger.addToLog(false, "****DEBUG****" + TAG, s.toString());
    }
}
