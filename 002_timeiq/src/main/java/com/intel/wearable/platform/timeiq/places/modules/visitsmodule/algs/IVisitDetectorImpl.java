/*
 * Defines a visit detection algorithm that the visits module feeds with Wi-Fi scans and location
 * fixes and queries for found visits and the current one. It also holds visit listeners, and
 * getVisitListeners lets the module move them to a replacement detector.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

import java.util.List;

public interface IVisitDetectorImpl {

    void onWifiRecieve(WifiScan scan);
    void onLocationRecieve(ILocationData locationData);
    void registerVisitListener(IVisitListener listener);
    List<IVisitListener> getVisitListeners();
    void unregisterVisitListener(IVisitListener listener);
    List<Visit> getVisits();
    Visit getCurrentVisit();
    void rePlayVisits();
    void reportVisitEnd( Visit visit);
    void reportVisitBegin(Visit visit);
}
