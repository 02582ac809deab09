/*
 * Converts route-provider requests and responses into their audit data objects, and pairs each
 * request with its response. The public pair builders call the private converters for each type,
 * which in turn convert coordinates (through getTSOCoordinateDataObj from the parent factory),
 * errors and route info. Every converter maps a null input to null, so a pair can be built from a
 * request with no response, or from a response with no request.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit;

import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.impl.DataObjectFactory;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.ETARequestResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.ETAResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.TTLRequestResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response.TTLResponseDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.response.ETAResponse;
import com.intel.wearable.platform.timeiq.routeprovider.response.TTLResponse;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public class RouteDataObjectFactory extends DataObjectFactory{


	/**
	 * Copies the client timestamp, departure time, mode of travel and priority flag unchanged, and
	 * wraps origin and destination as coordinate data objects.
	 */
	private static ETARequestDataObj getETARequestDataObj(ETARequest etaRequest){
		if(etaRequest!=null) {
			return new ETARequestDataObj(etaRequest.getClientTimestamp(),
					getTSOCoordinateDataObj(etaRequest.getOrigin()),
					getTSOCoordinateDataObj(etaRequest.getDestination()),
					etaRequest.getDepartureTimeMS(),
					etaRequest.getMotType(),
					etaRequest.getPrioritize());
		}

		return null;
	}





	protected static TTLRequestDataObj getTTLRequestDataObj(TTLRequest ttlRequest){
		if(ttlRequest!=null) {
			return new TTLRequestDataObj(ttlRequest.getClientTimestamp(),getTSOCoordinateDataObj(ttlRequest.getOrigin()),getTSOCoordinateDataObj(ttlRequest.getDestination()),ttlRequest.getArrivalTimeMS(),ttlRequest.getMotType(),ttlRequest.isPrioritize());
		}

		return null;
	}



	/**
	 * Always returns a new pair object, even when both arguments are null; each half is null when
	 * its source is null.
	 */
	public static ETARequestResponseDataObj getETARequestResponseDataObj(ETARequest etaRequest,ETAResponse etaResponse){

		return new ETARequestResponseDataObj(getETARequestDataObj(etaRequest),getETAResponseDataObj(etaResponse));
	}


	/**
	 * Pairs the objects the same way as the ETA variant, for a request keyed on arrival time.
	 */
	public static TTLRequestResponseDataObj getTTLRequestResponseDataObj(TTLRequest ttlRequest,TTLResponse ttlResponse){

		return new TTLRequestResponseDataObj(getTTLRequestDataObj(ttlRequest),getTTLResponseDataObj(ttlResponse));
	}


	private static ETAResponseDataObj getETAResponseDataObj(ETAResponse etaResponse){
		if(etaResponse!=null) {
			// The error and the route info are converted independently, so a response carrying
			// either, both or neither is kept as given.
			return new ETAResponseDataObj(getErrorDataObj(etaResponse.getError()), getRouteInfoDataObj(etaResponse.getRouteInfo()));
		}

		return null;
	}

	private static TTLResponseDataObj getTTLResponseDataObj(TTLResponse ttlResponse){
		if(ttlResponse!=null) {
			return new TTLResponseDataObj(getErrorDataObj(ttlResponse.getError()), getRouteInfoDataObj(ttlResponse.getRouteInfo()));
		}

		return null;
	}


	/**
	 * Public, so route info can also be converted outside a request/response pair; each listed
	 * RouteInfo value is copied unchanged.
	 */
	public static RouteInfoDataObj getRouteInfoDataObj(RouteInfo routeInfo){
		if(routeInfo!=null) {
			return new RouteInfoDataObj(routeInfo.getMotType(),
					routeInfo.getAerialDistance(),
					routeInfo.getTravelDistanceMeters(),
					routeInfo.getTravelTimeMinutes(),
					routeInfo.getTrafficIndication(),
					routeInfo.getTrafficDelayTimeFromFreeFlowMinutes(),
					routeInfo.getDestinationTimeZone(),
					routeInfo.getHint());
		}

		return null;
	}

	/**
	 * Keeps both the error code and its message.
	 */
	private static RouteErrorDataObj getErrorDataObj(RouteError error){
		if(error!=null) {
			return new RouteErrorDataObj(error.getError(), error.getErrorMessage());
		}

		return null;
	}





}
