/*
 * Orders sync objects by modification timestamp, oldest first, using < and > so long values cannot
 * overflow; stamps 100 and 200 give -1.
 */
package com.intel.wearable.platform.timeiq.dblayer.sync;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;

import java.util.Comparator;

public class SyncComparator<T extends ITSOSyncDbObject> implements Comparator<T>{

	@Override
	public int compare(T lhs, T rhs) {
		if (lhs.getModificationTimeStamp() < rhs.getModificationTimeStamp()){
			return -1;
		}
		else if (lhs.getModificationTimeStamp() > rhs.getModificationTimeStamp()){
			return 1;
		}
		else {
			return 0;
		}
	}

}
