/*
 * Implements the public IResolver API by forwarding each call unchanged to an IResolverModule,
 * then passing the returned ResultData to IApiUsageUtil.sendAudit before handing it back.
 * Dependencies come from the ClassFactory singleton, from a supplied factory, or are passed in
 * directly. All three constructors end in the two-argument one, which rejects a missing
 * dependency. The two fields are assigned only there and are the class's only state.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.IResolver;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;

/**
 * resolver implementation to location resolver
 */
public class Resolver implements IResolver {

    /**
     * Does every resolve call; never null once construction succeeds.
     */
    IResolverModule resolverModule;
    /**
     * Receives every ResultData produced, successful or not.
     */
    IApiUsageUtil apiUsageUtil;

    /**
     * Uses the process-wide ClassFactory instance, so both interfaces must be registered there
     * before this is called.
     */
    public Resolver() {
        this(ClassFactory.getInstance());
    }

    /**
     * Lets callers supply their own factory; both types are resolved immediately, not lazily.
     */
    public Resolver(ClassFactory factory) {
        this(
                factory.resolve(IResolverModule.class),
                factory.resolve(IApiUsageUtil.class)
        );
    }

    public Resolver(IResolverModule resolverModule, IApiUsageUtil apiUsageUtil) {

        // Fails at construction rather than with a NullPointerException on the first resolve call.
        // This also catches a factory that yields null for either type.
        if (resolverModule == null || apiUsageUtil == null){
            throw new IllegalStateException();
        }

        this.resolverModule = resolverModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String rawText, TSOPlace location, String flowID, long rawMeetingStartTime,
                                                                 long rawMeetingEndTime, String organizer, List<AttendeeMeetingData> attendees, Boolean isAllDayEvent, Boolean isMeetingSeeded, Boolean cyclicCalendarEvent) {
        ResultData<ResolvedLocationsResponse> res = resolverModule.resolveMeeting(rawText,location, flowID,rawMeetingStartTime, rawMeetingEndTime, organizer, attendees, isAllDayEvent, isMeetingSeeded, cyclicCalendarEvent);
        // The audit runs after the module returns and sees the result whatever its code. If the
        // module throws, no audit is sent and the exception propagates.
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String rawText, TSOPlace currentLocation, String flowID,  long rawMeetingStartTime, long rawMeetingEndTime, String organizer, List<AttendeeMeetingData> attendees, Boolean isAllDayEvent, Boolean isMeetingSeeded, Boolean cyclicCalendarEvent, int maxResults) {
        // Same delegate-then-audit order as above, with maxResults passed through unchanged.
        ResultData<ResolvedLocationsResponse> res = resolverModule.resolveMeeting(rawText,currentLocation, flowID, rawMeetingStartTime, rawMeetingEndTime, organizer, attendees, isAllDayEvent, isMeetingSeeded, cyclicCalendarEvent, maxResults);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String rawText, TSOPlace currentLocation) {
        // Delegates, then audits.
        ResultData<ResolvedLocationsResponse> res = resolverModule.resolveLocation(rawText, currentLocation);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String rawText, TSOPlace currentLocation, int maxResults) {
        // Delegates with maxResults, then audits.
        ResultData<ResolvedLocationsResponse> res = resolverModule.resolveLocation(rawText,currentLocation, maxResults);
        apiUsageUtil.sendAudit(res);
        return res;
    }

    @Override
    public ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String phoneNumber, TSOPlace currentLocation) {
        // Delegates the phone lookup, then audits the result, following the same order as the
        // location methods.
        ResultData<ResolveBusinessPhoneResponse> res = resolverModule.resolveBusinessPhone(phoneNumber,currentLocation);
        apiUsageUtil.sendAudit(res);
        return res;
    }
}
