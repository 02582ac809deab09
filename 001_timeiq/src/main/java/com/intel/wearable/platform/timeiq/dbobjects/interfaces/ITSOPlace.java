/*
 * A synced stored record that adds a settable center coordinate and a read-only address.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

public interface ITSOPlace extends ITSOSyncDbObject {

    Coord getCenter();

    void setCenter(Coord center);

    String getAddress();

}
