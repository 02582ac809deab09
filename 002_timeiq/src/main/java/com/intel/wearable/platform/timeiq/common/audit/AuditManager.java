/*
 * Collects audit events and forwards them to the cloud. audit wraps an object with version, user
 * id, label, time and time zone, then appends it to audit storage on a shared pool of four
 * threads. Forwarding, either through flush or started by the strategy, asks the storage to move
 * its contents to this object, whose transfer sends the stream through the HTTP audit transmitter.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorage;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.IStorageManager;
import com.intel.wearable.platform.timeiq.common.storage.basicstorage.ITransfer;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOAuditObject;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuditManager implements IAuditManager, IForwarder, ITransfer {
    //region Fields
    private static final String TAG = "TSO " + AuditManager.class.getSimpleName();
    private final IAuthorizationManager m_authMgr;
    private final IStorage<TSOAuditObject> m_storage;
    private final IHttpAuditTransmitter m_transmitter;
    private final IAuditForwardStrategy m_strategy;
    /**
     * Static, so every AuditManager shares these four threads; events audited back to back may be
     * appended in either order.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private final ITSOLogger m_logger;
    //endregion

    //region Constructor
    public AuditManager() {
        this(ClassFactory.getInstance());
    }

    public AuditManager(ClassFactory classFactory) {
        this(classFactory.resolve(IAuthorizationManager.class),
                classFactory.resolve(IHttpAuditTransmitter.class),
                classFactory.resolve(IAuditForwardStrategy.class),
                classFactory.resolve(IStorageManager.class),
                CommonClassPool.getTSOLogger());
    }

    public AuditManager(IAuthorizationManager authMgr, IHttpAuditTransmitter transmitter,
                        IAuditForwardStrategy strategy, IStorageManager storageManager, ITSOLogger logger) {
        m_logger = logger;
        m_authMgr = authMgr;
        m_storage = storageManager.getAuditStorage();
        m_transmitter = transmitter;
        m_strategy = strategy;
        // Called last, after every field is assigned, because the strategy receives this object as
        // its forwarder and may later call forward.
        m_strategy.init(this);
    }
    //endregion

    //region IAuditManager implementation
    @Override
    public void audit(IMappable object, eAuditLabels label) {
        TSOAuditObject event = new TSOAuditObject();
        event.setAuditVersion(AuditSettings.AUDIT_VERSION);
        TSOUserInfo userId = m_authMgr.getUserInfo();
        // Without user info the event carries no user id and the object is not stamped with one.
        if (userId != null) {
            String userIdString = userId.getIdentifier();
            event.setUserId(userIdString);
            if (object instanceof ITSOSyncDbObject) {
                ((ITSOSyncDbObject) object).setUserId(userIdString);
            }
        }
        event.setCollectionAlias(label);
        event.setCurrentTime(System.currentTimeMillis());
        // Resolves the time utility from the global factory, not from any factory passed to the
        // constructor.
        event.setTimezone(ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getTimeZoneId());
        event.setData(object);

        //append to the audit storage asynchronously
        store(event);
    }

    @Override
    public void flush() {
        // Runs on the caller's thread, unlike store.
        forward();
    }
    //endregion

    //region ITransfer implementation
    @Override
    public boolean transfer(InputStream inputStream) {
        return m_transmitter.send(inputStream);
    }
    //endregion

    //region Protected methods
    protected void store(final TSOAuditObject object) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are caught and logged inside the task, so the pool thread keeps
                    // running and audit never sees the error.
                    m_storage.append(object);
                } catch (Exception e) {
                    m_logger.addToLog(true, TAG, "Failed to append object to storage", e);
                }
            }
        });
    }
    //endregion

    //region IForwarder implementation
    @Override
    public void forward() {
        // Passes this manager as the transfer target for the storage's move.
        m_storage.move(this);
    }
    //endregion
}
