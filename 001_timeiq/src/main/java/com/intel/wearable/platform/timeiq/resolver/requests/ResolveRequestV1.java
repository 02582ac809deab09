/*
 * Describes a request to resolve a free-text expression. It carries the query text, a center
 * coordinate, a result limit, user and request IDs, an optional calendar event, flow and
 * meeting-resolver types, and the client's time zone and timestamp. The two argument constructors
 * stamp the time and zone at creation; the no-argument constructor leaves them null for
 * initObjectFromMap to fill. objectToMap and initObjectFromMap convert to and from a string-keyed
 * map, and equals and hashCode compare the same ten fields that map holds. HTTP headers pass only
 * through the authentication interface.
 */
package com.intel.wearable.platform.timeiq.resolver.requests;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.IAutenticacion;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.MeetingResolverType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ResolveRequestV1 implements IMappable,IAutenticacion {

	private String expression;
	private TSOCoordinate centerLatLong;
	private Short maxNumberOfResults;
	private String userId;
	private String requestId;
	private UniqueCalendarEvent calendarEvent;
	private FlowType flowType;
	private MeetingResolverType meetingResolverType;
	private String timeZone; // of client. 
	/**
	 * Boxed, so it stays null for a request built with the no-argument constructor or read from a
	 * map without this key; getTimeStamp reports that case as 0.
	 */
	private Long timeStamp; // of request. 
	/**
	 * Used only by the authentication interface methods; it is left out of the map form, equals
	 * and hashCode.
	 */
	private Map<String, String> httpHeaders;

	/**
	 * Leaves every field null, including timeStamp and timeZone, so that initObjectFromMap can
	 * rebuild a request from a map.
	 */
	public ResolveRequestV1() {
		
	}
	public ResolveRequestV1(
			String expression, TSOCoordinate centerLatLong,
			Short maxNumberOfResults, String userId, String requestID,
			UniqueCalendarEvent calendarEvent, FlowType flowType) {
		super();
		this.expression = expression;
		this.centerLatLong = centerLatLong;
		this.maxNumberOfResults = maxNumberOfResults;
		this.userId = userId;
		this.requestId = requestID;
		this.calendarEvent = calendarEvent;
		this.flowType = flowType;
		// Stamps the creation time in epoch milliseconds and the long display name of the JVM
		// default time zone in the default locale, such as "Central European Time"; the zone ID
		// itself is not kept.
		this.timeStamp = System.currentTimeMillis();
		this.timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
	}

	/**
	 * Same as the fuller constructor, but requestId and calendarEvent stay null;
	 * meetingResolverType is null after either constructor.
	 */
	public ResolveRequestV1(
			String expression, TSOCoordinate centerLatLong,
			Short maxNumberOfResults, String userId, 
			FlowType flowType) {
		super();
		this.expression = expression;
		this.centerLatLong = centerLatLong;
		this.maxNumberOfResults = maxNumberOfResults;
		this.userId = userId;
		this.flowType = flowType;
		this.timeStamp = System.currentTimeMillis();
		this.timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public TSOCoordinate getCenterLatLong() {
		return centerLatLong;
	}

	public void setCenterLatLong(TSOCoordinate centerLatLong) {
		this.centerLatLong = centerLatLong;
	}

	public Short getMaxNumberOfResults() {
		return this.maxNumberOfResults;
	}

	public void setMaxNumberOfResults(Short maxNumberOfResults) {
		this.maxNumberOfResults = maxNumberOfResults;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public UniqueCalendarEvent getCalendarEvent() {
		return calendarEvent;
	}

	public void setCalendarEvent(UniqueCalendarEvent calendarEvent) {
		this.calendarEvent = calendarEvent;
	}

	public FlowType getFlowType() {
		return flowType;
	}

	public void setFlowType(FlowType flowType) {
		this.flowType = flowType;
	}

	/**
	 * @return the meetingResolverType
	 */
	public MeetingResolverType getMeetingResolverType() {
		return meetingResolverType;
	}

	/**
	 * @param meetingResolverType the meetingResolverType to set
	 */
	public void setMeetingResolverType(MeetingResolverType meetingResolverType) {
		this.meetingResolverType = meetingResolverType;
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		// Unboxes with a 0 fallback, so an unset stamp reads as epoch 0 instead of throwing
		// NullPointerException.
		return timeStamp == null ? 0L : timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> entity) {
		// A null map is ignored. For a non-null map, string fields take their entry or null, while
		// nested objects, enums and numbers are replaced only when their key is present.
		if (entity != null){
			this.expression = (String) entity.get("expression");
			Map<String, Object> map = (Map<String, Object>)entity.get("centerLatLong");
			if (map != null) {
				this.centerLatLong = new TSOCoordinate();
				this.centerLatLong.initObjectFromMap(map);
			}
			// Any Number is accepted and narrowed with shortValue, so an Integer 25 and a Double
			// 25.9 both become 25.
			Number number = (Number) entity.get("maxNumberOfResults");
			if (number != null) {
				this.maxNumberOfResults = number.shortValue();
			}
			this.userId = (String) entity.get("userId");
			this.requestId = (String) entity.get("requestId");
			map = (Map<String, Object>)entity.get("calendarEvent");
			if (map != null) {
				this.calendarEvent = new UniqueCalendarEvent();
				this.calendarEvent.initObjectFromMap(map);
			}
			// valueOf needs the exact constant name that objectToMap writes; any other text throws
			// IllegalArgumentException.
			String enumStr = (String) entity.get("flowType");
			if (enumStr != null) {
				this.flowType = FlowType.valueOf(enumStr);
			}
			enumStr = (String) entity.get("meetingResolverType");
			if (enumStr != null) {
				this.meetingResolverType = MeetingResolverType.valueOf(enumStr);
			}
			this.timeZone = (String) entity.get("timeZone");
			
			// Read as a Number so that an Integer or Double produced by a serializer still works;
			// longValue drops any fraction.
			number = (Number) entity.get("timeStamp");
			if (number != null) {
				this.timeStamp = number.longValue();
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		// Nested objects and enums are left out when null, while strings, the limit and timeStamp
		// are put even when null. A request built with the no-argument constructor therefore maps
		// timeStamp to null rather than 0.
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("expression", this.expression);
		if (this.centerLatLong!=null) {
			entity.put("centerLatLong", this.centerLatLong.objectToMap());
		}
		entity.put("maxNumberOfResults",this.maxNumberOfResults);
		entity.put("userId", this.userId);
		entity.put("requestId", this.requestId);
		if (this.calendarEvent!=null) {
			entity.put("calendarEvent", this.calendarEvent.objectToMap());
		}
		if (this.flowType!=null) {
			entity.put("flowType", this.flowType.name());
		}
		if (this.meetingResolverType !=null) {
			entity.put("meetingResolverType", this.meetingResolverType.name());
		}
		entity.put("timeZone", this.timeZone);
		entity.put("timeStamp", this.timeStamp);
		return entity; 
	}

	@Override
	public int hashCode() {
		// Folds the same ten fields that equals compares, with null counting as 0; httpHeaders is
		// excluded from both methods.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((calendarEvent == null) ? 0 : calendarEvent.hashCode());
		result = prime * result + ((centerLatLong == null) ? 0 : centerLatLong.hashCode());
		result = prime * result + ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + ((flowType == null) ? 0 : flowType.hashCode());
		result = prime * result + ((maxNumberOfResults == null) ? 0 : maxNumberOfResults.hashCode());
		result = prime * result + ((meetingResolverType == null) ? 0 : meetingResolverType.hashCode());
		result = prime * result + ((requestId == null) ? 0 : requestId.hashCode());
		// Because the creation time is included, two requests built from identical arguments in
		// different milliseconds hash and compare as different.
		result = prime * result + ((timeStamp == null) ? 0 : timeStamp.hashCode());
		result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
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
		ResolveRequestV1 other = (ResolveRequestV1) obj;
		if (calendarEvent == null) {
			if (other.calendarEvent != null)
				return false;
		} else if (!calendarEvent.equals(other.calendarEvent))
			return false;
		if (centerLatLong == null) {
			if (other.centerLatLong != null)
				return false;
		} else if (!centerLatLong.equals(other.centerLatLong))
			return false;
		if (expression == null) {
			if (other.expression != null)
				return false;
		} else if (!expression.equals(other.expression))
			return false;
		// Enum fields are compared by reference, which also treats two nulls as equal.
		if (flowType != other.flowType)
			return false;
		if (maxNumberOfResults == null) {
			if (other.maxNumberOfResults != null)
				return false;
		} else if (!maxNumberOfResults.equals(other.maxNumberOfResults))
			return false;
		if (meetingResolverType != other.meetingResolverType)
			return false;
		if (requestId == null) {
			if (other.requestId != null)
				return false;
		} else if (!requestId.equals(other.requestId))
			return false;
		if (timeStamp == null) {
			if (other.timeStamp != null)
				return false;
		} else if (!timeStamp.equals(other.timeStamp))
			return false;
		if (timeZone == null) {
			if (other.timeZone != null)
				return false;
		} else if (!timeZone.equals(other.timeZone))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}
	@Override
	public Map<String, String> getHttpHeader() {
		// Returns the stored map reference itself, not a copy.
		return this.httpHeaders;
	}
	@Override
	public void setHttpHeader(Map<String, String> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
}
