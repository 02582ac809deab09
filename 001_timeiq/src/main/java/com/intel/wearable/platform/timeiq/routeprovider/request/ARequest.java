/*
 * Base for route request types that carries a client timestamp string and bases equals and
 * hashCode on it, so subclasses can chain to super for that field.
 */
package com.intel.wearable.platform.timeiq.routeprovider.request;

public class ARequest {
	
	private String clientTimestamp;

	
	/**
	 * Protected, so instances are made only through subclasses or from within this package.
	 */
	protected ARequest() {
		super();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((clientTimestamp == null) ? 0 : clientTimestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Matching on getClass means instances of two different subclasses are never equal, even
		// when their timestamps agree.
		if (getClass() != obj.getClass())
			return false;
		ARequest other = (ARequest) obj;
		if (clientTimestamp == null) {
			if (other.clientTimestamp != null)
				return false;
		} else if (!clientTimestamp.equals(other.clientTimestamp))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ARequest [clientTimestamp=" + clientTimestamp + "]";
	}

	public String getClientTimestamp() {
		return clientTimestamp;
	}

	public void setClientTimestamp(String clientTimestamp) {
		this.clientTimestamp = clientTimestamp;
	}

}
