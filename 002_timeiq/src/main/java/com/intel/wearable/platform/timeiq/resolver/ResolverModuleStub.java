/*
 * Wraps the real resolver for tests. Canned responses are registered per exact search term, and
 * the stub counts how many times its overridden calls run. Only the two-argument resolveLocation
 * and the ten-argument resolveMeeting are intercepted; a term with no canned response falls
 * through to the real module. clear resets the map and the counter but not the source-location
 * flag.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub to be used for unit testing.
 */
public class ResolverModuleStub extends ResolverModule {
    /**
     * Keyed by exact search-term string. A second put for the same term replaces the first.
     */
    Map<String, MapValue> searchTermToMockRespnse = new HashMap<>();
    /**
     * When true, resolveMeeting returns null for any location other than
     * LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE.
     */
    boolean isTestingResolveBySourceLocation = false;
    /**
     * Counts every intercepted call, whether it was answered from the map, returned null, or
     * passed to the real module.
     */
    int numberOfResolverCalls=0;

    public void setTestingResolveBySourceLocation(boolean testingResolveBySourceLocation) {
        isTestingResolveBySourceLocation = testingResolveBySourceLocation;
    }

    // Use this method to add a mock response to the map
    public void putMockResponse(String searchTerm, ResultData<ResolvedLocationsResponse> mockResponse) {
        searchTermToMockRespnse.put(searchTerm, new MapValue(mockResponse));
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String searchTerm, TSOPlace location) {
        // super.resolveLocation calls the three-argument overload, which this stub does not
        // override, so a fall-through call is counted only once.
        numberOfResolverCalls++;
        MapValue mapValue = searchTermToMockRespnse.get(searchTerm);
        if (mapValue != null) {
            return mapValue.getResultData();
        }
        return super.resolveLocation(searchTerm, location);
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String searchTerm, TSOPlace location, String subject,
                                                                long startTime, long endTime, String organizerEmail, List<AttendeeMeetingData> attendees, Boolean organizer, Boolean allDayEvent, Boolean recurrent) {
        numberOfResolverCalls++;
        // The location filter is checked before the canned map, so a filtered call returns null
        // even when a canned response exists for the term.
        if (isTestingResolveBySourceLocation && !shouldLocationGetResponse(location)) {
            return null;
        }
        MapValue mapValue = searchTermToMockRespnse.get(searchTerm);
        if (mapValue != null) {
            return mapValue.getResultData();
        }

        return super.resolveMeeting(searchTerm, location, subject, startTime, endTime, organizerEmail, attendees, organizer, allDayEvent, recurrent);
    }

    private boolean shouldLocationGetResponse(TSOPlace location) {
        // Relies on TSOPlace.equals. A null location throws here when the flag is on.
        if (location.equals(LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE)) {
            return true;
        }
        return false;
    }

    public void clear() {
        // The isTestingResolveBySourceLocation flag keeps its value across clear.
        searchTermToMockRespnse.clear();
        numberOfResolverCalls=0;
    }

    /**
     * Static and not final, so every stub instance shares it and tests can reassign it.
     */
    public static TSOPlace LOCATION_WHICH_SHOULD_RECEIVE_RESPONSE = new TSOPlace(10.0,10.0);

    private class MapValue {
        private final ResultData<ResolvedLocationsResponse> resultData;

        public MapValue(ResultData<ResolvedLocationsResponse> resultData) {
            this.resultData = resultData;
        }

        public ResultData<ResolvedLocationsResponse> getResultData() {
            return resultData;
        }
    }

    public int getNumberOfResolverCalls() {
        return numberOfResolverCalls;
    }
}
