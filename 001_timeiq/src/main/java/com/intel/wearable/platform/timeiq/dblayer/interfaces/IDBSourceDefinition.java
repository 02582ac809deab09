/*
 * Describes a database source: for each stored object class, its DataBaseControl value and
 * collection name, plus the set of DAO classes.
 */
package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.Set;

public interface IDBSourceDefinition {
	DataBaseControl getDbControl(Class<? extends ITSOBaseDBObject> object);
	String getDbCollectionName(Class<? extends ITSOBaseDBObject> object);
	Set<Class<? extends ITSOBaseDBObject>> getDaoClasses();
}
