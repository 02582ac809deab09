/*
 * Declares how a detection module's map state is stored and restored, with the class argument
 * identifying whose state it is.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.io.NotSerializableException;
import java.util.Map;

public interface IMemoryRepositoryImpl {
	<K, V, T> void storeMemoryObject(Map<K, V> obj, Class<T> clazz) throws TSODBException, NotSerializableException;
	<K, V, T> Map<K, V> restoreMemoryObject(Class<T> clazz) throws TSODBException, NotSerializableException;
}
