/*
 * Contract for a map-convertible stored object: a readable and replaceable id, a creation time,
 * and a settable last-user-interaction time.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

public interface ITSOBaseDBObject extends IMappable {
    String getObjectId();

    void setObjectId(String id);

    long getCreationTime();

	long getLastUserInteractionTime();

	void setLastUserInteractionTime(long lastUserInteractionTime);
}
