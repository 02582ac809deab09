/*
 * Origins of a manual place, stored by constant name, so renaming a constant breaks loading.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places;

public enum ManualPlaceSource {
    USER, CALENDAR, RECENT;
}
