package com.intel.wearable.platform.timeiq.routeprovider.response;

import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;

/**
 * Base of the route responses: holds the error the server reported, or null on success. The field
 * is named "error" as in the JSON the server sends.
 */
public abstract class AResponseObject {
	private RouteError error;

	public RouteError getError() {
		return error;
	}

	public void setError(RouteError error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "error=" + error;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AResponseObject other = (AResponseObject) obj;
		if (error == null) {
			if (other.error != null)
				return false;
		} else if (!error.equals(other.error))
			return false;
		return true;
	}
}
