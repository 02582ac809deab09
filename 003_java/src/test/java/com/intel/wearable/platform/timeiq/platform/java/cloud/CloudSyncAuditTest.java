/*
 * Runs the SDK on FILE daos under sample-data against a CloudServerStub, after clearing that
 * directory and seeding the audit send time. Network and battery state reach the SDK as replay
 * samples, and they decide when local writes and the audit leave for the stub. The tests check
 * pending manual places reaching the stub's store, a slave pull and remote reset of detected
 * places, and the audit upload with its token check. They all share one user, the stub's store and
 * the files.
 */
package com.intel.wearable.platform.timeiq.platform.java.cloud;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.db.IDaoCommonMethods;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.places.repo.PlaceRepo;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.protocol.DBOperation;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;
import com.intel.wearable.platform.timeiq.protocol.request.TSOPlacesWriteRequest;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.protocol.response.TSOPlacesWriteResponse;
import com.intel.wearable.platform.timeiq.resolver.Resolver;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.stubs.CloudServerStub;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.send;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sync with the cloud server stand-in's store and the audit upload, on FILE daos. The network and
 * battery are reported by DEVICE_STATE and BATTERY samples pushed through the replay sensors.
 */
public class CloudSyncAuditTest {

    /**
     * Both the signed-in user and the key under which the stub stores objects and audit records.
     */
    private static final String USER = "cloud-sync-user";
    private static CloudServerStub stub;

    @BeforeClass
    public static void startSdk() throws Exception {
        // Removes files of earlier runs so the FILE daos start from only the record written next.
        FileUtils.deleteDirectory(new File("sample-data"));
        // As left by an earlier run that last forwarded its audit three hours ago: the audit
        // strategy sends at most every two hours.
        long threeHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3);
        // Written before the start so the FILE dao reads it when built; three hours since the last
        // send exceeds the two-hour interval, so the audit is due as soon as wifi and battery
        // allow.
        FileUtils.writeStringToFile(new File("sample-data/SensorPlaces/db_places/AuditSendTime.repo"),
                "{\"objectId\":\"-1\",\"lastSendTime\":" + threeHoursAgo + ",\"creationTime\":" + threeHoursAgo + "}\n", StandardCharsets.UTF_8);
        stub = CloudServerStub.start(0);
        // Unlike the other cloud tests this one uses FILE daos, which read the seeded record.
        JavaSdkStart.start(new TSOUserInfo(USER, "Cloud Sync User"), null, JavaSdkStart.Daos.FILE, stub.getHost(), null);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Reports the network state through a device-state sample stamped now, which reaches the
     * device state manager the start registered on the sensors.
     */
    private static void network(NetworkState state) throws Exception {
        send(new DeviceStateSensorData(System.currentTimeMillis(), "test", state));
    }

    /**
     * Substring search over the user's stored JSON of one dao type; false when the store holds
     * nothing of that type.
     */
    private static boolean storeHolds(DaoType type, String text) {
        for (String json : stub.getStoredObjects(USER, type)) {
            if (json.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void manualPlaceReachesTheCloudOnceTheNetworkIsUp() throws Exception {
        PlaceRepo places = new PlaceRepo();
        // Disconnected first so the first place stays pending locally.
        network(NetworkState.DISCONNECTED);
        ResultData<PlaceID> offline = places.addPlace(new TSOPlace(40.70, -74.00, "Gym", "20 Harbor Street"));
        assertEquals(ResultCode.SUCCESS, offline.getResultCode());
        // Checked at once, since nothing should leave while offline.
        assertFalse("sent without a network", storeHolds(DaoType.MANUAL_PLACE, "20 Harbor Street"));

        // The next write goes out with the one still pending.
        network(NetworkState.CONNECTED_NON_WIFI);
        // The second write, now online, sends the pending place along with itself.
        assertEquals(ResultCode.SUCCESS, places.addPlace(new TSOPlace(40.71, -74.01, "Home", "1 Main Street")).getResultCode());
        // Both addresses must show up, as the offline place travels with this later write.
        assertTrue("the places did not reach the cloud's store", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storeHolds(DaoType.MANUAL_PLACE, "1 Main Street") && storeHolds(DaoType.MANUAL_PLACE, "20 Harbor Street");
            }
        }));
        // The stored copy carries the id addPlace returned while offline.
        assertTrue(storeHolds(DaoType.MANUAL_PLACE, offline.getData().getIdentifier()));
    }

