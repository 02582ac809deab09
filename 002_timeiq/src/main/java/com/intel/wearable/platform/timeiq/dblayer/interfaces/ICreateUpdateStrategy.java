package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * Gives the query a dao runs when its database is created or upgraded
 */
public interface ICreateUpdateStrategy {

    IGenericDaoQuery<String> onCreateDB() throws TSODBException;

    IGenericDaoQuery<String> onUpdateDB() throws TSODBException;
}
