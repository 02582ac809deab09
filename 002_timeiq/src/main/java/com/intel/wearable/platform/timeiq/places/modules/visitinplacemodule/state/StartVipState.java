package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

/**
 * Start of a visit.
 * Moves on to in progress on a medium or higher IPC, a visit start or a timer update;
 * a lower IPC or a visit end moves on to end suspend.
 *
 */
public class StartVipState extends AbstractState {

	public StartVipState(PlaceID placeId, long creationTime) {
		super(placeId, creationTime, VipStateType.Start);
	}

	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC wifiIpc, long wifiTimestamp) {
		IState newState = null;

		// Medium or above confirms the visit. Anything lower goes into end suspend, with a wait
		// chosen by that IPC.
		if( ipc.ordinal() >= IPC.Medium.ordinal()) {
			newState = new InProgressState(getPlaceId(), timestamp);
		} else {
			newState = new EndSuspendState(getPlaceId(),ipc, timestamp); 
		}

		return newState;
	}

	
	@Override
	protected IState updateVisitStart(Visit visit, long timestamp) {
		return new InProgressState(getPlaceId(), timestamp);
	}

	@Override
	protected IState updateVisitEnd(Visit  visit, long timestamp) {
		return new EndSuspendState(getPlaceId(), timestamp, false);
	}

	@Override
	protected IState updateTimer(long timestamp) {
		// A single timer tick is enough to move on to in progress.
		return new InProgressState(getPlaceId(), timestamp);
	}

}
