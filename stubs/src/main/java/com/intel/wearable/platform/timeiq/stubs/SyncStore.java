// Stands in for the SDK's cloud server: its store of the objects the SDK syncs, per user, in memory.
package com.intel.wearable.platform.timeiq.stubs;

import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlaceGetSyncRequest;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesGetSyncResponse;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesWriteResponse;
import com.intel.wearable.platform.timeiq.protocol.response.TSOSlaveDBSyncResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each synced object is kept as the JSON text the SDK sent (its objectToMap), under user, DaoType
 * and object id, with the modification time read from it. A write request's SyncObjects carry
 * those JSON texts in objectsToSync and are applied in order: CREATE and UPDATE replace by id,
 * DELETE removes by id, DELETE_ALL empties the type.
 */
class SyncStore {

    private final Map<String, Map<DaoType, Map<String, Stored>>> m_users = new HashMap<>();

    /** tsoClientToMasterSync: TSOPlacesWriteRequest -> TSOPlacesWriteResponse; nothing is applied unless every object reads. */
    synchronized String write(Map<String, Object> map) {
        TSOPlacesWriteRequest request = new TSOPlacesWriteRequest();
        request.initObjectFromMap(map);
        List<SyncObject> syncObjects = request.getSyncObjects() == null ? new ArrayList<SyncObject>() : request.getSyncObjects();
        List<List<Stored>> parsed = new ArrayList<>();
        for (SyncObject syncObject : syncObjects) {
            String userId = request.getUserId() != null ? request.getUserId() : syncObject.getUserId();
            if (userId == null || syncObject.getOperation() == null) {
                return writeResponse(new DBResponse(RetCode.FAILED, null, "userId and operation are required"));
            }
            List<Stored> objects = new ArrayList<>();
            for (String json : syncObject.getObjectsToSync() == null ? new ArrayList<String>() : syncObject.getObjectsToSync()) {
                Stored stored = Stored.of(json);
                if (stored == null) {
                    return writeResponse(new DBResponse(RetCode.MALFORMED_JSON, json));
                }
                objects.add(stored);
            }
            parsed.add(objects);
        }
        for (int i = 0; i < syncObjects.size(); i++) {
            SyncObject syncObject = syncObjects.get(i);
            String userId = request.getUserId() != null ? request.getUserId() : syncObject.getUserId();
            Map<String, Stored> byId = objects(userId, syncObject.getDeserializeClassType());
            switch (syncObject.getOperation()) {
                case CREATE:
                case UPDATE:
                    for (Stored stored : parsed.get(i)) {
                        byId.put(stored.m_objectId, stored);
                    }
                    break;
                case DELETE:
                    for (Stored stored : parsed.get(i)) {
                        byId.remove(stored.m_objectId);
                    }
                    break;
                case DELETE_ALL:
                    byId.clear();
                    break;
            }
        }
        return writeResponse(new DBResponse(RetCode.SUCCESS));
    }

    /** tsoGetDBObjectSync: TSOPlaceGetSyncRequest -> TSOPlacesGetSyncResponse with the objects modified at or after syncFromTimeStamp. */
    synchronized String read(Map<String, Object> map) {
        TSOPlaceGetSyncRequest request = new TSOPlaceGetSyncRequest();
        request.initObjectFromMap(map);
        TSOPlacesGetSyncResponse response;
        if (request.getUserId() == null || request.getDeserializeClass() == null) {
            response = new TSOPlacesGetSyncResponse(new DBResponse(RetCode.FAILED, null, "userId and deserializeClass are required"));
        } else {
            List<String> jsonObjects = new ArrayList<>();
            for (Stored stored : objects(request.getUserId(), request.getDeserializeClass()).values()) {
                if (stored.m_modificationTime >= request.getSyncFromTimeStamp()) {
                    jsonObjects.add(stored.m_json);
                }
            }
            response = new TSOPlacesGetSyncResponse(jsonObjects, new DBResponse(RetCode.SUCCESS));
        }
        return CloudServerStub.GSON.toJson(response.objectToMap());
    }

    /** tsoSlaveDBSync: TSOUserIdRequest -> TSOSlaveDBSyncResponse with all the user's objects by DaoType. */
    synchronized String slaveSync(Map<String, Object> map) {
        String userId = (String) map.get("userId");
        TSOSlaveDBSyncResponse response = new TSOSlaveDBSyncResponse();
        Map<DaoType, Collection<String>> responseObjects = new EnumMap<>(DaoType.class);
        for (DaoType daoType : DaoType.values()) {
            List<String> jsonObjects = getObjects(userId, daoType);
            if (!jsonObjects.isEmpty()) {
                responseObjects.put(daoType, jsonObjects);
            }
        }
        response.setRetCode(RetCode.SUCCESS);
        response.setResponseObjects(responseObjects);
        return CloudServerStub.GSON.toJson(response.objectToMap());
    }

    /** resetAuditRunTime: TSOUserIdRequest -> TSORetCodeResponse; forgets everything stored for the user. */
    synchronized String reset(Map<String, Object> map) {
        m_users.remove(map.get("userId"));
        return CloudServerStub.retCode(RetCode.SUCCESS.name());
    }

    synchronized List<String> getObjects(String userId, DaoType daoType) {
        List<String> jsonObjects = new ArrayList<>();
        Map<DaoType, Map<String, Stored>> byType = m_users.get(userId);
        if (byType != null && byType.get(daoType) != null) {
            for (Stored stored : byType.get(daoType).values()) {
                jsonObjects.add(stored.m_json);
            }
        }
        return jsonObjects;
    }

    private Map<String, Stored> objects(String userId, DaoType daoType) {
        Map<DaoType, Map<String, Stored>> byType = m_users.get(userId);
        if (byType == null) {
            byType = new EnumMap<>(DaoType.class);
            m_users.put(userId, byType);
        }
        Map<String, Stored> byId = byType.get(daoType);
        if (byId == null) {
            byId = new LinkedHashMap<>();
            byType.put(daoType, byId);
        }
        return byId;
    }

    private static String writeResponse(DBResponse dbResponse) {
        return CloudServerStub.GSON.toJson(new TSOPlacesWriteResponse(dbResponse).objectToMap());
    }

    private static class Stored {
        private final String m_json;
        private final String m_objectId;
        private final long m_modificationTime;

        private Stored(String json, String objectId, long modificationTime) {
            m_json = json;
            m_objectId = objectId;
            m_modificationTime = modificationTime;
        }

        /** Null when the text is no JSON object with an objectId. */
        static Stored of(String json) {
            try {
                ATSOSyncDbObject object = new ATSOSyncDbObject();
                object.initObjectFromMap(CloudServerStub.parse(json));
                return object.getObjectId() == null ? null : new Stored(json, object.getObjectId(), object.getModificationTimeStamp());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
