/*
 * Contract for a visit-in-place state. Each on-method takes one event and returns the state to
 * move to, or null to stay in the current one.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

public interface IState {
	public IPC getIpc(); 
	public VipStateType getState();
	public long getStateCreationTime();
	public long getTimerValue();
	public IState onWifiIpcUpdate(IPC ipc, long timestamp);
	public IState onIpcUpdate(IPC ipc, long timestamp, IPC lastWifiIpc, long lastWifiTimestamp);
	public IState onVisitStart(Visit v, long timestamp);
	public IState onVisitEnd(Visit v, long timestamp);
	public IState onTimerUpdate(long timestamp);
	public void	setVisit(boolean haveVisit);
}
