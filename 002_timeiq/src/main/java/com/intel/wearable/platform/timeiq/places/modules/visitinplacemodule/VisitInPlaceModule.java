/*
 * Tracks whether the user is currently inside one of their known places by combining fused
 * location samples, wifi scans and visit start/end events from VisitDetectionModule. On each
 * location sample it collects the places within SensingDistance, wraps each new one in a VipState
 * and feeds every state the sample. States queue events through visitInPlaceStart/visitInPlaceEnd,
 * and invokeListeners turns those queues into reported events. It filters them through
 * VipEventPersistency, mirrors end-event confidence, updates reportedVisits, notifies listeners
 * and audits. The module is a singleton built by init; onDataReceived ignores samples until
 * activateModuleAndSensors has set the state to Active.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IPC;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.SemanticSensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.UnknownState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipStateType;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiFingerPrintCollection;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts both as the detection module that listeners subscribe to and as the sensor receiver that
 * SensorsEngine feeds with FUSED and WIFI samples.
 */
public class VisitInPlaceModule implements IDetectionModule<VisitedPlace, IVisitInPlaceListener>, ISensorDataReceiver {

	public static final String							TEST_TAG								= "VipTest";

	/**
	 * Radius that selects candidate places around a sample in isWithinSensingDistance, compared
	 * strictly; cleanUp also uses it to drop undecided states whose place center lies farther
	 * away.
	 */
	private static final double							SensingDistance							= 1500;
	private static final String							TAG										= VisitInPlaceModule.class.getSimpleName();
	/**
	 * Set only by init and cleared by dispose, so getInstance returns null before init or after
	 * dispose.
	 */
	private static VisitInPlaceModule					s_instance								= null;
	/**
	 * A detected place and a manual place whose centers are closer than this are paired in
	 * filterManualDetected.
	 */
	private static final double							MaxDistanceToManul						= 100;

	private final List<IVisitInPlaceListener>			listeners								= new ArrayList<>();
	private ModuleState									moduleState								= ModuleState.NonActive;
	private SensorsEngine								sensorsEngine							= SensorsEngine.getInstance();
	/**
	 * Keeps sensor registration to the first activation; deactivation does not reset it, so a
	 * later activation does not register again.
	 */
	private boolean										sensorsRegistered						= false;
	/**
	 * Receives visit start/end events while the module is active; deactivateModuleAndSensors
	 * unregisters the instance held here.
	 */
	private VisitsDetetionListener						visitListener;
	/**
	 * One VipState per tracked place; updatePlacesAroundLocation adds a state only for a place not
	 * equal to the sensed place of an existing state, and cleanUp or invokeVipEnd remove them.
	 */
	private List<VipState>								vipStateList							= new ArrayList<>();
	/**
	 * Places whose start was reported and whose end has not yet been; getCurrentVisitsInPlace
	 * exposes it read-only.
	 */
	private Set<VisitedPlace>							reportedVisits							= new HashSet<>();

	/**
	 * Pending events queued by states through visitInPlaceStart and visitInPlaceEnd;
	 * invokeListeners reports them and then empties both sets.
	 */
	private Set<VisitedPlace>							startVisits								= new HashSet<>();
	private Set<VisitedPlace>							endVisits								= new HashSet<>();
	private final IAuditManager							auditManager;
	private VipEventPersistency							persistency								= new VipEventPersistency();

	/**
	 * Resolves the audit manager from ClassFactory, so an IAuditManager must be resolvable there
	 * before init is called.
	 */
	protected VisitInPlaceModule() {
		this.auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
	}

	/**
	 * Creates the instance only when none exists, so repeated calls keep the same module.
	 */
	public static synchronized void init() {
		if (s_instance == null) {
			s_instance = new VisitInPlaceModule();
		}
	}

	public static VisitInPlaceModule getInstance() {
		return s_instance;
	}

	public static synchronized void dispose() {
		s_instance = null;
	}

