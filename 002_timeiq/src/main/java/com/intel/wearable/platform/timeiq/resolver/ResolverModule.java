/*
 * Resolves free-text search terms, meeting details, phone numbers and place ids into locations by
 * sending a request to a cloud resolver over HTTP. Every public entry point follows the same
 * order: read the current user id, stop with GENERAL_MISSING_MANDATORY_FIELD if there is none,
 * otherwise create one random request id, send the request under a flow type, retry on server
 * errors, then audit the final result. Requests and responses pass through
 * ResolverImplTsoSdkConverter on the way out and back. The phone flow reuses the location pipeline
 * and reduces its result to a single best location.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolverSdkAuditObj;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;
import com.intel.wearable.platform.timeiq.resolver.requests.ResolveRequestV1;
import com.intel.wearable.platform.timeiq.resolver.responses.ResolveResponseV1;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ResolverModule implements IResolverModule {

    /**
     * Result cap used by the overloads that take no maxResults, and always by
     * getAdditionalDetails.
     */
    public static final int DEFAULT_MAX_RESULTS = 20;
    /**
     * Fixed place sent by getAdditionalDetails, which has no caller-supplied location.
     */
    public static final TSOPlace DEFAULT_LOCATION = new TSOPlace(40.732618d, -73.999236d);
    /**
     * The phone flow asks the server for exactly one result.
     */
    public static final int PHONE_DEFINED_RESULTS = 1;


    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(final String searchTerm, final TSOPlace location, final String subject, final long startTime, final long endTime,
                                                                final String organizerEmail, List<AttendeeMeetingData> attendees, Boolean organizer, Boolean allDayEvent,
                                                                Boolean recurrent) {
        return resolveMeeting(searchTerm, location, subject, startTime, endTime, organizerEmail, attendees, organizer, allDayEvent, recurrent, DEFAULT_MAX_RESULTS);
    }

    /**
     * Full meeting overload that the ten-argument form delegates to with DEFAULT_MAX_RESULTS.
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(final String searchTerm, final TSOPlace location, final String subject, final long startTime, final long endTime,
                                                                final String organizerEmail, List<AttendeeMeetingData> attendees, Boolean organizer, Boolean allDayEvent,
                                                                Boolean recurrent, int maxResults) {
        ResultData<ResolvedLocationsResponse> res;
        // With no authenticated user, no request is sent and nothing is audited.
        String userId = getUserId();
        if(userId!=null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.MEETING;

            // A meeting with no attendees gets a one-entry list holding the organizer's email
            // marked as organizer. The parameter is reassigned, so the caller's list is never
            // changed; a null organizerEmail is copied as it is.
            if(attendees == null || attendees.isEmpty()){
                AttendeeMeetingData attendee = new AttendeeMeetingData();
                attendee.setAttendeeEmail(organizerEmail);
                attendee.setOrginaizer(true);
                attendees = new ArrayList<>();
                attendees.add(attendee);
            }

            UniqueCalendarEvent calendarEvent = new UniqueCalendarEvent(subject,startTime,endTime,organizerEmail,searchTerm,attendees,organizer,allDayEvent,recurrent);
            // The calendar event travels with the request, and retries resend the same event.
            res = getResolvedExpressions(searchTerm, location, maxResults, userId, requestId, flowType, calendarEvent);
            // Only the final result is audited here; failed attempts that led to retries were
            // already audited inside handleRetryIfNeeded.
            sendToAudit(searchTerm, location, maxResults, flowType, userId, requestId, res);
        } else {
            res = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD,null,null);
        }
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String searchTerm, TSOPlace location) {
        return resolveLocation(searchTerm, location, DEFAULT_MAX_RESULTS);
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String searchTerm, TSOPlace location, int maxResults) {
        ResultData<ResolvedLocationsResponse> res;
        String userId = getUserId();
        if(userId!=null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.LOCATION;
            res = getResolvedLocations(searchTerm, location, maxResults, userId, requestId, flowType);

            sendToAudit(searchTerm, location, maxResults, flowType, userId, requestId, res);
        } else {
            res = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD,null,null);
        }
        return res;
    }



    /**
     * Plain location lookups are meeting lookups without a calendar event.
     */
    private ResultData<ResolvedLocationsResponse> getResolvedLocations(String searchTerm, TSOPlace location, int maxResults, String userId, String requestId, FlowType flowType) {
        return getResolvedExpressions(searchTerm, location, maxResults, userId, requestId, flowType, null);
    }

    /**
     * Shared by the location, search-as-you-type, details and meeting flows: one request, up to
     * two resends, then the result is rebuilt with the location response type.
     */
    private ResultData<ResolvedLocationsResponse> getResolvedExpressions(String searchTerm, TSOPlace location, int maxResults, String userId, String requestId, FlowType flowType, UniqueCalendarEvent calendarEvent) {
        ResultData<ResolvedLocationsResponse> res;
        res = handleResolveRequest(searchTerm, location, maxResults, flowType, userId, requestId, calendarEvent);

        ResultData<? extends AResolverResponse> retryRes;
        retryRes = handleRetryIfNeeded(res, searchTerm, location, maxResults, flowType, userId, requestId, calendarEvent);

        // The cast holds because handleRetryIfNeeded only converts to a phone response when the
        // flow is PHONE, which never reaches this method.
        res = new ResultData<>(retryRes.getResultCode(), retryRes.getMessage(), (ResolvedLocationsResponse) retryRes.getData());
        return res;
    }


    @Override
    public ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String phoneNumber, TSOPlace location) {
        ResultData<ResolveBusinessPhoneResponse> res;
        String userId = getUserId();
        if(userId!=null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.PHONE;
            res = getResolveBusinessPhone(phoneNumber, location, userId, requestId, flowType);

            sendToAudit(phoneNumber, location, 1, flowType, userId, requestId, res);
        } else {
            res = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD,null,null);
        }
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveAsYouTypeLocation(String searchTerm, TSOPlace location, int maxResults) {
        ResultData<ResolvedLocationsResponse> res;
        String userId = getUserId();
        if(userId!=null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.SEARCH_AS_YOU_TYPE;
            res = getResolvedLocations(searchTerm, location, maxResults, userId, requestId, flowType);

            sendToAudit(searchTerm, location, maxResults, flowType, userId, requestId, res);
        } else {
            res = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD,null,null);
        }
        return res;
    }

    @Override
    public ResultData<ResolvedLocationsResponse> getAdditionalDetails(String googleLocationId) {
        ResultData<ResolvedLocationsResponse> res;
        String userId = getUserId();
        if(userId!=null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.DETAILS;
            // The Google place id is sent as the search term, together with the fixed default
            // location and result cap.
            res = getResolvedLocations(googleLocationId, DEFAULT_LOCATION, DEFAULT_MAX_RESULTS, userId, requestId, flowType);

            sendToAudit(googleLocationId, DEFAULT_LOCATION, DEFAULT_MAX_RESULTS, flowType, userId, requestId, res);
        }else {
            res = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD,null,null);
        }

        return res;
    }

    /**
     * Runs the phone number through the location pipeline with a one-result cap, reduces the
     * answer to one business location, and retries if needed. The retry loop converts each resent
     * result the same way, so the final cast to ResolveBusinessPhoneResponse holds.
     */
    private ResultData<ResolveBusinessPhoneResponse> getResolveBusinessPhone(String phoneNumber, TSOPlace location, String userId, String requestId, FlowType flowType) {
        ResultData<ResolvedLocationsResponse> sdkRes;
        ResultData<ResolveBusinessPhoneResponse> res;
        ResultData<? extends AResolverResponse> retryRes;

        // The raw location response is converted before the retry check so that
        // handleRetryIfNeeded sees the same response type for the first attempt and for resends.
        sdkRes = handleResolveRequest(phoneNumber, location, PHONE_DEFINED_RESULTS, flowType, userId, requestId);
        res = getResolveBusinessPhoneResponseResultData(sdkRes);
        retryRes = handleRetryIfNeeded(res,phoneNumber,location,PHONE_DEFINED_RESULTS,flowType,userId,requestId);

        res = new ResultData<>(retryRes.getResultCode(), retryRes.getMessage(), (ResolveBusinessPhoneResponse) retryRes.getData());
        return res;
    }

    private ResultData<? extends AResolverResponse> handleRetryIfNeeded(ResultData<? extends AResolverResponse> firstResponse, String searchTerm, TSOPlace location, int maxNumOfResults, FlowType flowType, String userId, String requestId) {
        return handleRetryIfNeeded(firstResponse, searchTerm, location, maxNumOfResults, flowType, userId, requestId, null);
    }

    // Resends the request (up to 3 attempts in total) while the response is missing or a server error
    private ResultData<? extends AResolverResponse> handleRetryIfNeeded(ResultData<? extends AResolverResponse> firstResponse, String searchTerm, TSOPlace location, int maxNumOfResults, FlowType flowType, String userId, String requestId, UniqueCalendarEvent calendarEvent) {
        ResultData<? extends AResolverResponse> res = firstResponse;

        // triesCounter counts the attempt already made. Under persistent errors the body runs with
        // 1 and 2 and the loop stops at 3. Each failed result is audited before it is replaced,
        // all under the same request id.
        for (int triesCounter = 1; resolverInvalidResponse(res) && triesCounter< 3; triesCounter++) {
            sendToAudit(searchTerm, location, maxNumOfResults, flowType, userId, requestId, res);
            res = handleResolveRequest(searchTerm, location, maxNumOfResults, flowType, userId, requestId, calendarEvent);
            // The phone flow has to keep the phone response shape after a resend, because
            // getResolveBusinessPhone casts the final data to ResolveBusinessPhoneResponse.
            if(flowType.equals(FlowType.PHONE)){
                res = getResolveBusinessPhoneResponseResultData(new ResultData<>(res.getResultCode(), res.getMessage(),(ResolvedLocationsResponse) res.getData()));
            }
        }
        return res;
    }

    /**
     * Only a null result or GENERAL_SERVER_ERROR causes a retry. Other failure codes are returned
     * as they are.
     */
    private boolean resolverInvalidResponse(ResultData<? extends AResolverResponse> res) {
        return res==null || res.getResultCode()==ResultCode.GENERAL_SERVER_ERROR ;
    }


    private ResultData<ResolveBusinessPhoneResponse> getResolveBusinessPhoneResponseResultData(ResultData<ResolvedLocationsResponse> sdkRes) {
        ResultData<ResolveBusinessPhoneResponse> res;
        // Null data from a failed call gives a null location. The result code and message of
        // sdkRes are still carried through.
        ResolvedLocation businessPhoneLocation = getBusinessLocation(sdkRes.getData());

        ResolveBusinessPhoneResponse phoneResponse = new ResolveBusinessPhoneResponse(businessPhoneLocation);



        res = new ResultData<>(sdkRes.getResultCode(), sdkRes.getMessage(), phoneResponse);
        return res;
    }

    /**
     * Picks the first definite result, falls back to the first plausible one, and otherwise
     * returns null. For example, no definite results and plausible results [A, B] give A.
     */
    private ResolvedLocation getBusinessLocation(ResolvedLocationsResponse serverRes) {
        ResolvedLocation location = null;
        if(serverRes!=null) {
            List<ResolvedLocation> definiteResults = serverRes.getDefiniteResults();
            if(definiteResults!=null && !definiteResults.isEmpty()){
                location = definiteResults.get(0);
            } else {
                List<ResolvedLocation> plausibleResults = serverRes.getPlausibleResults();
                if(plausibleResults!=null && !plausibleResults.isEmpty()){
                    location = plausibleResults.get(0);
                }
            }
        }

        return location;
    }

    private ResultData<ResolvedLocationsResponse> handleResolveRequest(String searchTerm, TSOPlace location, int maxResults, FlowType flowType, String userId, String requestId) {
        return handleResolveRequest(searchTerm, location, maxResults, flowType, userId, requestId, null);
    }

    /**
     * Runs a single round trip: build the server request, send it, convert the reply into an SDK
     * result. It does not retry.
     */
    private ResultData<ResolvedLocationsResponse> handleResolveRequest(String searchTerm, TSOPlace location, int maxResults, FlowType flowType, String userId, String requestId, UniqueCalendarEvent calendarEvent) {
        ResultData<ResolvedLocationsResponse> res;
        ResolveRequestV1 resolveRequest = ResolverImplTsoSdkConverter.convertToTsoRequest(searchTerm, location, maxResults, userId, requestId, flowType, calendarEvent);
        ResolveResponseV1 serverResponse = sendToServer(resolveRequest);
        res = ResolverImplTsoSdkConverter.convertToSdkResponse(serverResponse);
        return res;
    }


    /**
     * Chooses the audit slot by the runtime type of the data. Any data that is not a
     * ResolvedLocationsResponse, null included, goes to the phone slot; casting null does not
     * throw. The audit manager is resolved on every call.
     */
    private void sendToAudit(String searchTerm, TSOPlace location, int maxResults, FlowType flowType, String userId, String requestId, ResultData<?> res) {
        IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
        if (res.getData() instanceof ResolvedLocationsResponse) {
            ResultData<ResolvedLocationsResponse> locationResponse = new ResultData<>(res.getResultCode(), (ResolvedLocationsResponse) res.getData());
            auditManager.audit(new ResolverSdkAuditObj(searchTerm, location, maxResults, flowType, userId, requestId,
                    locationResponse, null), eAuditLabels.RESOLVER_SDK_LABEL);
        } else {
            ResultData<ResolveBusinessPhoneResponse> phoneResponse = new ResultData<>(res.getResultCode(), (ResolveBusinessPhoneResponse) res.getData());
            auditManager.audit(new ResolverSdkAuditObj(searchTerm, location, maxResults, flowType, userId, requestId,
                    null, phoneResponse), eAuditLabels.RESOLVER_SDK_LABEL);
        }
    }




    /**
     * sendToServer response and handle it for Sdk
     */
    private ResolveResponseV1 sendToServer(ResolveRequestV1 resolveRequest) {
        //if we get invalid response - will retry again later
        IHttpProvider httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
        String url = HttpProviderSettings.m_TSOCloudResolverURL;
        // Returns a ResolveResponseV1 on success. Any other HTTP result code is replaced below by
        // a response marked ERR_SERVER_ERROR instead of null, and the converter then turns that
        // into an error result.
        ResultData<ResolveResponseV1> httpResponse = httpProvider.sendAndReceive(resolveRequest, ResolveResponseV1.class, url);

        if(httpResponse.getResultCode()== ResultCode.SUCCESS){
            return httpResponse.getData();
        }

        // An empty first argument and a server-error status stand in for every transport failure,
        // so the HTTP error detail is not passed on.
        return new ResolveResponseV1("", ResultStatus.ERR_SERVER_ERROR);
    }

    /**
     * A random UUID string, created once per public call and shared by all its attempts and audit
     * entries.
     */
    private String generateRequestId() {
        return UUID.randomUUID().toString();
    }




    /**
     * Returns null when no authorization manager is registered or it has no user info, and every
     * public method then fails with GENERAL_MISSING_MANDATORY_FIELD. It is protected, so
     * subclasses can supply a user id.
     */
    protected String getUserId(){
        IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        if(authMgr!=null && authMgr.getUserInfo()!=null)
        {
            return authMgr.getUserInfo().getIdentifier();
        }

        return null;

    }
}