    @Test
    public void slavePullTakesTheStoreAndRemoteResetClearsIt() throws Exception {
        // Online, so the sync calls below reach the stub.
        network(NetworkState.CONNECTED_NON_WIFI);
        // A detected place the cloud holds for the user.
        IJSONUtils json = ClassFactory.getInstance().resolve(IJSONUtils.class);
        DetectedPlace work = new DetectedPlace("detected-work", USER, new Coord(40.75, -73.98), System.currentTimeMillis(),
                new ClusterStatistics(), 1L, 2L, SemanticTag.PLACE_SEMATIC_WORK);
        // A single CREATE sync object holding the place as JSON, sent straight to the stub's
        // client-to-master endpoint so only the cloud holds it and the local slave stays empty
        // until pulled.
        TSOPlacesWriteRequest write = new TSOPlacesWriteRequest(USER, Collections.singletonList(
                new SyncObject(USER, Collections.singletonList(json.toJson(work)), DaoType.DETECTED_PLACE, DBOperation.CREATE)));
        ResultData<TSOPlacesWriteResponse> seeded = ClassFactory.getInstance().resolve(IHttpProvider.class)
                .sendAndReceive(write, TSOPlacesWriteResponse.class, stub.getHost() + CloudServerStub.CONTEXT + "tsoClientToMasterSync");
        // Success is read from the db response inside the returned data.
        assertEquals(RetCode.SUCCESS, seeded.getData().getDbResponse().getRetCode());

        IDaoCommonMethods daoMethods = ClassFactory.getInstance().resolve(IDaoCommonMethods.class);
        // The pull copies the master's detected places into the local slave; exactly the seeded
        // one is expected.
        assertTrue(daoMethods.syncFromAllRemoteMasterToLocalSlaves());
        List<DetectedPlace> local = DaoFactory.getDaoBySourceType(DetectedPlace.class).getAllObjectsByUserId(USER);
        assertEquals(1, local.size());
        assertEquals("detected-work", local.get(0).getObjectId());
        assertEquals(SemanticTag.PLACE_SEMATIC_WORK, local.get(0).getSemanticTag());

        // Clearing is not awaited by the call, hence the polling below.
        daoMethods.deleteAllUserRemoteMasterDBObjects();
        assertTrue("the user's store was not cleared", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stub.getStoredObjects(USER, DaoType.DETECTED_PLACE).isEmpty();
            }
        }));
        // The slave follows the emptied store.
        assertTrue(daoMethods.syncFromAllRemoteMasterToLocalSlaves());
        assertTrue(DaoFactory.getDaoBySourceType(DetectedPlace.class).getAllObjectsByUserId(USER).isEmpty());
    }

    @Test
    public void auditOfApiCallsIsForwardedOnWifiWithBattery() throws Exception {
        // This call produces both a resolver audit and an API usage record to upload.
        assertEquals(ResultCode.SUCCESS, new Resolver().resolveLocation("Central Library", new TSOPlace(40.733, -73.999)).getResultCode());
        // Not on wifi yet: the strategy holds the audit back.
        send(new BatteryLeverInfoData("test", System.currentTimeMillis(), true, ChargeMethod.AC, 90, 4000));
        assertTrue(stub.getAuditRecords().isEmpty());

        // Wifi plus the earlier battery sample lets the strategy send.
        network(NetworkState.CONNECTED_WIFI);
        assertTrue("no audit reached the cloud", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !stub.getAuditRecords().isEmpty();
            }
        }));
        boolean resolverAudit = false;
        boolean apiUsage = false;
        // Every record must belong to USER; the two flags collect across all records.
        for (Map<String, Object> record : stub.getAuditRecords()) {
            assertEquals(USER, record.get("userId"));
            resolverAudit |= "RESOLVER_SDK_LABEL".equals(record.get("collectionAlias"));
            if ("API_USAGE_AUDIT".equals(record.get("collectionAlias"))) {
                // API usage data names the called method by its fully qualified class name plus
                // method.
                apiUsage |= String.valueOf(record.get("data")).contains(Resolver.class.getName() + ".resolveLocation");
            }
        }
        assertTrue("no resolver audit among " + stub.getAuditRecords(), resolverAudit);
        assertTrue("no API usage record of resolveLocation among " + stub.getAuditRecords(), apiUsage);
        // The transmitter checks its token before each upload.
        assertFalse(stub.getTokenChecks().isEmpty());
    }
}
