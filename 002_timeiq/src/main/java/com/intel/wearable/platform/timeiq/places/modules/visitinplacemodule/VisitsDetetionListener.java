/*
 * Forwards each visit start and end reported through IVisitListener to the matching onVisitStart
 * or onVisitEnd of the VisitInPlaceModule given at construction, adding no filtering or state.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;

public class VisitsDetetionListener implements IVisitListener {
	private final VisitInPlaceModule visitInPlaceModule;
	
	
	public VisitsDetetionListener(VisitInPlaceModule metavisits) {
	    visitInPlaceModule=metavisits;
	}



	@Override
	public void onVisitStarted(IVisitEntry visit) {
	  visitInPlaceModule.onVisitStart(visit);
	    
	}

	@Override
	public void onVisitEnded(IVisitEntry visit) {
	    visitInPlaceModule.onVisitEnd(visit);
	   
	    
	}

}