	/**
	 * Sets the state to Active before registering, so onDataReceived accepts samples as soon as
	 * the sensors start delivering them.
	 */
	public void activateModuleAndSensors() {

		moduleState = ModuleState.Active;

		// register to visit detection module
		final VisitDetectionModule visitDetection = VisitDetectionModule.getInstance();
		visitListener = new VisitsDetetionListener(this);
		visitDetection.registerListener(visitListener);

		// register to the sensors we need
		if (!sensorsRegistered) {
			sensorsEngine.registerReceiverOnSpecificSensors(this, this.generateReceiverSensorsRequest());
			sensorsRegistered = true;
		}

	}

	/**
	 * Acts only when Active; tracked states and reportedVisits are kept, and since sensors remain
	 * registered, samples still arrive but onDataReceived drops them while NonActive.
	 */
	public void deactivateModuleAndSensors() {
		if (moduleState == ModuleState.Active) {

			// sensors are not unregistered here

			this.moduleState = ModuleState.NonActive;

			// unregister to visit detection module
			final VisitDetectionModule visitDetection = VisitDetectionModule.getInstance();
			visitDetection.unregisterListener(visitListener);
		}

	}

	@Override
	public void onResetReceiver() {

	}

	@Override
	public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {

	}

	/**
	 * Requests exactly the two sensor types that onDataReceived dispatches on.
	 */
	@Override
	public ReceiverSensorsRequest generateReceiverSensorsRequest() {
		final ReceiverSensorsRequest receiverSensorsRequest = new ReceiverSensorsRequest();
		receiverSensorsRequest.addSensorSingleRequest(SensorType.FUSED);
		receiverSensorsRequest.addSensorSingleRequest(SensorType.WIFI);

		return receiverSensorsRequest;
	}

	@Override
	public VisitedPlace getCurrent() {
		return null;
	}

	@Override
	public VisitedPlace getPrevious() {
		return null;
	}

	@Override
	public ISensorDataReceiver getDataReceiverListener() {
		return null;
	}

	@Override
	public ModuleState getModuleState() {
		return moduleState;
	}

	@Override
	public void registerListener(IVisitInPlaceListener iVisitInPlaceListener) {
		listeners.add(iVisitInPlaceListener);
	}

	@Override
	public void unregisterListener(IVisitInPlaceListener iVisitInPlaceListener) {
		listeners.remove(iVisitInPlaceListener);

	}

	@Override
	public void storeModule() {
	}

	@Override
	public void restoreModule() {
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.VisitInPlaces;
	}

	/**
	 * A read-only view, so callers see later changes to reportedVisits but cannot modify it.
	 */
	public Collection<VisitedPlace> getCurrentVisitsInPlace() {
		return Collections.unmodifiableCollection(reportedVisits);
	}

	/**
	 * Drops all tracked states and pending events without reporting ends, rebuilds states for
	 * places within SensingDistance of coord, and forces each into Start with the mapped
	 * confidence. Only the timestamp and coordinates of the built LocationData are used. For
	 * example, with two places in range, both states are forced to Start, both queue start events,
	 * and invokeListeners reports them together.
	 */
	public void invokeVipStart(long timestamp, TSOCoordinate coord, VisitedPlaceConfidence confidence) {
		this.vipStateList.clear();
		this.startVisits.clear();
		this.endVisits.clear();
		ILocationData locationData = new LocationData(timestamp, coord.getLatitude(), coord.getLongitude(), 100, 100);
		this.updatePlacesAroundLocation(coord.getLatitude(), coord.getLongitude(), locationData.getTime());
		for (VipState vs : this.vipStateList) {
			vs.forceState(VipStateType.Start, timestamp, convertToIPC(confidence));
		}
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - Invoke start (" + this.startVisits.size() + ")" + extractSemanticKeysStr(this.startVisits));

		this.invokeListeners(timestamp);
	}

