package com.intel.wearable.platform.timeiq.api.resolver;

/**
 * Each location is tagged with one of these types. UNKNOWN is the catch-all when there is
 * something but no other type fits.
 */
public enum LocationType {
    ADDRESS,            //Address type
    ONLINE,             //A location which is actually not a location (link, skype...)
    PHONE,              //A location which is actually not a location but a phone number
    POI,                //POI type
    USER_PLACES,        //A location listed as frequent place of the user
    AREA,               //Area types
    INTEL_BUILDINGS,    //Office building
    UNKNOWN             //for cases in which there's something but other types do not apply
}
