/*
 * Immutable description of one store: its folder under the device repository, the substring that
 * names its files, and the class each JSON line is parsed into.
 */
package com.intel.wearable.platform.timeiq.common.storage.basicstorage;

public class StorageTypeData {
    private final String storageFolderName;
    private final String storageFileNamePattern;
    @SuppressWarnings("rawtypes")
	private final Class dataObjectClass;

    /**
     * Parameters are stored as given, with no null checks.
     */
    @SuppressWarnings("rawtypes")
	public StorageTypeData (String storageRepositoryFolder, String storageFileNamePrefix, Class dataObjectClass) {
        this.storageFolderName = storageRepositoryFolder;
        this.storageFileNamePattern = storageFileNamePrefix;
        this.dataObjectClass = dataObjectClass;
    }

    public String getStorageFolderName() { return storageFolderName; }
    public String getStorageFileNamePattern() { return storageFileNamePattern; }
    @SuppressWarnings("rawtypes")
	public Class getDataObjectClass() { return dataObjectClass; }
}
