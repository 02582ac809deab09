/*
 * Kinds of module; ExternalPlacesModule reports ExternalPlaces from getModuleType.
 */
package com.intel.wearable.platform.timeiq.places.modules.modulesapi;

public enum ModuleType {
    Places, Visits, VisitInPlaces, Motion, ExternalPlaces, SemanticDetected;
}
