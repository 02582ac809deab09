package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import java.io.InputStream;

/**
 * Receives the stored data from IStorage.move; returns true when the data was transferred
 */
public interface ITransfer {

    boolean transfer(InputStream inputStream);
}
