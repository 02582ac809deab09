/*
 * Holds two lists of resolved locations, one for definite matches and one for plausible ones, and
 * converts them to and from a plain map holding one list of nested maps per key. initObjectFromMap
 * and objectToMap use the same two keys, so a map produced by one can be read back by the other,
 * with each element's conversion handed to ResolvedLocation. Equality and hashing cover both
 * lists, which are compared element by element.
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolved locations, split into definite and plausible results
 */

public class ResolvedLocationsResponse extends AResolverResponse implements IMappable {

    /**
     * Both lists stay null until a setter or initObjectFromMap assigns them.
     */
    List<ResolvedLocation> definiteResults; //ResolvedLocation for confirmed/definite results
    List<ResolvedLocation> plausibleResults; //ResolvedLocation for plausible results

    public List<ResolvedLocation> getDefiniteResults() {
        return definiteResults;
    }

    public void setDefiniteResults(List<ResolvedLocation> definiteResults) {
        this.definiteResults = definiteResults;
    }

    public List<ResolvedLocation> getPlausibleResults() {
        return plausibleResults;
    }

    public void setPlausibleResults(List<ResolvedLocation> plausibleResults) {
        this.plausibleResults = plausibleResults;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ResolvedLocationsResponse{");
        sb.append("definiteResults=").append(definiteResults);
        sb.append(", plausibleResults=").append(plausibleResults);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof lets a subclass instance compare equal to this class when both lists
        // match.
        if (!(o instanceof ResolvedLocationsResponse)) return false;

        ResolvedLocationsResponse that = (ResolvedLocationsResponse) o;

        if (definiteResults != null ? !definiteResults.equals(that.definiteResults) : that.definiteResults != null)
            return false;
        if (plausibleResults != null ? !plausibleResults.equals(that.plausibleResults) : that.plausibleResults != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes with the usual multiplier of 31; a null list adds 0, so a
        // response with both lists null hashes to 0.
        int result = definiteResults != null ? definiteResults.hashCode() : 0;
        result = 31 * result + (plausibleResults != null ? plausibleResults.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Both keys must be present with list values, since each list is iterated without a null
        // check, and each element must be a map of one ResolvedLocation's fields.
        List <Object> internalLocationsLst = (List)map.get("definiteResults");
        // New lists replace any earlier ones rather than being appended to, and the element order
        // from the map is kept.
        definiteResults = new ArrayList<>();
        for(Object currMap : internalLocationsLst) {
            ResolvedLocation tmp = new ResolvedLocation();
            tmp.initObjectFromMap((Map<String, Object>)currMap);
            definiteResults.add(tmp);
        }

        internalLocationsLst = (List)map.get("plausibleResults");
        plausibleResults = new ArrayList<>();
        for(Object currMap : internalLocationsLst) {
            ResolvedLocation tmp = new ResolvedLocation();
            tmp.initObjectFromMap((Map<String, Object>)currMap);
            plausibleResults.add(tmp);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        List <Object> lst = new ArrayList<>();
        // Both lists must be non-null here; an empty list stays an empty list in the map, e.g. no
        // plausible results gives "plausibleResults" mapped to an empty list.
        for(ResolvedLocation currObj : definiteResults)
            lst.add(currObj.objectToMap());
        map.put("definiteResults", lst);

        List <Object> lst1 = new ArrayList<>();
        for(ResolvedLocation currObj : plausibleResults)
            lst1.add(currObj.objectToMap());
        map.put("plausibleResults", lst1);

        return map;
    }
}
