package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

/**
 * Potential End Visit.
 * A visit start, or high IPC not contradicted by a recent wifi reading, moves on to
 * start suspend state. Any other update moves on to unknown state.
 *
 */
public class EndVipState extends AbstractState {

	// Still assume vip, due to wifi close by
	private static final long WIFI_END_INFLUENCE_IN_MINS = 5;

	public EndVipState(PlaceID placeId, long creationTime) {
		super(placeId, creationTime, VipStateType.End);
	}

	@Override
	protected IState updateIpc(IPC ipc, long timestamp, IPC wifiIpc, long wifiTimestamp) {
		IState newState = null;

		// Go to start suspend whenever we "forget" about wifi
		boolean isWifiFarIpc = false;
		// A wifi reading at Medium or below counts as far for 5 minutes and blocks a restart. A
		// reading 4.5 minutes old blocks, one 5.0 minutes old does not. No wifi reading never
		// blocks.
		if(wifiIpc != null) {
			double timePassedMins = (timestamp - wifiTimestamp)/1000./60;
			isWifiFarIpc = wifiIpc.ordinal() <= IPC.Medium.ordinal() && ( timePassedMins < WIFI_END_INFLUENCE_IN_MINS ) ;
		}

		if( (!isWifiFarIpc) && ipc.ordinal() >= IPC.High.ordinal()) {
			newState = new StartSuspendState(getPlaceId(), timestamp, ipc); 
		} else {
			newState = new UnknownState(getPlaceId(), timestamp);
		}

		return newState;
	}

	@Override
	protected IState updateVisitStart(Visit visit, long timestamp) {
		return new StartSuspendState(getPlaceId(), timestamp, ipc);
	}

	
	@Override
	protected IState updateVisitEnd(Visit visit, long timestamp) {
		// A visit end and a timer tick both fall back to unknown.
		return new UnknownState(getPlaceId(), timestamp);
	}

	@Override
	protected IState updateTimer(long timestamp) {
		return new UnknownState(getPlaceId(), timestamp);
	}

}
