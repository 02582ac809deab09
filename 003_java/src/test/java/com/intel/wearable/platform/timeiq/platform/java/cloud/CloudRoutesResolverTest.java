/*
 * Starts the SDK once against a CloudServerStub with MEMORY daos and no listener, then calls the
 * RouteProvider and Resolver facades directly. Route checks compare each route's Travel segment
 * minutes with the straight-line speeds, and the arrival and departure times with the requested
 * time and route duration. Error cases cover a past arrival, a late TTL, a past ETA and a walk
 * beyond the walking limit that is answered by car. Resolver checks cover definite, plausible and
 * empty answers, a meeting and business phones.
 */
package com.intel.wearable.platform.timeiq.platform.java.cloud;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.resolver.Resolver;
import com.intel.wearable.platform.timeiq.route.RouteProvider;
import com.intel.wearable.platform.timeiq.stubs.CloudServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Routes and the location resolver answered by the cloud server stand-in (straight-line routes at
 * 60 km/h by car and 5 km/h on foot; the named places of its places.json). MEMORY daos.
 */
public class CloudRoutesResolverTest {

    /**
     * Milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /** Due north of ORIGIN: about 2 km (2 min by car, 24 on foot) and 4 km (4 and 48 min). */
    private static final TSOCoordinate ORIGIN = new TSOCoordinate(40.700, -74.000);
    /**
     * Worked distances: 0.018 degrees of latitude times about 111 km per degree is 2.0 km, so 2
     * min at 60 km/h and 24 min at 5 km/h; FAR doubles both.
     */
    private static final TSOCoordinate NEAR = new TSOCoordinate(40.718, -74.000);
    private static final TSOCoordinate FAR = new TSOCoordinate(40.736, -74.000);
    /** Near the stand-in's places (Harbor Street). */
    private static final TSOPlace HERE = new TSOPlace(40.733, -73.999);
    private static CloudServerStub stub;
    private static RouteProvider routes;
    private static Resolver resolver;

