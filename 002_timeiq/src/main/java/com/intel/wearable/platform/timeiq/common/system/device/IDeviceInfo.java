/*
 * Declares read-only queries for a device's hardware identity, operating system and SDK build
 * details, uptime in milliseconds and network operator name.
 */
package com.intel.wearable.platform.timeiq.common.system.device;

public interface IDeviceInfo {

	int getDeviceSDKVersion();

	String getManufacturer();

	String getDeviceModel();

	String getOSVersion();

	String getOSVersionIncremental();

	String getSDKVersion();

	String getSDKFullBuildDate();

	String getSDKShortBuildDate();

	String getBrand();

	String getProduct();

	String getDeviceDesign();

	long getSystemUptimeMillis();

	String getNetworkOperatorName();
}
