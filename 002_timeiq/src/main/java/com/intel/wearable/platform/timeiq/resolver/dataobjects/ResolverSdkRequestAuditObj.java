/*
 * Audit record of one resolver search request, converted to and from a string-keyed map.
 * objectToMap writes each field under its own name, turning the location into a nested map and the
 * flow type into its constant name. initObjectFromMap reverses this and overwrites every field, so
 * a missing key gives null. equals and hashCode cover all six fields.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.HashMap;
import java.util.Map;

/**
 * Request half of the audit record: what was searched, where, how many results were asked for,
 * in which flow, by which user and under which request id. Any field may be null.
 */
class ResolverSdkRequestAuditObj implements IMappable
{
	String searchTerm;

	TSOPlace searchLocation;

	Integer maxResults;

	FlowType flowType;

	String userId;

	String requestId;

	public ResolverSdkRequestAuditObj()
	{
	}

	public ResolverSdkRequestAuditObj( String searchTerm, TSOPlace searchLocation, Integer maxResults, FlowType flowType,
			String userId, String requestId )
	{
		this.searchTerm = searchTerm;
		this.searchLocation = searchLocation;
		this.maxResults = maxResults;
		this.flowType = flowType;
		this.userId = userId;
		this.requestId = requestId;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void initObjectFromMap( Map< String, Object > map )
	{
		// The map itself must be non-null; every field below is assigned, so no value from an
		// earlier state survives a read.
		searchTerm = ( String ) map.get( "searchTerm" );
		// The location comes back as the nested map that objectToMap produced with
		// TSOPlace.objectToMap, hence the unchecked cast.
		Map< String, Object > locationMap = ( Map< String, Object > ) map.get( "searchLocation" );
		// Reset first so that a missing or null location entry clears any place held from before,
		// instead of keeping it.
		searchLocation = null;
		if( locationMap != null )
		{
			searchLocation = new TSOPlace();
			searchLocation.initObjectFromMap( locationMap );
		}
		// Numbers may come back as another Number type (e.g. Double from JSON).
		Number maxResultsNumber = ( Number ) map.get( "maxResults" );
		// For example, a stored 5 read back as the Double 5.0 becomes the Integer 5; a fractional
		// value such as 5.7 is truncated to 5.
		maxResults = maxResultsNumber != null ? maxResultsNumber.intValue() : null;
		String flowTypeName = ( String ) map.get( "flowType" );
		// valueOf needs an exact constant name and throws IllegalArgumentException for any other
		// text, so stored names must match the current FlowType constants.
		flowType = flowTypeName != null ? FlowType.valueOf( flowTypeName ) : null;
		userId = ( String ) map.get( "userId" );
		requestId = ( String ) map.get( "requestId" );
	}

	@Override
	public Map< String, Object > objectToMap()
	{
		Map< String, Object > map = new HashMap<>();
		map.put( "searchTerm", searchTerm );
		// Nested as a map rather than stored as the TSOPlace object, so the whole record stays
		// made of plain map values.
		map.put( "searchLocation", searchLocation != null ? searchLocation.objectToMap() : null );
		map.put( "maxResults", maxResults );
		// Written as its name so that initObjectFromMap can read it back with valueOf.
		map.put( "flowType", flowType != null ? flowType.name() : null );
		map.put( "userId", userId );
		map.put( "requestId", requestId );
		return map;
	}

	@SuppressWarnings( "SimplifiableIfStatement" )
	@Override
	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		ResolverSdkRequestAuditObj that = ( ResolverSdkRequestAuditObj ) o;

		if( searchTerm != null ? !searchTerm.equals( that.searchTerm ) : that.searchTerm != null ) return false;
		if( searchLocation != null ? !searchLocation.equals( that.searchLocation ) : that.searchLocation != null ) return false;
		if( maxResults != null ? !maxResults.equals( that.maxResults ) : that.maxResults != null ) return false;
		// Enum constants are singletons, so reference comparison is enough and also covers both
		// sides being null.
		if( flowType != that.flowType ) return false;
		if( userId != null ? !userId.equals( that.userId ) : that.userId != null ) return false;
		return requestId != null ? requestId.equals( that.requestId ) : that.requestId == null;
	}

	@Override
	public int hashCode()
	{
		// Uses the same six fields as equals, each null counted as 0 and folded in with the factor
		// 31, so equal records hash alike.
		int result = searchTerm != null ? searchTerm.hashCode() : 0;
		result = 31 * result + ( searchLocation != null ? searchLocation.hashCode() : 0 );
		result = 31 * result + ( maxResults != null ? maxResults.hashCode() : 0 );
		result = 31 * result + ( flowType != null ? flowType.hashCode() : 0 );
		result = 31 * result + ( userId != null ? userId.hashCode() : 0 );
		result = 31 * result + ( requestId != null ? requestId.hashCode() : 0 );
		return result;
	}
}
