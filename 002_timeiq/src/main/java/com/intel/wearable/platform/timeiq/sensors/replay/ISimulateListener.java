/*
 * Callback notified when a simulation starts and when it ends.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

public interface ISimulateListener
{
	void onSimulateStarted();
	void onSimulateEnded();
}
