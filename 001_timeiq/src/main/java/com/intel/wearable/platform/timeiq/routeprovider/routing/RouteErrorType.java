/*
 * Lists the kinds of route failure, each tied to a fixed numeric id. fromId maps the number back
 * to its constant and getId exposes it, so the id, not the ordinal, is the stable numeric form.
 */
package com.intel.wearable.platform.timeiq.routeprovider.routing;

public enum RouteErrorType {
	NOT_AUTHENTICATED(1),
	EXTERNAL_PROVIDER_DID_NOT_RESPOND(2),
	EXTERNAL_PROVIDER_FAILURE(3),
	MISSING_MANDATORY_FIELD(4),
	ILLEGAL_PARAMETER_VALUE(5),
	SERVER_ERROR(6),
	EVENT_TOO_FAR_FOR_NAVIGATION(7),
	EVENT_IS_OVERDUE(8),
	EVENT_CANNOT_BE_REACHED_IN_TIME(9),
	NO_ROUTE_TO_EVENT(10),
	SEARCH_TERM_NOT_SUPPORTED(11),
	INSUFFICIENT_ACCURACY(12),
	UNRESOLVED_LOCATION(13);

	private final int id;

	RouteErrorType(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Produces, for example, "RouteErrorType [id=6, name=SERVER_ERROR]" instead of the bare
		// constant name.
		return "RouteErrorType [id=" + id + ", name=" + name() + "]";
	}

	/**
	 * Ids run from 1 to 13 in declaration order. Any other value, such as 0 or 14, throws a
	 * RuntimeException, so a new constant needs a matching case here.
	 */
	public static RouteErrorType fromId(int id) {
		switch (id) {
			case 1:
				return NOT_AUTHENTICATED;
			case 2:
				return EXTERNAL_PROVIDER_DID_NOT_RESPOND;
			case 3:
				return EXTERNAL_PROVIDER_FAILURE;
			case 4:
				return MISSING_MANDATORY_FIELD;
			case 5:
				return ILLEGAL_PARAMETER_VALUE;
			case 6:
				return SERVER_ERROR;
			case 7:
				return EVENT_TOO_FAR_FOR_NAVIGATION;
			case 8:
				return EVENT_IS_OVERDUE;
			case 9:
				return EVENT_CANNOT_BE_REACHED_IN_TIME;
			case 10:
				return NO_ROUTE_TO_EVENT;
			case 11:
				return SEARCH_TERM_NOT_SUPPORTED;
			case 12:
				return INSUFFICIENT_ACCURACY;
			case 13:
				return UNRESOLVED_LOCATION;
			default:
				throw new RuntimeException("unknown RouteErrorType id value: " + id);
		}
	}

	public int getId() {
		return id;
	}
}
