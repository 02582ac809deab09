package com.intel.wearable.platform.timeiq.protocol;

/**
 * What a write does to a stored object; stored and sent by name.
 */
public enum DBOperation {
    CREATE, UPDATE, DELETE, DELETE_ALL
}
