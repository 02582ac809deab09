/*
 * Combines file-backed storage of SyncObject rows with the two sync queries of ISyncDao. Reads and
 * writes of SyncObject go through the inherited GenericFileDao, while the source-type queries are
 * forwarded to an ISyncDao, either a new SyncDao or one supplied by the caller.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.file;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.ISyncDao;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules.SyncDao;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.Collection;

public class SyncFileDao extends GenericFileDao<SyncObject> implements ISyncDao {

    /**
     * Receives both sync queries; the default SyncDao is constructed with no reference to this dao
     * or its file storage.
     */
    private ISyncDao m_syncDao;

    public SyncFileDao(IDBSourceDefinition idbSourceDefinition) {
        super(idbSourceDefinition, SyncObject.class);
        m_syncDao=new SyncDao();
    }

    /**
     * Same storage setup as the one-argument constructor, but the sync queries go to the given
     * helper instead of a new SyncDao.
     */
    public SyncFileDao(IDBSourceDefinition idbSourceDefinition, ISyncDao syncDao) {
        super(idbSourceDefinition, SyncObject.class);
        m_syncDao=syncDao;
    }

    @Override
    public Collection<SyncObject> getAllObjectsBySourceType(String userId,
            Class<? extends ITSOBaseDBObject> deserializeClassName) throws TSODBException {
        return m_syncDao.getAllObjectsBySourceType(userId, deserializeClassName);
    }

    @Override
    public Collection<SyncObject> getFirstXObjectsBySourceType(DaoType daoType, int x) throws TSODBException {
        return m_syncDao.getFirstXObjectsBySourceType(daoType, x);
    }

}
