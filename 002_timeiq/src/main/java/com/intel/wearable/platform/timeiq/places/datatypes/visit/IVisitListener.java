package com.intel.wearable.platform.timeiq.places.datatypes.visit;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;

/**
 * Receives visit start and end events. The engine passes registrations straight to the visit
 * detection module.
 */
public interface IVisitListener {
    /**
     * when venue visit start.
     * @param visit the visit
     */
    void onVisitStarted(IVisitEntry visit);

    /**
     * when venue visit end.
     * @param visit the visit
     */
    void onVisitEnded(IVisitEntry visit);
}