    @BeforeClass
    public static void startSdk() throws Exception {
        stub = CloudServerStub.start(0);
        // No listener is needed, since these tests only read the facades' results.
        JavaSdkStart.start(new TSOUserInfo("cloud-routes-user", "Cloud Routes User"), null, JavaSdkStart.Daos.MEMORY, stub.getHost(), null);
        routes = new RouteProvider();
        resolver = new Resolver();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /** The minutes of the route's travel segment, which carries the cloud's route info. */
    private static long travelMinutes(IRouteData route) {
        for (RouteSegment segment : route.getRouteSegments()) {
            if (segment.getSegmentType() == SegmentType.Travel) {
                assertNotNull("travel segment without the cloud's route info", segment.getRouteInfo());
                return segment.getSegmentDuration() / MINUTE;
            }
        }
        throw new AssertionError("no travel segment in " + route);
    }

    private static void assertRoutes(TransportType type, MotType mot, long nearMinutes, long farMinutes) {
        // Two hours ahead keeps every TTL reachable and in the future.
        long time = System.currentTimeMillis() + 2 * HOUR;
        TSOCoordinate[] destinations = {NEAR, FAR};
        long[] minutes = {nearMinutes, farMinutes};
        for (int i = 0; i < destinations.length; i++) {
            // TTL means arrive at time: the departure must be time minus the route duration.
            ResultData<TtlRouteData> ttl = routes.getTTL(ORIGIN, destinations[i], time, type);
            assertEquals(type + " TTL: " + ttl.getMessage(), ResultCode.SUCCESS, ttl.getResultCode());
            assertEquals(mot, ttl.getData().getMainMotType());
            assertEquals(type + " TTL travel", minutes[i], travelMinutes(ttl.getData()));
            assertEquals(time, ttl.getData().getArrivalTime());
            assertEquals(time - ttl.getData().getRouteDuration(), ttl.getData().getDepartureTime());

            // ETA means leave at time: the arrival must be time plus the route duration.
            ResultData<EtaRouteData> eta = routes.getETA(ORIGIN, destinations[i], time, type);
            assertEquals(type + " ETA: " + eta.getMessage(), ResultCode.SUCCESS, eta.getResultCode());
            assertEquals(mot, eta.getData().getMainMotType());
            assertEquals(type + " ETA travel", minutes[i], travelMinutes(eta.getData()));
            assertEquals(time, eta.getData().getDepartureTime());
            assertEquals(time + eta.getData().getRouteDuration(), eta.getData().getArrivalTime());
        }
    }

    @Test
    public void ttlAndEtaByCarAndOnFootTakeTheCloudTravelTimes() {
        // Car: 2 km and 4 km at 60 km/h; on foot: the same at 5 km/h.
        assertRoutes(TransportType.CAR, MotType.CAR, 2, 4);
        assertRoutes(TransportType.WALK, MotType.WALK, 24, 48);
    }

    @Test
    public void lateTtlsGetTheirErrorCodesAndLongWalksGoByCar() {
        long now = System.currentTimeMillis();
        // A refused recommendation comes back as GENERAL_ERROR with the recommender's message.
        ResultData<TtlRouteData> past = routes.getTTL(ORIGIN, FAR, now - MINUTE, TransportType.CAR);
        assertEquals(ResultCode.GENERAL_ERROR, past.getResultCode());
        assertEquals("Arrival time cannot be in the past", past.getMessage());
        // Arriving in 8 min needs 14 (walk to the car, 4 min drive, parking): the cloud says too late.
        assertEquals(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, routes.getTTL(ORIGIN, FAR, now + 8 * MINUTE, TransportType.CAR).getResultCode());
        // An ETA may leave in the past.
        assertEquals(ResultCode.SUCCESS, routes.getETA(ORIGIN, NEAR, now - HOUR, TransportType.CAR).getResultCode());

        // Walking is wanted, but 6 km is beyond the 5 km walking limit: the route is by car.
        ResultData<TtlRouteData> tooFarToWalk = routes.getTTL(ORIGIN, new TSOCoordinate(40.754, -74.000), now + 2 * HOUR, TransportType.WALK);
        assertEquals(tooFarToWalk.getMessage(), ResultCode.SUCCESS, tooFarToWalk.getResultCode());
        assertEquals(MotType.CAR, tooFarToWalk.getData().getMainMotType());
        assertEquals(6, travelMinutes(tooFarToWalk.getData()));
    }

    @Test
    public void resolverAnswersFromTheCloudsPlaces() {
        // A single match is returned as definite, with no plausible results.
        ResultData<ResolvedLocationsResponse> one = resolver.resolveLocation("Central Library", HERE);
        assertEquals(ResultCode.SUCCESS, one.getResultCode());
        assertTrue(one.getData().getPlausibleResults().isEmpty());
        assertEquals(1, one.getData().getDefiniteResults().size());
        ResolvedLocation library = one.getData().getDefiniteResults().get(0);
        assertEquals("Central Library", library.getName());
        assertEquals("100 Elm Avenue", library.getAddress());
        assertEquals(40.75302, library.getLocation().getLatitude(), 1e-6);
        assertEquals(-73.98196, library.getLocation().getLongitude(), 1e-6);

        // Two places named Blue Door: both plausible, the nearer first.
        ResultData<ResolvedLocationsResponse> several = resolver.resolveLocation("Blue Door", HERE);
        assertEquals(ResultCode.SUCCESS, several.getResultCode());
        assertTrue(several.getData().getDefiniteResults().isEmpty());
        List<ResolvedLocation> plausible = several.getData().getPlausibleResults();
        assertEquals(2, plausible.size());
        assertEquals("Blue Door Cafe", plausible.get(0).getName());
        assertEquals("Blue Door Books", plausible.get(1).getName());

        // No match is still SUCCESS; the empty lists, not the result code, show that nothing was
        // found.
        ResultData<ResolvedLocationsResponse> none = resolver.resolveLocation("Nowhere Special", HERE);
        assertEquals(ResultCode.SUCCESS, none.getResultCode());
        assertTrue(none.getData().getDefiniteResults().isEmpty());
        assertTrue(none.getData().getPlausibleResults().isEmpty());

        long start = System.currentTimeMillis() + 3 * HOUR;
        // The meeting's location text, subject, times and organizer are sent together; the
        // trailing null and three false flags are passed as they stand.
        ResultData<ResolvedLocationsResponse> meeting = resolver.resolveMeeting("Riverside Clinic", HERE, "Checkup", start, start + HOUR,
                "doc@clinic.example", null, false, false, false);
        assertEquals(meeting.getMessage(), ResultCode.SUCCESS, meeting.getResultCode());
        assertEquals(1, meeting.getData().getDefiniteResults().size());
        assertEquals("7 Quay Road", meeting.getData().getDefiniteResults().get(0).getAddress());

        // A known number yields its business location; an unknown one yields data whose location
        // is null rather than an error code.
        ResultData<ResolveBusinessPhoneResponse> phone = resolver.resolveBusinessPhone("+1 212 555 0104", HERE);
        assertEquals(ResultCode.SUCCESS, phone.getResultCode());
        assertEquals("Central Library", phone.getData().getBusinessLocation().getName());
        assertNull(resolver.resolveBusinessPhone("+1 212 555 0199", HERE).getData().getBusinessLocation());
    }
}
