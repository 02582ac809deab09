package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

/**
 * A dao that wraps another dao of the same type.
 */
public interface IDaoDecorator<T extends ITSOBaseDBObject> {

    IGenericDaoImpl<T> getDecoratedDao();
}
