package com.intel.wearable.platform.timeiq.places.datatypes.place;

/**
 * Notified when a place detection run ends, whether it succeeded or not.
 */
public interface IPlaceListener {
    void onDetectionFinished();
}
