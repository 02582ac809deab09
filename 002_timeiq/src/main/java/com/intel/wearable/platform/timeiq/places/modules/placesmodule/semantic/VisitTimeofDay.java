package com.intel.wearable.platform.timeiq.places.modules.placesmodule.semantic;

/**
 * Managed visit at specific hours
 * Calculating visit criteria
 *
 */
interface VisitTimeofDay {

    /**
     * True if the hour of day is related to the visit type
     *
     * @return
     */
    boolean isVisitTime(long time, double longitude);

    /**
     * True if the stay is long enough to be counted as a visit.
     *
     * @param stayInMinutes
     * @return
     */
    boolean isLongStay(int stayInMinutes, double duration);

    /**
     * True when a visit may span midnight, so a change of day alone does not reset the accumulated
     * stay.
     */
    boolean isOvernightVisit();
}
