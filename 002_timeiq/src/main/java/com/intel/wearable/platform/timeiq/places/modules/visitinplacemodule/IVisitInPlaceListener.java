/*
 * Callbacks that report when visits to a group of places start and when they end.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import java.util.Collection;

public interface IVisitInPlaceListener {
	
	public void onVisitInPlaceStart(Collection<VisitedPlace> visitedPlaces);
	public void onVisitInPlaceEnd(Collection<VisitedPlace> visitedPlaces);
}
