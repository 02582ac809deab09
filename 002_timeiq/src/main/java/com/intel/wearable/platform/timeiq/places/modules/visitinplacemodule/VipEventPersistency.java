/*
 * Keeps the user's stored visit START and END rows consistent across restarts and returns which
 * incoming starts are new visits. init reads the stored rows once, newest first, takes the
 * time-record row's timestamp as the last moment before start-up, and keeps the visits left open.
 * onVipEventsUpdate then merges incoming starts with those open visits and closes stale ones with
 * synthetic END rows. It also writes new rows while skipping duplicates, deletes expired rows and
 * stamps the time record. Until init has run, lastUpdateBeforeInit stays -1 and starts pass
 * through unfiltered.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VipEventPersistency {
	/**
	 * -1 means init has not completed; afterwards it holds the time-record timestamp, or 0 when
	 * there is none, so later init calls return at once.
	 */
	private long lastUpdateBeforeInit = -1;
	/**
	 * Open visits from before init: non-END, non-time-record rows, newest first, with no newer END
	 * for their place.
	 */
	private List<VisitedPlace> startUpdbEventsList = new ArrayList<VisitedPlace>();
	private IGenericDaoImpl<VisitedPlace> vpdao;
	private String userId;
	/**
	 * Serves both as the place identifier and as the interaction id of the time-record row, which
	 * holds no visit.
	 */
	public final static String DUMMY_PLACE_ID = "time-record";

	/**
	 * Limits are in minutes; stored timestamps are milliseconds, so each delta is divided by 1000
	 * and by 60 first.
	 */
	private final static double EXPIRATION_TIME_IN_MINS = 30;
	private static final double MERGE_VIP_TIME_DIFF = 5;

	public VipEventPersistency() {

	}

	public void init() {
		if (lastUpdateBeforeInit >= 0) {

			return; // i.e. already initialized
		}
		IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
		userId = authMgr.getUserInfo().getIdentifier();
		vpdao = DaoFactory.getDaoBySourceType(VisitedPlace.class);
		List<VisitedPlace> dbEvents = loadEventsSortedReverseOrder();
		lastUpdateBeforeInit = getLastUpdateBeforeInit(dbEvents);
		startUpdbEventsList = new ArrayList<VisitedPlace>();
		// Events are scanned newest first, so an END only suppresses STARTs of its place that
		// are older than it. Any non-END state, null included, counts as a start.
		Set<PlaceID> endEventsSet = new HashSet<>();
		for (VisitedPlace dbevent : dbEvents) {
			if (dbevent.getState() == State.END) {
				endEventsSet.add(dbevent.getPlaceId());
			} else {

				if (!isDummyPlace(dbevent) && !endEventsSet.contains(dbevent.getPlaceId())) {
					startUpdbEventsList.add(dbevent);
				}
			}
		}

	}

	public Collection<VisitedPlace> onVipEventsUpdate(
	Collection<VisitedPlace> startEvents,
	Collection<VisitedPlace> endEvents,
	final long currentTimestamp) {
		// One snapshot taken before any write in this call; rows stored below are not added to it,
		// so duplicate checks and expiry see only earlier rows.
		List<VisitedPlace> dbEventList = loadEventsSortedReverseOrder();
		Collection<VisitedPlace> filtered = new ArrayList<>();
		if (startEvents != null) {
			// Filtering runs first so an incoming start can still claim its place's open row;
			// updateStartUpEvents then closes the open rows that are left.
			filtered = filterVipStartEventsByDbEvents(startEvents, startUpdbEventsList);
			updateVipEventsDb(filtered, dbEventList);
			updateStartUpEvents(startUpdbEventsList, currentTimestamp, lastUpdateBeforeInit);
		}
		if (endEvents != null) {
			updateVipEventsDb(endEvents, dbEventList);
		}
		expireEvents(dbEventList, startUpdbEventsList, currentTimestamp);
		// The next init reads this stamp, one millisecond past currentTimestamp, as
		// lastUpdateBeforeInit.
		updateDummyRecord(dbEventList, currentTimestamp + 1);
		// Empty when startEvents is null; merged starts are not in it.
		return filtered;
	}

	/**
	 * Example with a stored open start at 10:00: an incoming start at 10:03 is 3 minutes later,
	 * within MERGE_VIP_TIME_DIFF, so it takes that row's interaction id and timestamp and is left
	 * out of the result as the same visit; one at 10:07 is kept as new and the old visit gets a
	 * synthetic END.
	 */
	Collection<VisitedPlace> filterVipStartEventsByDbEvents(Collection<VisitedPlace> vipStartEvents, List<VisitedPlace> startUpdbEventsList) {
		if (lastUpdateBeforeInit < 0) {
			return vipStartEvents;
		}
		List<VisitedPlace> removeList = new ArrayList<VisitedPlace>();
		List<VisitedPlace> filtered = new ArrayList<>();
		for (VisitedPlace event : vipStartEvents) {
			VisitedPlace dbe = findLatestDbEvent(event.getPlaceId(), startUpdbEventsList);
			if (dbe == null) {// avoid the duplicate events
				filtered.add(event);
			} else {
				double timeDelta = (event.getTimeStamp() - dbe.getTimeStamp()) / 1000.0 / 60.0;
				if (timeDelta > MERGE_VIP_TIME_DIFF) {
					filtered.add(event);
					// Dated lastUpdateBeforeInit, not the new event's time, so the old visit
					// closes at the last moment the previous run recorded.
					VisitedPlace sytheticEndEvent = createSytheticEndEvent(lastUpdateBeforeInit, dbe);
					if (sytheticEndEvent == null) {
						// Skipping leaves dbe off removeList, so its row stays open and
						// updateStartUpEvents tries to close it again.
						continue;
					}
					IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
					if (auditManager != null) {
						auditManager.audit(sytheticEndEvent, eAuditLabels.VISIT_IN_PLACE_EVENTS);
					}
				} else {// update the timestamp and interactionId
					event.setInteractionId(dbe.getInteractionId());
					event.setTimeStamp(dbe.getTimeStamp());
				}
				removeList.add(dbe);
			}
		}
		// remove the used DB events since they are no longer relevant
		startUpdbEventsList.removeAll(removeList);
		return filtered;
	}

	/**
	 * A DB failure is printed and null is returned.
	 */
	private VisitedPlace createSytheticEndEvent(long lastUpdateBeforeInit, VisitedPlace dbe) {
		VisitedPlace endEvent = new VisitedPlace(dbe.getLocation(), VisitedPlaceConfidence.High, dbe.getPlaceId(), dbe.getManualPlaceId(),
						dbe.getDetectedPlaceId(), lastUpdateBeforeInit, dbe.getInteractionId(), State.END);
		try {
			addObjectToVipDao(endEvent);
		} catch (TSODBException e) {
			e.printStackTrace();
			return null;
		}
		return endEvent;
	}

	private void addObjectToVipDao(VisitedPlace rec) throws TSODBException {
		// isObjectInDao reads all of the user's rows; a match is only logged and the add still
		// runs.
		boolean found = isObjectInDao(rec);
		if (found) {
			// the object is not expected to be stored already
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "VipTest", "vip Persistency");
		}
		vpdao.addObject(rec);
	}

	/**
	 * The newest stored row of the event's place decides: none, a different interaction id, or the
	 * same interaction id with a different state means store; the same interaction id and state is
	 * skipped. A failed write is printed and the loop continues.
	 */
	void updateVipEventsDb(Collection<VisitedPlace> eventList, List<VisitedPlace> dbEventList) {
		for (VisitedPlace event : eventList) {
			VisitedPlace lastDbEvent = findLastDbEventByPlaceId(event.getPlaceId(), dbEventList);
			try {
				if (lastDbEvent == null) {
					addObjectToVipDao(event);
				} else {
					// do not allow duplicates
					if (lastDbEvent.getInteractionId().equals(event.getInteractionId())) {
						if (event.getState() != lastDbEvent.getState()) {
							addObjectToVipDao(event);
						}
					} else {
						addObjectToVipDao(event);
					}

				}
			} catch (TSODBException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows are scanned newest first. An END older than 30 minutes is deleted and marks its place,
	 * and older rows of that place past 30 minutes go too. Example at 12:00: an END at 11:20 is
	 * deleted, then its START at 11:00; a START at 11:50 is kept.
	 */
	private void expireEvents(List<VisitedPlace> dbEventList, List<VisitedPlace> startUpdbEventsList, long timestamp) {
		try {
			Set<PlaceID> expiredPlaceId = new HashSet<PlaceID>();
			for (VisitedPlace dbevent : dbEventList) {
				// contains matches by placeId, so every row of a place with an open start-up row
				// is skipped.
				if ((dbevent.getInteractionId().equals(DUMMY_PLACE_ID)) || (startUpdbEventsList.contains(dbevent)))
					continue;
				if ((expiredPlaceId.contains(dbevent.getPlaceId())) || (dbevent.getState() == State.END)) {
					double timeDelta = (timestamp - dbevent.getTimeStamp()) / 1000.0 / 60.0;
					if (timeDelta > EXPIRATION_TIME_IN_MINS) {
						expiredPlaceId.add(dbevent.getPlaceId());
						vpdao.deleteObject(dbevent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Startup rows whose start is over 5 minutes before timestamp get a synthetic END and are
	 * dropped once that END is stored.
	 */
	private void updateStartUpEvents(List<VisitedPlace> startUpdbEventsList, long timestamp, long lastUpdateBeforeInit) {
		List<VisitedPlace> removeList = new ArrayList<VisitedPlace>();
		for (VisitedPlace startUpEvent : startUpdbEventsList) {
			double timeFromStart = (timestamp - startUpEvent.getTimeStamp()) / 1000.0 / 60.0;
			if (timeFromStart > MERGE_VIP_TIME_DIFF) {
				// A row whose END fails to store stays listed and is tried again next update.
				if (createSytheticEndEvent(lastUpdateBeforeInit, startUpEvent) != null) {
					removeList.add(startUpEvent);
				}
			}
		}
		startUpdbEventsList.removeAll(removeList);
	}

	/**
	 * If the first insert of a new time record fails, nothing is stamped this call.
	 */
	private void updateDummyRecord(List<VisitedPlace> dbEventList, long timestamp) {
		VisitedPlace timeRecord = findDummyVisitedPlace(DUMMY_PLACE_ID, dbEventList);
		if (timeRecord == null) {
			PlaceID pid = createDummyPlaceId(DUMMY_PLACE_ID);
			timeRecord = new VisitedPlace(pid);
			timeRecord.setInteractionId(DUMMY_PLACE_ID);
			try {
				addObjectToVipDao(timeRecord);
			} catch (TSODBException e) {
				e.printStackTrace();
				return;
			}
		}
		timeRecord.setTimeStamp(timestamp);
		try {
			updateVipDaoObject(timeRecord);
			dbEventList.add(timeRecord);
		} catch (TSODBException e) {
			e.printStackTrace();
		}
	}

	private void updateVipDaoObject(VisitedPlace rec) throws TSODBException {

		boolean found = isObjectInDao(rec);
		if (!found) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, "VipTest", "VIP persistency error 1");
		}
		vpdao.updateObject(rec);

	}

	private boolean isObjectInDao(VisitedPlace rec) throws TSODBException {
		boolean found = false;
		Collection<VisitedPlace> col = vpdao.getAllObjectsByUserId(userId);
		for (VisitedPlace v : col) {
			if (v.getObjectId().equals(rec.getObjectId())) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * With no time record, as on a first run, 0 is returned, which still counts as initialized.
	 */
	private long getLastUpdateBeforeInit(List<VisitedPlace> dbEventList) {
		VisitedPlace timeRecord = findDummyVisitedPlace(DUMMY_PLACE_ID, dbEventList);
		if (timeRecord == null) {
			return 0;
		} else {
			return timeRecord.getTimeStamp();
		}
	}

	private VisitedPlace findDummyVisitedPlace(String dummyId, List<VisitedPlace> dbEventList) {
		PlaceID pid = createDummyPlaceId(dummyId);
		return findLastDbEventByPlaceId(pid, dbEventList);
	}

	public PlaceID createDummyPlaceId(String timeRecordDummyPlaceId) {
		return new PlaceID(timeRecordDummyPlaceId, SourceDataType.DETECTED);
	}

	/**
	 * Compares the identifier only, not the source type.
	 */
	public static boolean isDummyPlace(VisitedPlace event) {
		if ((event == null) || (event.getPlaceId() == null) || (event.getPlaceId().getIdentifier() == null)) {
			return false;
		}
		return event.getPlaceId().getIdentifier().equals(DUMMY_PLACE_ID);
	}

	private List<VisitedPlace> loadEventsSortedReverseOrder() {
		List<VisitedPlace> dbevents = loadVipDbEventsList();
		// Newest first, so the find helpers, which return the first match, yield the newest row of
		// a place.
		Collections.sort(dbevents, new Comparator<VisitedPlace>() {
			@Override
			public int compare(VisitedPlace o1, VisitedPlace o2) {
				return Long.compare(o2.getTimeStamp(), o1.getTimeStamp());
			}
		});
		return dbevents;
	}

	private VisitedPlace findLatestDbEvent(PlaceID placeId, List<VisitedPlace> dbevents) {
		for (VisitedPlace dbevent : dbevents) {
			if (dbevent.getPlaceId().equals(placeId)) {
				return dbevent;
			}
		}
		return null;
	}

	private VisitedPlace findLastDbEventByPlaceId(PlaceID placeId, List<VisitedPlace> dbevents) {
		for (VisitedPlace dbevent : dbevents) {
			if (dbevent.getPlaceId() != null) {
				if (dbevent.getPlaceId().equals(placeId)) {
					return dbevent;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves user and DAO itself if init has not run; a DB failure gives an empty list.
	 */
	public List<VisitedPlace> loadVipDbEventsList() {
		if (vpdao == null) {
			IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
			userId = authMgr.getUserInfo().getIdentifier();
			vpdao = DaoFactory.getDaoBySourceType(VisitedPlace.class);
		}
		List<VisitedPlace> visitedPlaces = new ArrayList<>();
		try {
			visitedPlaces = vpdao.getAllObjectsByUserId(userId);
		} catch (TSODBException e) {
			e.printStackTrace();
		}

		return visitedPlaces;

	}

	/**
	 * Returns the live list, so changes to it alter which starts get merged.
	 */
	public List<VisitedPlace> getStartUpdbEventsList() {
		return startUpdbEventsList;
	}

}
