/*
 * Starts the SDK on in-memory daos, replays two FUSED fixes through ReplaySamples, and checks that
 * LocationProvider serves the later fix, with its coordinates, accuracy and timestamp. It then
 * checks the result codes when the caller's limits on age or accuracy rule that fix out.
 */
package com.intel.wearable.platform.timeiq.platform.java.sensors;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationProvider;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.sensors.replay.ReplayMode;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.fused;
import static com.intel.wearable.platform.timeiq.platform.java.sensors.ReplaySamples.replay;
import static org.junit.Assert.assertEquals;

/**
 * The location provider the SDK resolves serves the last replayed FUSED position.
 */
public class ReplayLocationTest {

    @BeforeClass
    public static void start() {
        JavaSdkStart.start(new TSOUserInfo("replay-user", "Replay User"), null, JavaSdkStart.Daos.MEMORY, null, null);
    }

    @Test
    public void theReplayedFusedPositionIsTheUserLocation() throws Exception {
        long now = System.currentTimeMillis();
        // Two fixes, 40 s and 20 s old; the later one has accuracy 12 and is the one expected
        // back.
        replay(Arrays.asList(fused(now - 40000, 32.2000, 34.9000, 20, -1), fused(now - 20000, 32.2010, 34.9010, 12, -1)), ReplayMode.INSANE);

        ILocationProvider provider = LocationProvider.getInstance();
        // A 60000 ms limit on age accepts the 20 s old fix.
        ResultData<TSOPosition> location = provider.getUserLocation(60000);
        assertEquals(ResultCode.SUCCESS, location.getResultCode());
        assertEquals(32.2010, location.getData().getCoordinate().getLatitude(), 1e-9);
        assertEquals(34.9010, location.getData().getCoordinate().getLongitude(), 1e-9);
        // A delta of 0 means the float accuracy must come back exactly.
        assertEquals(12f, location.getData().getAccuracy(), 0f);
        // The timestamp is the replayed sample time, not the time the fix was received.
        assertEquals(now - 20000, location.getData().getTimeStamp());

        // Too old for the caller, or less accurate than asked (and nothing better on the platform).
        assertEquals(ResultCode.LOCATION_TOO_OLD, provider.getUserLocation(5000).getResultCode());
        // The double argument is the accuracy bound: 30 accepts the fix of accuracy 12, while 5
        // rejects it and, with nothing better available, gives LOCATION_IS_NULL.
        assertEquals(ResultCode.SUCCESS, provider.getUserLocation(30.0, 60000).getResultCode());
        assertEquals(ResultCode.LOCATION_IS_NULL, provider.getUserLocation(5.0, 60000).getResultCode());
    }
}
