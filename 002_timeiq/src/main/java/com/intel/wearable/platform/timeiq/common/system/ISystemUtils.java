/*
 * Declares a storage availability check and getters for the repository, backup, base and external
 * base folders.
 */
package com.intel.wearable.platform.timeiq.common.system;

import java.io.File;

public interface ISystemUtils {

	public boolean isStorageDiskAvailable();
	public File getSystemRepositoryFolder();
	public File getSystemRepositoryBackUpFolder();
	public File getSystemBaseFolder();
	public File getSystemExternalBaseFolder();

}
