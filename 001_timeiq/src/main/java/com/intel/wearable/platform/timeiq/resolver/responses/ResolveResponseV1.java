/*
 * Carries the outcome of one place-resolution request: a request id, a status, and two lists of
 * resolved places, one definite and one plausible. initObjectFromMap and objectToMap convert it to
 * and from a string-keyed map under the same four keys, and each place converts itself with its
 * own map methods. isValidResponse accepts only the OK and REQUEST_FILTERED statuses. The lists
 * are held by reference, so a list passed to a constructor or setter is shared with the caller.
 */
package com.intel.wearable.platform.timeiq.resolver.responses;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedPlaceV1;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the full response of the resolveService, holding the definiteResult
 * and plausibleResults lists.
 *
 */
public class ResolveResponseV1 implements IMappable{

	private List<ResolvedPlaceV1> definiteResult;
	private List<ResolvedPlaceV1> plausibleResults;
	private String requestId;
	private ResultStatus status;


	/**
	 * Leaves every field null, so initObjectFromMap or the setters must fill it before
	 * objectToMap, which dereferences the status and both lists.
	 */
	public ResolveResponseV1() {
		super();
	}

	/**
	 * Both lists start empty, so results can be added and objectToMap can iterate them without
	 * further setup.
	 */
	public ResolveResponseV1(String requestID, ResultStatus status ) {
		this.requestId=requestID;	
		this.definiteResult=new ArrayList<ResolvedPlaceV1>();
		this.plausibleResults = new ArrayList<ResolvedPlaceV1>();
		this.status = status;
	}

	/**
	 * Stores the given lists themselves, so later changes by the caller show through.
	 */
	public ResolveResponseV1(List<ResolvedPlaceV1> definite,List<ResolvedPlaceV1> plausible, String requestID, ResultStatus status) {
		this.requestId=requestID;
		this.definiteResult=definite;
		this.plausibleResults=plausible;
		this.status=status;
	}

	public List<ResolvedPlaceV1> getDefiniteResult() {
		return definiteResult;
	}

	public void setDefiniteResult(List<ResolvedPlaceV1> definiteResult) {
		this.definiteResult = definiteResult;
	}

	public List<ResolvedPlaceV1> getPlausibleResults() {
		return plausibleResults;
	}

	public void setPlausibleResults(List<ResolvedPlaceV1> plausibleResults) {
		this.plausibleResults = plausibleResults;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	public ResultStatus getStatus() {
		return status;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}


	/**
	 * this method is responsible to check if the response status is 'valid'
	 * @return true if valid
	 */
	public boolean isValidResponse(){
		// A null status counts as invalid, and any status other than the two accepted ones also
		// returns false.
		if(status!=null && (status.equals(ResultStatus.OK) || status.equals(ResultStatus.REQUEST_FILTERED))){
			return true;
		}
		else {
			return false;
		}
	}


	


	@Override
	public int hashCode() {
		// Multiplies by 31 over all four fields, with null mapped to 0; with every field null the
		// result is 31^4, which is 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((definiteResult == null) ? 0 : definiteResult.hashCode());
		result = prime * result + ((plausibleResults == null) ? 0 : plausibleResults.hashCode());
		result = prime * result + ((requestId == null) ? 0 : requestId.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ResolveResponseV1 other = (ResolveResponseV1)obj;
		if (definiteResult == null) {
			if (other.definiteResult != null) return false;
		}
		else if (!definiteResult.equals(other.definiteResult)) return false;
		if (plausibleResults == null) {
			if (other.plausibleResults != null) return false;
		}
		else if (!plausibleResults.equals(other.plausibleResults)) return false;
		if (requestId == null) {
			if (other.requestId != null) return false;
		}
		else if (!requestId.equals(other.requestId)) return false;
		// Enum constants are singletons, so an identity comparison is enough and also handles null
		// on either side.
		if (status != other.status) return false;
		return true;
	}
	
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			this.requestId = (String) map.get("requestId");
			String statusString = (String) map.get("status");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name that is not a ResultStatus
				// constant; an absent status leaves the current value unchanged.
				this.status = ResultStatus.valueOf(statusString);
			}
			// Both lists must be present in the map, because a for-each over a null list throws
			// NullPointerException. Each element must be a nested map for one ResolvedPlaceV1.
			List definiteResultlst = (List) map.get("definiteResult");
			this.definiteResult = new ArrayList<>();
			for (Map currMap : (List<Map>) definiteResultlst) {
				ResolvedPlaceV1 tmp = new ResolvedPlaceV1();
				tmp.initObjectFromMap(currMap);
				definiteResult.add(tmp);
			}
			List plausibleResultslst = (List) map.get("plausibleResults");
			this.plausibleResults = new ArrayList<>();
			for (Map currMap : (List<Map>) plausibleResultslst) {
				ResolvedPlaceV1 tmp = new ResolvedPlaceV1();
				tmp.initObjectFromMap(currMap);
				plausibleResults.add(tmp);
			}
		}
	}


	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("requestId", this.requestId);
		// Requires a non-null status, written by name so that initObjectFromMap can read it back
		// with valueOf.
		map.put("status", this.status.name());
		List lst = new ArrayList<>();
		for (ResolvedPlaceV1 currObj : this.definiteResult) {
			lst.add(currObj.objectToMap());
		}
		map.put("definiteResult", lst);
		List lst1 = new ArrayList<>();
		for (ResolvedPlaceV1 currObj : this.plausibleResults) {
			lst1.add(currObj.objectToMap());
		}
		map.put("plausibleResults", lst1);
		return map;
	}
}
