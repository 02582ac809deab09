package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.List;

/**
 * <p>Resolves meeting locations, single locations and business phone numbers.</p>
 */
public interface IResolver {

    /**
     *
     * Resolve the locations of a meeting, given its destination and the current place
     *
     * @return ResultData<ResolvedLocationsResponse> with the resolved locations
     *
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String meetingSubject, TSOPlace currentPlace, String destination, long startTime, long endTime, String organizer,
                                                         List<AttendeeMeetingData> attendees, Boolean isOnlineMeeting, Boolean isRecurring, Boolean isAllDay);



    /**
     *
     * Resolve the locations of a meeting, given its destination and the current place,
     * with specific resolution flags
     *
     * @return ResultData<ResolvedLocationsResponse> with the resolved locations
     *
     */
    ResultData<ResolvedLocationsResponse> resolveMeeting(String meetingSubject, TSOPlace currentPlace, String destination, long startTime, long endTime, String organizer,
                                                         List<AttendeeMeetingData> attendees, Boolean isOnlineMeeting, Boolean isRecurring, Boolean isAllDay, int resolutionFlags);

    /**
     *
     * Resolve one location alone (not in context of meeting)
     *
     * @return ResultData<ResolvedLocationsResponse> with the resolved locations
     *
     */
    ResultData<ResolvedLocationsResponse> resolveLocation(String locationName, TSOPlace currentPlace);

    /**
     *
     * Resolve one location alone (not in context of meeting) with specific resolution flags
     *
     * @return ResultData<ResolvedLocationsResponse> with the resolved locations
     *
     */
    ResultData<ResolvedLocationsResponse> resolveLocation(String locationName, TSOPlace currentPlace, int resolutionFlags);

    /**
     *
     * Resolve business phone number.
     *
     * @return ResultData<ResolveBusinessPhoneResponse> with the resolved business location
     *
     */
    ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String phone, TSOPlace currentPlace);
}
