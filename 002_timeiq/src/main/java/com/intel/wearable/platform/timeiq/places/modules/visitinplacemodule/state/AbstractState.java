/*
 * Base for the visit-in-place states. Each public on-method records the event time, asks a
 * subclass hook for the next state, and then updates the shared fields. A hook returns a new state
 * object to replace this one, or null to keep it. The IPC and visit flag are written after the
 * hook runs, so a hook compares the incoming event with the values from the previous one.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractState implements IState {
	protected PlaceID	placeId;
	protected long 		creationTime;
	/**
	 * Time of the last IPC, Wi-Fi or visit event. Only toString reads it, and timer updates leave
	 * it unchanged.
	 */
	private long 		updateTime;
	VipStateType 		state;

	/**
	 * Set true by onVisitStart and false by onVisitEnd, after the hook, so hooks still see the
	 * value from before the event.
	 */
	boolean			haveVisit;
	/**
	 * Last IPC reading. It is null until setIpc or onIpcUpdate runs; Wi-Fi updates do not change
	 * it.
	 */
	IPC				ipc;


	public AbstractState(PlaceID placeId, long creationTime, VipStateType state) {
		this.creationTime = creationTime;
		this.updateTime = creationTime;
		this.state = state;
		this.placeId = placeId;
	}

	@Override
	public long getStateCreationTime() {
		return creationTime;
	}

	@Override
	public VipStateType getState() {
		return state;
	}
	
	protected void setIpc(IPC ipc) {
		this.ipc = ipc;
	}

	public void setVisit(boolean hasVisit) {
		haveVisit = hasVisit;
	}

	abstract protected IState updateIpc(IPC ipc, long timestamp, IPC lastWifiIpc, long lastWifiTimestamp);
	abstract protected IState updateVisitStart(Visit v, long timestamp);
	abstract protected IState updateVisitEnd(Visit v, long timestamp);
	abstract protected IState updateTimer(long timestamp);
	/**
	 * Returning null by default means a Wi-Fi reading keeps the current state unless a subclass
	 * overrides this.
	 */
	protected IState updateWifiIpc(IPC ipc, long timestamp) { return null; }
	public IState onWifiIpcUpdate(IPC ipc, long timestamp) {
		updateTime = timestamp;
		IState newState = updateWifiIpc(ipc, timestamp);
		return newState;
	}
	
	public IState onIpcUpdate(IPC ipc, long timestamp, IPC lastWifiIpc, long lastWifiTimestamp) {
		updateTime = timestamp;
		IState newState = updateIpc(ipc, timestamp, lastWifiIpc, lastWifiTimestamp);
		// Stored only after the hook, so updateIpc can still compare the new reading with the
		// previous one in this.ipc.
		this.ipc = ipc;
		return newState;
	}
	
	public IPC getIpc() {
		return ipc;
	}
	
	public IState onVisitStart(Visit v, long timestamp) {
		updateTime = timestamp;
		IState newState = updateVisitStart(v, timestamp);
		haveVisit = true;
		return newState;
	}
	
	public IState onVisitEnd(Visit v, long timestamp) {
		updateTime = timestamp;
		IState newState = updateVisitEnd(v, timestamp);
		haveVisit = false;
		return newState;
	}	
	
	public IState onTimerUpdate(long timestamp) {
		IState newState = updateTimer(timestamp);
		return newState;
	}


	public long getTimerValue() {
		return -1;
	}

	public String toString() {
		// Indexed by the state's ordinal, so any state whose ordinal is six or more throws here.
		final String [] shortStateNames = {"", "starts", "start", "prog", "end", "end"};

		String placeIdStr = placeId.getIdentifier();
		// A longer identifier is cut to six characters; a null identifier prints as "null".
		if( (placeIdStr != null) && (placeIdStr.length() > 6))
			placeIdStr = placeIdStr.substring(0,6);

		return String.format("[%6s, %s, %-7s, IPC=%-6s, visit:%-5b]", placeIdStr, df(updateTime), shortStateNames[state.ordinal()], ipc != null ? ipc.name() : "null", haveVisit);
	}

	private String df(long time) {
	    Date       date     = new Date(time);
	    // Uses the JVM default time zone, e.g. "14:05 03/07".
	    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM");
	    String dateFormatted = formatter.format(date);
	    return dateFormatted;
	}
	
	public PlaceID getPlaceId() {
		return placeId;
	}

}