	/**
	 * Forces every tracked state to End, reports the queued end events, then runs cleanUp at
	 * coord. It clears reportedVisits and vipStateList unconditionally, so the next location
	 * sample rebuilds the states from scratch.
	 */
	public void invokeVipEnd(long timestamp, TSOCoordinate coord, VisitedPlaceConfidence confidence) {

		for (VipState vs : this.vipStateList) {
			vs.forceState(VipStateType.End, timestamp, convertToIPC(confidence));
		}

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - Invoke end (" + this.endVisits.size() + ")" + extractSemanticKeysStr(this.endVisits));
		this.invokeListeners(timestamp);
		this.cleanUp(new Coord(coord.getLatitude(), coord.getLongitude()), this.reportedVisits);
		this.reportedVisits.clear();
		this.vipStateList.clear();
	}

	/**
	 * Maps by constant name; any other value throws IllegalArgumentException, and a null argument
	 * throws NullPointerException from the enum switch.
	 */
	private static IPC convertToIPC(VisitedPlaceConfidence vpc) {
		switch (vpc) {
			case High:
				return IPC.High;
			case Medium:
				return IPC.Medium;
			case Low:
				return IPC.Low;
			default:
				throw new IllegalArgumentException("illagal VisitedPlaceConfidence passed: " + vpc);
		}
	}

	/**
	 * Casts to Visit, so an IVisitEntry of another class throws ClassCastException; the visit's
	 * last sample time serves as the event time for both the states and the listeners.
	 */
	public void onVisitStart(IVisitEntry visitEntry) {
		final Visit visit = (Visit) visitEntry;
		for (VipState vs : this.vipStateList) {
			vs.updateVisitStart(visit, visit.getLastSampleTime());
		}

		this.invokeListeners(visitEntry.getLastSampleTime());
	}

	public void onVisitEnd(IVisitEntry visitEntry) {
		final Visit visit = (Visit) visitEntry;
		for (VipState vs : this.vipStateList) {
			vs.updateVisitEnd(visit, visit.getLastSampleTime());
		}

		this.invokeListeners(visitEntry.getLastSampleTime());
	}

	/**
	 * Adds states for newly in-range places before feeding the sample, so they see it too. Events
	 * are flushed before cleanUp, so anything queued by states about to be dropped is still
	 * reported.
	 */
	public void updateFuse(ILocationData locationData) {
		this.updatePlacesAroundLocation(locationData.getLatitude(), locationData.getLongitude(), locationData.getTime());
		for (VipState vs : this.vipStateList) {
			vs.updateLocation(locationData);
		}
		this.invokeListeners(locationData.getTime());
		this.cleanUp(new Coord(locationData.getLatitude(), locationData.getLongitude()), reportedVisits);
	}

	/**
	 * Flushes the pending event queues. Persistency decides which start events survive, end events
	 * get mirrored confidence, and each non-empty set updates reportedVisits, goes to every
	 * listener and is audited, starts before ends.
	 */
	private void invokeListeners(long timestamp) {

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - invokeListeners() - begin");

		dumpVipEvents(startVisits, "unfiltered-start-vip-events");
		dumpVipEvents(endVisits, "unfiltered-end-vip-events");

		persistency.init();
		// apply persistency to the pending start and end events
		startVisits = new HashSet<>(persistency.onVipEventsUpdate(startVisits, endVisits, timestamp));

		logVipEventSummary("After persistency");

		// reverse the confidence of the end events
		if (endVisits != null) {
			Set<VisitedPlace> correctedEndVisits = new HashSet<>(endVisits.size());
			for (VisitedPlace vp : endVisits) {
				if (vp != null) {
					VisitedPlaceConfidence correctedConfidence = reverseOrdinal(vp.getConfidence());
					VisitedPlace correctedVisitedPlace = new VisitedPlace(vp.getLocation(), correctedConfidence, vp.getPlaceId(), vp.getManualPlaceId(),
							vp.getDetectedPlaceId(), vp.getTimeStamp(), vp.getInteractionId(), vp.getState());
					correctedVisitedPlace.setObjectId(vp.getObjectId());
					correctedEndVisits.add(correctedVisitedPlace);
				}
			}
			endVisits = correctedEndVisits;
		}

		if (!startVisits.isEmpty()) {

			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - invokeListeners() - startVisits.size()=" + startVisits.size() + extractSemanticKeysStr(startVisits));

			// HashSet.add keeps an existing equal element, so the old entry is removed first to
			// store the newest instance with its current fields.
			reportedVisits.removeAll(startVisits);
			reportedVisits.addAll(startVisits);

			for (IVisitInPlaceListener listener : listeners) {
				// A listener's exception is logged and swallowed so the remaining listeners and
				// the audit still run.
				try {
					listener.onVisitInPlaceStart(startVisits);
				} catch (Exception e) {
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG,
							"VIP - invokeListeners() - listener " + listener.getClass().getSimpleName() + " threw a " + e.getClass().getSimpleName() + " - moving on");
				}
			}

			// audit all clean data
			for (VisitedPlace vipEvent : startVisits) {
				auditManager.audit(vipEvent, eAuditLabels.VISIT_IN_PLACE_EVENTS);
			}
		}
		if (!endVisits.isEmpty()) {

			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - invokeListeners() - endVisits.size()=" + endVisits.size() + extractSemanticKeysStr(endVisits));

			// Removal matches the corrected copies against stored start events by VisitedPlace
			// equality.
			reportedVisits.removeAll(endVisits);

			for (IVisitInPlaceListener listener : listeners) {
				try {
					listener.onVisitInPlaceEnd(endVisits);
				} catch (Exception e) {
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG,
							"VIP - invokeListeners() - listener " + listener.getClass().getSimpleName() + " threw a " + e.getClass().getSimpleName() + " - moving on");
				}
			}

