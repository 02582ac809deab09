package com.intel.wearable.platform.timeiq.dblayer.interfaces;

/**
 * A query for the underlying database, in the form Q the database takes
 */
public interface IGenericDaoQuery<Q> {

    Q getQuery();
}
