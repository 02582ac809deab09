/*
 * Holds the outcome of one audited resolver SDK call: the location payload, the business-phone
 * payload and the result code, with a payload left null when that call type did not run. The class
 * is package-private, and ResolverSdkAuditObj builds it and nests its map under sdkResponse.
 * objectToMap writes all three keys, null payloads included, and initObjectFromMap rebuilds a
 * payload only from a non-null entry, so a round trip keeps null payloads null.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.HashMap;
import java.util.Map;

class ResolverSdkResponseAuditObj implements IMappable
{
	ResolvedLocationsResponse resolvedLocationResponse = null;

	ResolveBusinessPhoneResponse resolvedPhoneResponse = null;

	/**
	 * Must be set before objectToMap is called, because that method stores the code by its
	 * constant name.
	 */
	ResultCode resultCode = null;

	public ResolverSdkResponseAuditObj()
	{
	}


	/**
	 * Stores the payloads as given; ResolverSdkAuditObj passes null for the call type that did not
	 * run.
	 */
	public ResolverSdkResponseAuditObj( ResolvedLocationsResponse resolvedLocationResponse,
			ResolveBusinessPhoneResponse resolvedPhoneResponse, ResultCode resultCode )
	{
		this.resolvedLocationResponse = resolvedLocationResponse;
		this.resolvedPhoneResponse = resolvedPhoneResponse;
		this.resultCode = resultCode;
	}

	public ResolvedLocationsResponse getResolvedLocationResponse()
	{
		return resolvedLocationResponse;
	}

	public void setResolvedLocationResponse( ResolvedLocationsResponse resolvedLocationResponse )
	{
		this.resolvedLocationResponse = resolvedLocationResponse;
	}

	public ResolveBusinessPhoneResponse getResolvedPhoneResponse()
	{
		return resolvedPhoneResponse;
	}

	public void setResolvedPhoneResponse( ResolveBusinessPhoneResponse resolvedPhoneResponse )
	{
		this.resolvedPhoneResponse = resolvedPhoneResponse;
	}

	public ResultCode getResultCode()
	{
		return resultCode;
	}

	public void setResultCode( ResultCode resultCode )
	{
		this.resultCode = resultCode;
	}

	@Override
	public void initObjectFromMap( Map< String, Object > map )
	{
		// A response object is created only when objectToMap wrote a non-null stored entry for it;
		// otherwise it stays null.
		Map< String, Object > resolvedLocationResponseMap = ( Map< String, Object > ) map.get( "resolvedLocationResponse" );
		resolvedLocationResponse = resolvedLocationResponseMap != null ? new ResolvedLocationsResponse() : null;
		if( resolvedLocationResponse != null )
			resolvedLocationResponse.initObjectFromMap( resolvedLocationResponseMap );
		Map< String, Object > resolvedPhoneResponseMap = ( Map< String, Object > ) map.get( "resolvedPhoneResponse" );
		resolvedPhoneResponse = resolvedPhoneResponseMap != null ? new ResolveBusinessPhoneResponse() : null;
		if( resolvedPhoneResponse != null )
			resolvedPhoneResponse.initObjectFromMap( resolvedPhoneResponseMap );
		// The stored string must name a ResultCode constant, as objectToMap writes it;
		// Enum.valueOf throws on any other name.
		resultCode = ResultCode.valueOf( ( String ) map.get( "resultCode" ) );
	}

	@Override
	public Map< String, Object > objectToMap()
	{
		// Example: a call that resolved only locations gives resolvedLocationResponse mapped to
		// the payload's own map, resolvedPhoneResponse mapped to null, and resultCode mapped to
		// the code's name, such as SUCCESS.
		Map< String, Object > map = new HashMap<>();
		Map< String, Object > resolvedLocationResponseObjectToMap = resolvedLocationResponse != null ? resolvedLocationResponse
				.objectToMap() : null;
		map.put( "resolvedLocationResponse", resolvedLocationResponseObjectToMap );
		Map< String, Object > resolvedPhoneResponseObjectToMap = resolvedPhoneResponse != null ? resolvedPhoneResponse
				.objectToMap() : null;
		map.put( "resolvedPhoneResponse", resolvedPhoneResponseObjectToMap );
		map.put( "resultCode", resultCode.name() );
		return map;
	}

	@SuppressWarnings( "SimplifiableIfStatement" )
	@Override
	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		ResolverSdkResponseAuditObj that = ( ResolverSdkResponseAuditObj ) o;

		// Each payload is compared with its own equals, and null matches only null; the enum
		// result code is compared by identity.
		if( resolvedLocationResponse != null ? !resolvedLocationResponse.equals( that.resolvedLocationResponse ) : that.resolvedLocationResponse != null ) return false;
		if( resolvedPhoneResponse != null ? !resolvedPhoneResponse.equals( that.resolvedPhoneResponse ) : that.resolvedPhoneResponse != null ) return false;
		return resultCode == that.resultCode;

	}

	@Override
	public int hashCode()
	{
		// Combines the same three fields that equals compares, using the multiplier 31 and
		// counting null as 0.
		int result = resolvedLocationResponse != null ? resolvedLocationResponse.hashCode() : 0;
		result = 31 * result + ( resolvedPhoneResponse != null ? resolvedPhoneResponse.hashCode() : 0 );
		result = 31 * result + ( resultCode != null ? resultCode.hashCode() : 0 );
		return result;
	}
}
