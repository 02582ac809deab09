package com.intel.wearable.platform.timeiq.dblayer.interfaces;

/**
 * The replication role of a collection: the local copy is the master, a slave of the remote one,
 * or not synced at all.
 */
public enum DataBaseControl {
    NA, MASTER, SLAVE
}
