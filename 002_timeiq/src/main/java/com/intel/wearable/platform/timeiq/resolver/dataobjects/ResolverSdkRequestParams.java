/*
 * Holds the inputs of a resolver search in a plain mutable object: the search term, the place to
 * search around, a result cap and the API type the caller chose. It has no logic beyond its
 * constructors and accessors.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

/*
Parameters of a resolver SDK search request.
 */
public class ResolverSdkRequestParams
{
	String searchTerm;
	TSOPlace location;
	/**
	 * Defaults to 20; the no-argument and three-argument constructors keep that value, and only
	 * the four-argument constructor or the setter change it.
	 */
	int maxParams = 20;
	ResolverApiType userApiChoice;


	public ResolverSdkRequestParams()
	{
	}

	public ResolverSdkRequestParams( String searchTerm, TSOPlace location, ResolverApiType chosenApiType )
	{
		this.searchTerm = searchTerm;
		this.location = location;
		this.userApiChoice = chosenApiType;
	}

	public ResolverSdkRequestParams( String searchTerm, TSOPlace location, int maxParams, ResolverApiType chosenApiType )
	{
		this.searchTerm = searchTerm;
		this.location = location;
		this.userApiChoice = chosenApiType;
		this.maxParams = maxParams;
	}

	public String getSearchTerm()
	{
		return searchTerm;
	}

	public void setSearchTerm( String searchTerm )
	{
		this.searchTerm = searchTerm;
	}

	public TSOPlace getLocation()
	{
		return location;
	}

	public void setLocation( TSOPlace location )
	{
		this.location = location;
	}

	public int getMaxParams()
	{
		return maxParams;
	}

	public void setMaxParams( int maxParams )
	{
		this.maxParams = maxParams;
	}

	public ResolverApiType getUserApiChoice()
	{
		return userApiChoice;
	}

	public void setUserApiChoice( ResolverApiType userApiChoice )
	{
		this.userApiChoice = userApiChoice;
	}
}
