/*
 * No visit is assumed. A rising or repeated High IPC, or a visit start, moves to
 * StartSuspendState; visit ends and timer ticks keep this state.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

public class UnknownState extends AbstractState implements IState {

	private static final double WIFI_UNKOWN_INFLUENCE_IN_MINS = 5;

	public UnknownState(PlaceID placeId, long creationTime) {
		super(placeId, creationTime, VipStateType.Unkown);
	}

	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC wifiIpc, long wifiTimestamp) {
		IState newState = null;
		
		// A recent low wifi reading blocks the start on a repeated high IPC
		boolean isWifiHighIpc = true;
		// A Wi-Fi reading counts only within 5 minutes. An older or missing reading leaves the
		// flag true.
		if(wifiIpc != null) {
			double timePassedMins = (timestamp - wifiTimestamp)/1000./60;
			if( timePassedMins < WIFI_UNKOWN_INFLUENCE_IN_MINS) {
				isWifiHighIpc = wifiIpc.ordinal() > IPC.Low.ordinal();
			}
		}
		
		// this.ipc still holds the previous reading, so the first IPC update after creation never
		// moves on. For example, Low then Medium moves on, and High then High moves on unless a
		// recent Wi-Fi reading was Low or below.
		if( (this.ipc != null) &&
			(ipc.ordinal() > this.ipc.ordinal() ||
			 ((ipc == IPC.High) && (this.ipc != null) && isWifiHighIpc) ) ) {

			newState = new StartSuspendState(getPlaceId(),timestamp, ipc);
		}

		return newState;
	}
	
	@Override
	protected IState updateVisitStart(Visit v, long timestamp) {
		// A visit start gives a 3-minute start wait.
		return new StartSuspendState(getPlaceId(),timestamp,true);
	}
	
	@Override
	protected IState updateVisitEnd(Visit v, long timestamp) {
		return null;
	}

	@Override
	protected IState updateTimer(long timestamp) {
		return null;
	}

}
