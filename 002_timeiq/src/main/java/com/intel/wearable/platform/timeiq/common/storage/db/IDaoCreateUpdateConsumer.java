package com.intel.wearable.platform.timeiq.common.storage.db;

import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDbPlatformImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

/**
 * A dao that builds or upgrades its own table when its database is created or upgraded
 */
public interface IDaoCreateUpdateConsumer {

    void onCreateCommand(IDbPlatformImpl idb) throws TSODBException;

    void onUpgradeCommand(IDbPlatformImpl idb, int oldVersion, int newVersion) throws TSODBException;
}
