/*
 * A stored object with an owning user id and a settable modification stamp, which ATSOSyncDbObject
 * keeps in milliseconds.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces;

public interface ITSOSyncDbObject extends ITSOBaseDBObject {

    String getUserId();

    void setUserId(String userId);

    long getModificationTimeStamp();

    void setModificationTimeStamp(long timeStamp);

}
