/*
 * Waits after a possible visit end before moving to EndVipState. The wait in minutes depends on
 * the latest IPC reading or, without one, on the visit flag. A reading at High or above cancels
 * the end and returns to InProgressState.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

/**
 * 
 * After a possible end of the visit has been detected,
 * we continue to monitor the user for a while, before announcing end.
 *
 */
public class EndSuspendState extends AbstractState {

	/**
	 * Minutes from creationTime until the end is reported. Each update overwrites it rather than
	 * adding to it.
	 */
	int suspendTimeMins = 0;

	public EndSuspendState(PlaceID placeId, IPC ipc, long creationTime) {
		super(placeId, creationTime, VipStateType.EndSuspend);
		setIpc(ipc);
		updateSuspendTime(ipc, false);
	}

	public EndSuspendState(PlaceID placeId, long creationTime, boolean haveVisit) {
		super(placeId, creationTime, VipStateType.EndSuspend);
		setVisit(haveVisit);
		updateSuspendTime(null, haveVisit);
	}
	
	/**
	 * The mapping is High or Medium 5, Low 4, any other IPC 3; with no IPC it is 6 with a visit
	 * and 4 without. For example, if the state is created on Low (4 minutes) and a lower reading
	 * arrives at minute 3.5, the wait drops to 3, so that update already reports the end.
	 */
	private void updateSuspendTime(IPC ipc, boolean haveVisit) {
		if(ipc != null) {
			if(ipc == IPC.High) {
				suspendTimeMins = 5;
			} else if(ipc == IPC.Medium) {
				suspendTimeMins = 5;
			} else if (ipc == IPC.Low) {
				suspendTimeMins = 4;
			} else
				suspendTimeMins = 3;
		} else if(haveVisit) {
			suspendTimeMins = 6;
		} else {
			suspendTimeMins = 4;
		}
	}

	private IState reportStateWhenExpired(long timestamp) {

		IState newState = null;

		// Measured from creation, not from the last update: 270,000 ms gives 4.5 minutes.
		double timePassedMins = (timestamp - creationTime)/1000./60;
		if(timePassedMins >= suspendTimeMins) {
			newState = new EndVipState(getPlaceId(), timestamp);				
		}
		
		return newState;
	}

	@Override
	protected IState updateWifiIpc(IPC ipc, long timestamp) {
		// A Far Wi-Fi reading ends the visit at once, with no wait.
		if((ipc != null) && (ipc == IPC.Far)) {
			return new EndVipState(getPlaceId(), timestamp);
		} else
			return null;
	}
	

	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC lastWifIpc, long wifiTimestamp) {
		IState newState = null;

		// Went back up to high
		if( ipc.ordinal() >= IPC.High.ordinal()) {
			newState = new InProgressState(getPlaceId(), timestamp);
		} else {
			updateSuspendTime(ipc, false);
			newState = reportStateWhenExpired(timestamp);
		}

		return newState;
	}

	
	@Override
	protected IState updateVisitStart(Visit v, long timestamp) {
		updateSuspendTime(null, true);
		return reportStateWhenExpired(timestamp);
	}


	@Override
	protected IState updateVisitEnd(Visit v, long timestamp) {
		// The stored IPC is null when the visit-flag constructor was used, which gives a 4-minute
		// wait.
		updateSuspendTime(ipc, false);
		return reportStateWhenExpired(timestamp);
	}


	@Override
	protected IState updateTimer(long timestamp) {
		return reportStateWhenExpired(timestamp);
	}

}
