/*
 * Declares how implementers expose and replace a map of HTTP header names to values.
 */
package com.intel.wearable.platform.timeiq.common.protocol.interfaces;

import java.util.Map;

public interface IAutenticacion {

	public Map<String, String> getHttpHeader();

	public void setHttpHeader(Map<String, String> httpHeader);
}
