package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.LocationType;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedPlaceV1;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedResultType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;
import com.intel.wearable.platform.timeiq.resolver.requests.ResolveRequestV1;
import com.intel.wearable.platform.timeiq.resolver.responses.ResolveResponseV1;

import java.util.ArrayList;
import java.util.List;

/**
 * ResolverImplConverter used to convert between TSO server resolver data structures and SDK resolver
 * data structures and codes. contains static methods to be used by the resolver implementation
 */
public class ResolverImplTsoSdkConverter {

    /**
     * constructs a ResolveRequestV1 to be sent to the TSO Server. gets all relevant input data
     * and constructs and returns a request.
     * @param rawText the text describing the location.
     * @param location the current location of the user
     * @param maxResults  number of desired results
     * @param userId the ID of the user running this request.
     * @param requestId ID identifying this ResolveRequest
     * @param flowType specifies on what type of flow this resolve request runs
     * @param calendarEvent  optional details of a calendar event to support resolve
     * @return returns a full ResolveRequestV1 data structure to be serialized and sent to TSO server.
     */
    public static ResolveRequestV1 convertToTsoRequest(
            String rawText,
            TSOPlace location,
            int maxResults,
            String userId,
            String requestId,
            FlowType flowType,
            UniqueCalendarEvent calendarEvent) {

        // The location and its coordinate must be non-null, or this throws NullPointerException.
        // Latitude and longitude are narrowed to float, which keeps about 7 significant digits.
        // maxResults is narrowed to short, so values above 32767 wrap; for example, 70000 becomes
        // 4464.
        ResolveRequestV1 request = new ResolveRequestV1(
                rawText,
                new TSOCoordinate((float) location.getCoordinate().getLatitude(),
                        (float) location.getCoordinate().getLongitude()),
                (short) maxResults,
                userId,
                flowType);
        request.setRequestId(requestId);

        // The calendar event is set only when one is given; otherwise the request keeps whatever
        // its constructor set.
        if (calendarEvent != null) {
            request.setCalendarEvent(calendarEvent);
        }
        return request;
    }


    /**
     * gets a ResolveResponseV1 data object.
     * if the input is NULL, returns a GENERAL_NULL_ERROR result with an empty response inside.
     * @param serverResponse serverResponse
     * @return result data with ResolvedLocationsResponse
     */
    public static ResultData<ResolvedLocationsResponse> convertToSdkResponse(ResolveResponseV1 serverResponse) {
        // The returned ResultData always carries a response object, even when serverResponse is
        // null. In that case the code is GENERAL_NULL_ERROR and the lists are left unset.
        ResolvedLocationsResponse resolvedResponse = new ResolvedLocationsResponse();
        ResultCode resultCode = ResultCode.GENERAL_NULL_ERROR;
        if (serverResponse != null) {
            List<ResolvedLocation> definiteResults = convertResults(serverResponse.getDefiniteResult());
            List<ResolvedLocation> plausibleResults = convertResults(serverResponse.getPlausibleResults());

            resolvedResponse.setDefiniteResults(definiteResults);
            resolvedResponse.setPlausibleResults(plausibleResults);
            // The status is converted separately from the results, so a failing status can still
            // come with converted result lists.
            resultCode = convertErrorCode(serverResponse.getStatus());
        }
        ResultData<ResolvedLocationsResponse> res = new ResultData<ResolvedLocationsResponse>(resultCode, resolvedResponse);
        return res;
    }

    /**
     * gets a list of ResolvedPlaceV1 objects.
     * if the input is NULL, returns an empty list.
     * @param serverResults serverResults
     * @return list of converted ResolvedLocation objects
     */
    private static List<ResolvedLocation> convertResults(List<ResolvedPlaceV1> serverResults) {

        // Always returns a new list, which is empty for null input and in server order otherwise.
        // Each element must be non-null, and a null location on an element becomes a null
        // coordinate, not an error.
        List<ResolvedLocation> resolvedResultsList = new ArrayList<ResolvedLocation>();
        if (serverResults != null) {
            for (int i = 0; i < serverResults.size(); i++) {
                // get result:
                ResolvedPlaceV1 serverResult = serverResults.get(i);

                // conversion between server object and SDK object
                TSOCoordinate sdkLocation = (serverResult.getLocation() == null) ? null :
                        new TSOCoordinate(serverResult.getLocation().getLatitude(), serverResult.getLocation().getLongitude());
                // A null location type throws NullPointerException here, because switching on a
                // null enum throws.
                LocationType sdkLocationType = convertLocationType(serverResult.getLocationType());
                ResolvedLocation sdkResolvedLocation = new ResolvedLocation(sdkLocation, serverResult.getResultAddress(),
                        serverResult.getResultName(), sdkLocationType, serverResult.getDetailsID(), serverResult.getPlaceID());

                // enter to results
                resolvedResultsList.add(sdkResolvedLocation);
            }
        }
        return resolvedResultsList;
    }

    /**
     * getting ResolvedResultType from server, returns the equivalent LocationType.
     * @param serverLocationType serverLocationType
     * @return LocationType
     */
    private static LocationType convertLocationType(ResolvedResultType serverLocationType) {
        LocationType sdkLocationType = LocationType.UNKNOWN;
        // Constants not listed here fall through and keep UNKNOWN. LOCATION_POINT maps to ADDRESS
        // and MY_PLACES maps to USER_PLACES.
        switch (serverLocationType) {
            case PHONE:
                sdkLocationType = LocationType.PHONE;
                break;
            case ONLINE:
                sdkLocationType = LocationType.ONLINE;
                break;
            case POI_LOCATION:
                sdkLocationType = LocationType.POI;
                break;
            case LOCATION_AREA:
                sdkLocationType = LocationType.AREA;
                break;
            case LOCATION_POINT:
                sdkLocationType = LocationType.ADDRESS;
                break;
            case MY_PLACES:
                sdkLocationType = LocationType.USER_PLACES;
                break;
            case INTEL_BUILDING:
                sdkLocationType = LocationType.INTEL_BUILDINGS;
                break;
            case UNKNOWN:
                sdkLocationType = LocationType.UNKNOWN;
                break;
        }
        return sdkLocationType;
    }


    /**
     * getting ResultStatus from server, returns the equivalent ResultCode
     * @param status status
     * @return ResultCode
     */
    private static ResultCode convertErrorCode(ResultStatus status) {
        // Any status not listed below keeps this SUCCESS default.
        ResultCode resultCode = ResultCode.SUCCESS;
        if (status != null) {
            switch (status) {
                case OK:
                // A filtered request is reported as success, with whatever results came with it.
                case REQUEST_FILTERED:
                    resultCode = ResultCode.SUCCESS;
                    break;
                // Request validation failures reported by the server are all reported as
                // GENERAL_NULL_ERROR.
                case ERR_REQUEST_ID_EMPTY:
                case ERR_USER_ID_EMPTY:
                case ERR_FLOW_TYPE_EMPTY:
                case ERR_EXPRESSION_DIFFER_FROM_LOCATION_FIELD:
                case ERR_UNSUPPORTED_FLOW_TYPE:
                    resultCode = ResultCode.GENERAL_NULL_ERROR;
                    break;
                case ERR_SERVER_ERROR:
                    resultCode = ResultCode.GENERAL_SERVER_ERROR;
                    break;
            }
        } else { //returns a server error in case of null is returned
            // A response with no status counts as a server error, while a missing response as a
            // whole is reported as GENERAL_NULL_ERROR by convertToSdkResponse.
            resultCode = ResultCode.GENERAL_SERVER_ERROR;
        }
        return resultCode;
    }
}
