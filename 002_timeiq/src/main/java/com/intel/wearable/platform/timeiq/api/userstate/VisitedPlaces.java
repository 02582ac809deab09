/*
 * A list of place IDs that can be turned into and rebuilt from a map under the key "ids". Besides
 * plain list operations it offers semantic lookup and removal using PlaceID.semanticlyEquals, and
 * two-way differences built either on equals or on those semantic methods.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitedPlaces extends ArrayList<PlaceID> implements IMappable {
    private static final String IDS = "ids";

    public VisitedPlaces() {
        super();
    }

    public VisitedPlaces(VisitedPlaces other) {
        super(other);
    }

    public boolean semanticContains(PlaceID id) {
        return semanticIndexOf(id) >= 0;
    }

    /**
     * Returns the first match or -1; a null id matches only a null element, since semanticlyEquals
     * cannot be called on null.
     */
    public int semanticIndexOf(PlaceID id) {
        if (id == null) {
            for (int i = 0; i < size(); i++) {
                if (get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < size(); i++) {
                if (id.semanticlyEquals(get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes at most one element, the first semantic match, even if later elements also match.
     */
    public boolean semanticRemove(PlaceID id) {
        int index = semanticIndexOf(id);
        if (index >= 0) {
            remove(index);
        }
        return index >= 0;
    }

    public boolean semanticRemoveAll(Collection<PlaceID> ids) {
        boolean modified = false;
        for (PlaceID id : ids) {
            // The call comes before the OR so that short-circuiting never skips a removal once
            // modified is true.
            modified = semanticRemove(id) || modified;
        }
        return modified;
    }

    /**
     * Both output lists are appended to, never cleared. Plain removeAll drops every equal
     * occurrence, so with this [A, A] and other [A] the first output stays empty. If other is
     * null, the first output gets a copy of this and the second is left alone.
     */
    public void getMutualDiff(VisitedPlaces other, VisitedPlaces inThisNotInOther, VisitedPlaces inOtherNotInThis) {
        if (inThisNotInOther != null) {
            inThisNotInOther.addAll(this);
            if (other != null) {
                inThisNotInOther.removeAll(other);
            }
        }
        if (inOtherNotInThis != null && other != null) {
            inOtherNotInThis.addAll(other);
            inOtherNotInThis.removeAll(this);
        }
    }

    /**
     * Calculate mutual difference using semantic methods comparison
     *
     * a.getMutualSemanticDiff(b, aNotIn, bNotIn);
     * calculates the elements in 'a' that are not in 'b' -> aNotIn
     * and the elements in 'b' that are not in 'a' -> bNotIn.
     * @param other
     * @param inThisNotInOther not in other
     * @param inOtherNotInThis not in this
     */
    public void getMutualSemanticDiff(VisitedPlaces other, VisitedPlaces inThisNotInOther, VisitedPlaces inOtherNotInThis) {
        // Each element of the other list removes one semantic match, so with this [A, A] and other
        // [A] the first output ends as [A], unlike the equals-based diff.
        if (inThisNotInOther != null) {
            inThisNotInOther.addAll(this);
            if (other != null)
                inThisNotInOther.semanticRemoveAll(other);
        }
        if (inOtherNotInThis != null && other != null) {
            inOtherNotInThis.addAll(other);
            inOtherNotInThis.semanticRemoveAll(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Clearing first makes the list mirror the map; a missing "ids" entry leaves it empty.
        clear();
        List<Map<String, Object>> objectMaps = (List<Map<String, Object>>) map.get(IDS);
        if (objectMaps != null) {
            for (Map<String, Object> objectMap : objectMaps) {
                PlaceID newId = new PlaceID();
                newId.initObjectFromMap(objectMap);
                add(newId);
            }
        }
    }


    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> ids = new ArrayList<>();
        for (PlaceID id : this) {
            ids.add(id.objectToMap());
        }
        map.put(IDS, ids);
        return map;
    }
}
