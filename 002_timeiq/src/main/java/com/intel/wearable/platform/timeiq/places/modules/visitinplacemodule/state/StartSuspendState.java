package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

/**
 * 
 * After a possible start of the visit has been detected,
 * we continue to monitor the user for a while, before announcing start. 
 * 
 * When to report: once the suspend time has passed
 */
public class StartSuspendState extends AbstractState {

	int suspendTimeMins = 0;
	/**
	 * Highest IPC seen during the suspend; it only ever goes up. When the wait ends, it alone
	 * decides between start and unknown.
	 */
	IPC bestIpc = IPC.Far;

	public StartSuspendState(PlaceID placeId, long creationTime, IPC ipc) {
		super(placeId,creationTime, VipStateType.StartSuspend);
		setIpc(ipc);
		updateSuspendTime(ipc, false);		
	}

	public StartSuspendState(PlaceID placeId, long creationTime, boolean haveVisit) {
		super(placeId,creationTime, VipStateType.StartSuspend);
		setVisit(haveVisit);
		updateSuspendTime(null, haveVisit);		
	}


	/**
	 * Wait in minutes: 3 for High, 5 for Medium, 7 for Low. Any other IPC keeps the previous wait.
	 * With no IPC and a visit, the wait is 3.
	 */
	private void updateSuspendTime(IPC ipc, boolean haveVisit) {

		if(ipc != null) {

			if(ipc.ordinal() > this.bestIpc.ordinal()) {
				bestIpc = ipc;
			}

			if(ipc == IPC.High) {
				suspendTimeMins = 3;
			} else if(ipc == IPC.Medium) {
				suspendTimeMins = 5;
			} else if( ipc == IPC.Low) {
				suspendTimeMins = 7;
			}
		} else if(haveVisit) {
			suspendTimeMins = 3;
		} else {
			assert(false);
		}

	}

	private IState reportStateWhenExpired(long timestamp) {

		IState newState = null;

		double timePassedMins = (timestamp - creationTime)/1000./60;
		if(timePassedMins >= suspendTimeMins) {
			// Reaching High at any point, or a visit start, leads to start, otherwise to unknown. For example, Low
			// first and then High 4 minutes in: the wait drops to 3, so that same update already
			// reports start.
			if (haveVisit || bestIpc.ordinal() >= IPC.High.ordinal()) {
				newState = new StartVipState(getPlaceId(), timestamp);				
			} else {
				newState = new UnknownState(getPlaceId(), timestamp);				
			}
		}

		return newState;
	}

	
	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC wifiIpc, long wifiTimestamp) {

		// Far abandons the possible start at once.
		if(ipc == IPC.Far) {
			return new UnknownState(getPlaceId(), timestamp);
		} else {
			updateSuspendTime(ipc, false);
		}
		
		return reportStateWhenExpired(timestamp);

	}

	@Override
	protected IState updateVisitStart(Visit v, long timestamp) {
		return reportStateWhenExpired(timestamp);
	}

	@Override
	protected IState updateVisitEnd(Visit v, long timestamp) {
		return new UnknownState(getPlaceId(), timestamp);
	}


	@Override
	protected IState updateTimer(long timestamp) {
		return reportStateWhenExpired(timestamp);
	}

}
