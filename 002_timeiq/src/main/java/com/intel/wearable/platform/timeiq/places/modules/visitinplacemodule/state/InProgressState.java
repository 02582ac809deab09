/*
 * A visit under way. It leaves only on an IPC at or below Low, or on a visit end, moving to
 * EndSuspendState in both cases. Wi-Fi readings, visit starts and timer ticks keep it.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

public class InProgressState extends AbstractState {

	public InProgressState(PlaceID placeId, long creationTime) {
		super(placeId, creationTime, VipStateType.InProgress);
	}

	@Override
	protected IState updateWifiIpc(IPC ipc, long timestamp) {
		return null;
	}


	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC wifiIpc, long wifiTimestamp) {
		IState newState = null;

		// The IPC constructor sets the end wait to 4 minutes for Low and to 3 for lower readings.
		if( ipc.ordinal() <= IPC.Low.ordinal()) {
			newState = new EndSuspendState(super.getPlaceId(), ipc, timestamp); 
		}

		return newState;
	}

	@Override
	protected IState updateVisitStart(Visit v, long timestamp) {
		return null;
	}


	@Override
	protected IState updateVisitEnd(Visit v, long timestamp) {
		// With no IPC and the visit flag false, the end wait is 4 minutes.
		return new EndSuspendState(getPlaceId(), timestamp, false);
	}

	@Override
	protected IState updateTimer(long timestamp) {
		return null;
	}
}
