/*
 * Wraps a ready-made SQL string so the create/update strategies can return it as an
 * IGenericDaoQuery, handed back unchanged by getQuery.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoQuery;

public class StringDaoQuery implements IGenericDaoQuery<String> {

    private String m_query;

    public StringDaoQuery(String query) {
        this.m_query = query;
    }

    @Override
    public String getQuery() {
        return m_query;
    }
}
