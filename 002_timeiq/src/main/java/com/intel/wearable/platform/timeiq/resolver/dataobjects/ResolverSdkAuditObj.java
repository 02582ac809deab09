/*
 * Bundles one resolver SDK call for auditing into a request part and a response part, each of
 * which converts itself to and from a nested map. The full constructor builds both parts from the
 * raw search arguments and from whichever result wrapper the call produced, location or business
 * phone. objectToMap nests the two part maps under the keys sdkRequest and sdkResponse, and
 * initObjectFromMap reads them back from those same keys, so a map written by one can be read by
 * the other.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.HashMap;
import java.util.Map;

public class ResolverSdkAuditObj implements IMappable
{

	/**
	 * Holds the search arguments of the audited call; objectToMap calls into it, so it must be set
	 * before serializing.
	 */
	ResolverSdkRequestAuditObj sdkRequest;

	ResolverSdkResponseAuditObj sdkResponse;

	public ResolverSdkAuditObj()
	{
	}

	/**
	 * At least one result wrapper should be non-null, because the result code comes from the
	 * location wrapper when it is present and otherwise from the phone wrapper.
	 */
	public ResolverSdkAuditObj( String searchTerm, TSOPlace searchLocation, Integer maxResults, FlowType flowType,
			String userId, String requestId, ResultData< ResolvedLocationsResponse > resolvedLocationResponse,
			ResultData< ResolveBusinessPhoneResponse > resolvedPhoneResponse )
	{
		sdkRequest = new ResolverSdkRequestAuditObj( searchTerm, searchLocation, maxResults, flowType, userId, requestId );
		ResultCode resultCode = resolvedLocationResponse != null ? resolvedLocationResponse.getResultCode() : resolvedPhoneResponse
				.getResultCode();
		// Only the payloads are kept, so a null wrapper becomes a null payload in the response
		// part.
		ResolvedLocationsResponse resolvedLocationResponseData = resolvedLocationResponse != null ? resolvedLocationResponse
				.getData() : null;
		ResolveBusinessPhoneResponse resolvedPhoneResponseData = resolvedPhoneResponse != null ? resolvedPhoneResponse
				.getData() : null;
		sdkResponse = new ResolverSdkResponseAuditObj( resolvedLocationResponseData, resolvedPhoneResponseData, resultCode );
	}


	public ResolverSdkRequestAuditObj getSdkRequest()
	{

		return sdkRequest;
	}

	public void setSdkRequest( ResolverSdkRequestAuditObj sdkRequest )
	{
		this.sdkRequest = sdkRequest;
	}

	public ResolverSdkResponseAuditObj getSdkResponse()
	{
		return sdkResponse;
	}

	public void setSdkResponse( ResolverSdkResponseAuditObj sdkResponse )
	{
		this.sdkResponse = sdkResponse;
	}

	/**
	 * Both parts are always created fresh and filled from their nested maps, so the map must hold
	 * both keys in the form objectToMap writes them.
	 */
	@Override
	public void initObjectFromMap( Map< String, Object > map )
	{
		sdkRequest = new ResolverSdkRequestAuditObj();
		sdkRequest.initObjectFromMap( ( Map< String, Object > ) map.get( "sdkRequest" ) );
		sdkResponse = new ResolverSdkResponseAuditObj();
		sdkResponse.initObjectFromMap( ( Map< String, Object > ) map.get( "sdkResponse" ) );
	}

	@Override
	public Map< String, Object > objectToMap()
	{
		Map< String, Object > map = new HashMap<>();
		map.put( "sdkRequest", sdkRequest.objectToMap() );
		map.put( "sdkResponse", sdkResponse.objectToMap() );
		return map;
	}

	@SuppressWarnings( "SimplifiableIfStatement" )
	@Override
	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		ResolverSdkAuditObj that = ( ResolverSdkAuditObj ) o;

		if( sdkRequest != null ? !sdkRequest.equals( that.sdkRequest ) : that.sdkRequest != null ) return false;
		return sdkResponse != null ? sdkResponse.equals( that.sdkResponse ) : that.sdkResponse == null;

	}

	@Override
	public int hashCode()
	{
		// Combines the two parts with the usual multiplier of 31, counting a null part as 0, so
		// the hash stays consistent with equals.
		int result = sdkRequest != null ? sdkRequest.hashCode() : 0;
		result = 31 * result + ( sdkResponse != null ? sdkResponse.hashCode() : 0 );
		return result;
	}
}
