/*
 * Contract for an append-only object store whose contents can be transferred out or read back.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

import java.util.List;

public interface IStorage<T> {

    public void append(T object);

    public void move(ITransfer fileTransferInstance);

    public List<T> getAllObjects();
}