			// audit all clean data
			for (VisitedPlace vipEvent : endVisits) {
				auditManager.audit(vipEvent, eAuditLabels.VISIT_IN_PLACE_EVENTS);
			}
		}
		// Both queues are emptied so the next call reports only events queued after this one;
		// endVisits here already holds the corrected copies.
		this.endVisits.clear();
		this.startVisits.clear();

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - invokeListeners() - end");
	}

	private void logVipEventSummary(String msg) {
		// Counts are concatenated with no separator, so 2 starts and 1 end log as "After
		// persistency21".
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, msg + (startVisits != null ? startVisits.size() : 0) + (endVisits != null ? endVisits.size() : 0));
	}

	/**
	 * debug helper - print events and their content
	 */
	private void dumpVipEvents(Collection<VisitedPlace> vipEvents, String msg) {

		// Logs one INFO line per non-null event; a null or empty collection logs "no events".
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, msg);
		if (vipEvents == null || vipEvents.isEmpty()) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "no events");
			return;
		}

		for (VisitedPlace e : vipEvents) {
			if (e != null) {
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, e != null ? e.toString() : "null");
			}
		}

	}

	/**
	 * Appends each visit's semantic key followed by ", "; an empty set yields just the prefix, and
	 * a visit with a null place id throws NullPointerException.
	 */
	private String extractSemanticKeysStr(Set<VisitedPlace> visits) {
		StringBuilder semanticKeysStr = new StringBuilder(", Semantic keys: ");
		for (VisitedPlace visitedPlace : visits) {
			SemanticKey semanticKey = visitedPlace.getPlaceId().getSemanticKey();
			semanticKeysStr.append(semanticKey + ", ");
		}
		return semanticKeysStr.toString();
	}

	/**
	 * Returns the constant at the mirrored index of the declaring enum, for example index 0 of 3
	 * gives index 2; a null argument throws NullPointerException.
	 */
	private static <T extends Enum<T>> T reverseOrdinal(final T enumInstance) {
		T reversedEnum = null;
		final Class<T> enumType = enumInstance.getDeclaringClass();
		if (enumType != null) {
			final T[] enumConstants = enumType.getEnumConstants();
			final int enumSize = enumConstants.length;
			reversedEnum = enumConstants[enumSize - 1 - enumInstance.ordinal()];
		}
		return reversedEnum;
	}

	/**
	 * Prints a confidence value next to its mirrored value.
	 */
	public static void main(String[] args) {
		VisitedPlaceConfidence confidence = VisitedPlaceConfidence.High;

		VisitedPlaceConfidence reversed = reverseOrdinal(confidence);
		System.out.println(confidence + " --> " + reversed);
	}

	/**
	 * Only already-tracked states see the scan; no states are added or cleaned up here, and
	 * listeners get the scan's own timestamp.
	 */
	public void updateWifi(WifiScan wifiScan, long timestamp) {
		for (VipState vs : this.vipStateList) {
			vs.updateWifi(wifiScan);
		}
		this.invokeListeners(wifiScan.getTimeStamp());
	}

	/**
	 * 
	 * @return pairs of manual and detected places closer than MaxDistanceToManul; the paired places are removed from the given collections
	 */
	private List<ManualDetected> filterManualDetected(Collection<DetectedPlace> detectedPlaces, Collection<ManualPlace> manualPlaces) {

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - filterManualDetected() - begin");

		// Every close pair is kept, so a detected place near two manual places yields two pairs.
		List<ManualDetected> manualDetected = new ArrayList<>();
		for (DetectedPlace detected : detectedPlaces) {
			for (ManualPlace manual : manualPlaces) {
				double dist = GeoUtil.calculateDistance(detected.getCenter(), manual.getCenter());
				if (dist < MaxDistanceToManul) {
					manualDetected.add(new ManualDetected(manual, detected));
				}
			}
		}

		List<ManualPlace> manualRemoveList = new ArrayList<>();
		List<DetectedPlace> detectedRemoveList = new ArrayList<>();
		for (ManualDetected md : manualDetected) {
			manualRemoveList.add(md.getManual());
			detectedRemoveList.add(md.getDetected());
		}
		// Mutates the given collections, which is why getPlacesAroundLocation passes mutable
		// copies.
		detectedPlaces.removeAll(detectedRemoveList);
		manualPlaces.removeAll(manualRemoveList);

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - filterManualDetected() - end");

		return manualDetected;
	}

	/**
	 * Drops only states still in UnknownState whose place center is farther than SensingDistance
	 * from coord, and removes their visited place from the given reported set so it no longer
	 * appears as current.
	 */
	private void cleanUp(Coord coord, Collection<VisitedPlace> reportedVisits) {
		List<VipState> removelist = new ArrayList<>();
		for (VipState state : vipStateList) {
			IState currentState = state.getCurrentState();
			if (currentState instanceof UnknownState) {
				SensedPlace sensedPlace = state.getSensedPlace();
				long dist = sensedPlace.distanceToCenter(coord);
				if (dist > SensingDistance) {
					removelist.add(state);
				}
			}
		}
		for (VipState state : removelist) {
			VisitedPlace visitedPlace = state.getSensedPlace().getVisitedPlace();
			if (visitedPlace != null) {
				reportedVisits.remove(visitedPlace);
			}
		}
		vipStateList.removeAll(removelist);
	}

	/**
	 * Adds a state, stamped with timeStamp, for each in-range place not already tracked; states
	 * for places now out of range stay until cleanUp removes them.
	 */
	private void updatePlacesAroundLocation(double latitude, double longitude, long timeStamp) {
		List<SensedPlace> sensedPlaceInArea = getPlacesAroundLocation(latitude, longitude);
		for (SensedPlace place : sensedPlaceInArea) {
			boolean isPlaceSensed = false;
			for (VipState state : vipStateList) {
				SensedPlace sensedPlace = state.getSensedPlace();
				if (sensedPlace.equals(place)) {
					isPlaceSensed = true;
					break;
				}
			}
			if (!isPlaceSensed) {
				vipStateList.add(new VipState(this, place, timeStamp));
			}
		}
	}

	/**
	 * Builds the in-range places in priority order: semantic places, then manual-detected pairs,
	 * then detected clusters, then manual places. Ids already used never yield a second sensed
	 * place.
	 */
	private List<SensedPlace> getPlacesAroundLocation(double latitude, double longitude) {
		Coord location = new Coord(latitude, longitude);
		// Copies are taken because filterManualDetected and the pair loop below add to and remove
		// from these collections.
		Collection<DetectedPlace> detectedPlaces = new ArrayList<>(getAllDetectedPlaces());
		Collection<ManualPlace> manualPlaces = new ArrayList<>(getAllManualPlaces());
		Collection<SemanticDetectedPlace> semanticPlaces = getAllSemanticDetectedPlaces();
		List<SensedPlace> sensedPlaces = new ArrayList<>();

		Set<String> usedManualPlaceIds = new HashSet<>();
		Set<String> usedDetectedPlaceIds = new HashSet<>();

		// first search for sensed places that are semantic
		for (SemanticDetectedPlace semanticPlace : semanticPlaces) {
			if (isWithinSensingDistance(semanticPlace.getCenter(), location)) {
				SensedPlace sensed = new SemanticSensedPlace(semanticPlace);
				sensedPlaces.add(sensed);
			}
			// Ids are marked used even when the semantic place is out of range, so its manual and
			// detected parts never appear as separate sensed places.
			usedManualPlaceIds.add(semanticPlace.getManualPlaceId());
			usedDetectedPlaceIds.add(semanticPlace.getDetectedPlaceId());
		}

		// second, search for manual-detected places - find intersections between manual and detected places
		List<ManualDetected> manualDetectedPlaces = filterManualDetected(detectedPlaces, manualPlaces); // filters from detectedPlaces & manualPlaces the
																										// intersections!
		for (ManualDetected manualDetected : manualDetectedPlaces) {

			String currManualId = manualDetected.getManual().getObjectId();
			String currDetectedId = manualDetected.getDetected().getObjectId();

			// exclude manualDetected places used before
			if (manualDetected != null && !usedManualPlaceIds.contains(currManualId) && !usedDetectedPlaceIds.contains(currDetectedId)) {

				DetectedPlace cluster = manualDetected.getDetected();
				if (isWithinSensingDistance(cluster.getCenter(), location)) {
					ManualDetectedSensedPlace sensed = new ManualDetectedSensedPlace(cluster, currManualId);
					sensedPlaces.add(sensed);
					// Marking the detected id used keeps a detected place paired with two manual
					// places from producing two sensed places.
					usedDetectedPlaceIds.add(currDetectedId);
					usedManualPlaceIds.add(currManualId);
				}
			} else {
				// A rejected pair is returned to the individual lists. For example, if its manual
				// place belongs to a semantic place, the detected place can still become a cluster
				// below, while the manual one is skipped as used.
				detectedPlaces.add(manualDetected.getDetected());
				manualPlaces.add(manualDetected.getManual());
			}
		}

		// now we can add regular clusters - without the intersections that are filtered out already (in filterManualDetected)
		for (DetectedPlace cluster : detectedPlaces) {

			String currDetectedId = cluster.getObjectId();

			// Clusters are skipped if already used by a semantic place or a pair.
			if (cluster != null && !usedDetectedPlaceIds.contains(currDetectedId) && isWithinSensingDistance(cluster.getCenter(), location)) {
				SensedPlace sensed = new ClusterSensedPlace(cluster);
				sensedPlaces.add(sensed);
				usedDetectedPlaceIds.add(currDetectedId);
			}
		}

		// finally, add manual places which were not used yet
		for (ManualPlace manual : manualPlaces) {

			String currManualId = manual.getObjectId();

			// check if this place was not associated with a semantic place
			if (manual != null && !usedManualPlaceIds.contains(currManualId)) {

				Coord manualLocation = manual.getCenter();
				if (isWithinSensingDistance(manualLocation, location)) {
					ManualSensedPlace sensed = new ManualSensedPlace(new TSOCoordinate(manualLocation.getLatitude(), manualLocation.getLongitude()), currManualId);
					sensedPlaces.add(sensed);
					usedManualPlaceIds.add(currManualId);
				}
			}
		}
		return sensedPlaces;
	}

	/**
	 * Strict comparison: a place exactly SensingDistance away is out of range.
	 */
	private boolean isWithinSensingDistance(Coord placeCenter, Coord location) {
		double dist = GeoUtil.calculateDistance(placeCenter, location);
		return (dist < SensingDistance);
	}

	/**
	 * Loads the current user's detected places; a TSODBException prints its stack trace and
	 * returns an empty list, so a database failure looks like having no places.
	 */
	private Collection<DetectedPlace> getAllDetectedPlaces() {
		try {
			IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
			String userId = authMgr.getUserInfo().getIdentifier();
			IGenericDaoImpl<DetectedPlace> detectedPlaceDao = DaoFactory.getDaoBySourceType(DetectedPlace.class);
			Collection<DetectedPlace> detectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
			return detectedPlaces;
		} catch (TSODBException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Same lookup for semantic places; on TSODBException the initial empty list is returned.
	 */
	private Collection<SemanticDetectedPlace> getAllSemanticDetectedPlaces() {
		Collection<SemanticDetectedPlace> semanticPlaces = new ArrayList<SemanticDetectedPlace>();
		try {
			IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
			String userId = authMgr.getUserInfo().getIdentifier();
			IGenericDaoImpl<SemanticDetectedPlace> semanticDetectedPlaceDao = DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class);
			semanticPlaces = semanticDetectedPlaceDao.getAllObjectsByUserId(userId);
		} catch (TSODBException e) {
			e.printStackTrace();
		}
		return semanticPlaces;
	}

	/**
	 * Same lookup for manual places; on TSODBException the initial empty list is returned.
	 */
	private Collection<ManualPlace> getAllManualPlaces() {
		Collection<ManualPlace> manualPlaces = new ArrayList<ManualPlace>();
		try {
			IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
			String userId = authMgr.getUserInfo().getIdentifier();
			IGenericDaoImpl<ManualPlace> manualPlaceDao = DaoFactory.getDaoBySourceType(ManualPlace.class);
			manualPlaces = manualPlaceDao.getAllObjectsByUserId(userId);
		} catch (TSODBException e) {
			e.printStackTrace();
		}
		return manualPlaces;
	}

	/**
	 * Concatenates semantic, manual and detected places in that order without any id filtering,
	 * unlike getPlacesAroundLocation.
	 */
	public List<ITSOPlace> getAllPlaces() {
		Collection<SemanticDetectedPlace> semanticDetectedPlaces = getAllSemanticDetectedPlaces();
		Collection<ManualPlace> manualPlaces = getAllManualPlaces();
		Collection<DetectedPlace> allDetectedPlaces = getAllDetectedPlaces();

		List<ITSOPlace> places = new ArrayList<ITSOPlace>();
		places.addAll(semanticDetectedPlaces);
		places.addAll(manualPlaces);
		places.addAll(allDetectedPlaces);

		return places;
	}

	@Override
	public synchronized void onDataReceived(BaseSensorData data) {
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - onDataReceived() - begin");
		if (data != null && moduleState == ModuleState.Active) {
			SensorType sensorType = data.getSensorType();
			if (sensorType.equals(SensorType.FUSED)) {
				LocationBaseSensorData fuseSensorData = (LocationBaseSensorData) data;
				if (fuseSensorData.getLocationData() != null) {
					ILocationData locationData = fuseSensorData.getLocationData();
					this.updateFuse(locationData);
				}
			} else if (sensorType.equals(SensorType.WIFI)) {
				WifiBaseSensorData wifiBaseSensorData = (WifiBaseSensorData) data;
				final List<WifiFingerPrintCollection> wifiFingerPrints = wifiBaseSensorData.getWifiData().getWifiFingerPrints();
				if (wifiFingerPrints != null) {
					WifiScan scan = new WifiScan(wifiFingerPrints, wifiBaseSensorData.getTimeStamp());
					this.updateWifi(scan, wifiBaseSensorData.getTimeStamp());
				}
			}
		}
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "VIP - onDataReceived() - end");

	}

	// called by the states

	public void visitInPlaceStart(VisitedPlace visitedPlace) {
		startVisits.remove(visitedPlace);
		startVisits.add(visitedPlace);
	}

	/**
	 * Same replacement rule as for start events.
	 */
	public void visitInPlaceEnd(VisitedPlace visitedPlace) {
		endVisits.remove(visitedPlace);
		endVisits.add(visitedPlace);
	}

	public static boolean isDummyPlace(VisitedPlace event) {
		return VipEventPersistency.isDummyPlace(event);
	}
}
