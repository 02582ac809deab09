package com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi;

/**
 * A wifi access point seen at a Location. Nothing reads its fields yet, so it carries none.
 */
public class AP {
}
