/*
 * Gives each detection module a store and restore call for its map state, all routed through one
 * shared storage implementation created with the file-based one. Each pair passes its module's
 * class, MotDetectionModule, VisitDetectionModule or PlaceDetectionModule, so the three modules'
 * state is kept apart. The type parameters are not checked against what was stored: a restore
 * returns whatever map the matching store last wrote, typed as the caller asks. Exceptions from
 * the implementation reach the caller unchanged.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.memory;

import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

import java.io.NotSerializableException;
import java.util.Map;

public final class MemoryRepository {

	private IMemoryRepositoryImpl	m_memoryRepositoryImpl;	
	/**
	 * Created once during class initialization, so getInstance never returns null.
	 */
	private final static MemoryRepository m_memoryRepo = new MemoryRepository(new MemoryRepositoryFileImpl());
	
	/**
	 * Private, so the eager instance is the only one and its implementation cannot be swapped.
	 */
	private MemoryRepository(IMemoryRepositoryImpl memoryRepositoryImpl) {
		this.m_memoryRepositoryImpl = memoryRepositoryImpl;
	}
	
	public static MemoryRepository getInstance() {
		return m_memoryRepo;
	}
	
	public <K, V> void storeMotModuleMemory(Map<K, V> objToStore) throws TSODBException, NotSerializableException {
		m_memoryRepositoryImpl.storeMemoryObject(objToStore, MotDetectionModule.class);
	}
	
	/**
	 * With the file implementation, a restore consumes the stored file, so a second restore
	 * without a new store returns null.
	 */
	public <K,V> Map<K,V> restoreMotModuleMemory() throws TSODBException, NotSerializableException {
		return m_memoryRepositoryImpl.restoreMemoryObject(MotDetectionModule.class);
	}
	
	public <K, V> void storeVisitModuleMemory(Map<K, V> objToStore) throws TSODBException, NotSerializableException {
		m_memoryRepositoryImpl.storeMemoryObject(objToStore, VisitDetectionModule.class);
	}
	
	public <K,V> Map<K,V> restoreVisitModuleMemory() throws TSODBException, NotSerializableException {
		return m_memoryRepositoryImpl.restoreMemoryObject(VisitDetectionModule.class);
	}
	
	public <K, V> void storePlacesModuleMemory(Map<K, V> objToStore) throws TSODBException, NotSerializableException {
		m_memoryRepositoryImpl.storeMemoryObject(objToStore, PlaceDetectionModule.class);
	}
	
	public <K,V> Map<K,V> restorePlacesModuleMemory() throws TSODBException, NotSerializableException {
		return m_memoryRepositoryImpl.restoreMemoryObject(PlaceDetectionModule.class);
	}

}
