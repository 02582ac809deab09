/*
 * Declares the location-resolution contract that Resolver forwards its public calls to. Every
 * method returns a ResultData that pairs a result code with a response object, so a failure
 * arrives as a code in the return value.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.List;

public interface IResolverModule {

    /**
     * Meeting resolution that takes calendar context (organizer, attendees, start and end times,
     * all-day, seeded and cyclic flags). Resolver passes its arguments through unchanged.
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String rawText, TSOPlace location, String flowID, long rawMeetingStartTime, long rawMeetingEndTime, String organizerEmail, List<AttendeeMeetingData> attendees, Boolean isAllDayEvent, Boolean isMeetingSeeded, Boolean cyclicCalendarEvent);
    
    /**
     * Same inputs as the previous overload, plus an explicit cap on the number of results.
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String searchText, TSOPlace currentLocation, String flowID, long meetingStartTime, long meetingEndTime,  String organizerEmail, List<AttendeeMeetingData> attendees, Boolean isAllDayEvent, Boolean isMeetingSeeded, Boolean cyclicCalendarEvent, int maxResults);

    ResultData<ResolvedLocationsResponse> resolveLocation(String rawText, TSOPlace tsoPlace);

    ResultData<ResolvedLocationsResponse> resolveLocation(String rawText, TSOPlace tsoPlace, int maxResults);

    /**
     * Phone lookup returns its own response type rather than ResolvedLocationsResponse.
     */
    ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String phoneNumber, TSOPlace location);

    ResultData<ResolvedLocationsResponse> resolveAsYouTypeLocation(String rawText, TSOPlace tsoPlace, int maxResults);

    /**
     * Takes only a place identifier, with no text or current location, yet returns the same
     * response type as the resolve calls.
     */
    ResultData<ResolvedLocationsResponse> getAdditionalDetails(String  placeId);
}
