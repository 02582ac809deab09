/*
 * Builds the list of snooze choices offered for a call or do reminder and turns a chosen option
 * back into a trigger. getSnoozeOptions reads motion type and visited places from the user state
 * manager and battery and charge method from the device state manager, then runs a fixed sequence
 * of add helpers per reminder type; the order of those calls is the order of the returned list.
 * getSnoozeTrigger maps each option type to a charge, motion, place or time trigger, and looks
 * home, work and the current time up again rather than reusing values from option building.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.PlaceSnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeTimeRange;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeRangeSnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.ChargeMethod;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SnoozeOptionsProvider implements ISnoozeOptionsProvider {
	protected static final String TAG = "TSO " + SnoozeOptionsProvider.class.getSimpleName();
	private final ITSOLogger m_logger;
	private final ITSOTimeUtil m_timeUtil;
	private final IUserStateManagerModule m_userStateManager;
	private final IDeviceStateManager m_deviceStateManager;
	private final IPlaceRepoModule m_placesRepo;
	
	/**
	 * Resolves each dependency from the ClassFactory singleton and hands them to the public
	 * constructor.
	 */
	private SnoozeOptionsProvider(){
		this(
			 ClassFactory.getInstance().resolve(ITSOLogger.class), 
			 ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
			 ClassFactory.getInstance().resolve(IUserStateManagerModule.class), 
			 ClassFactory.getInstance().resolve(IDeviceStateManager.class),
			 ClassFactory.getInstance().resolve(IPlaceRepoModule.class));
	}
	public SnoozeOptionsProvider(ITSOLogger logger, ITSOTimeUtil timeUtil,
			IUserStateManagerModule userStateManager, IDeviceStateManager deviceStateManager, IPlaceRepoModule placesRepo) {
		m_logger = logger;
		m_timeUtil = timeUtil;
		m_userStateManager = userStateManager;
		m_deviceStateManager = deviceStateManager;
		m_placesRepo = placesRepo;
	}
	
	/**
	 * Missing user state, motion or visits are left null, and each helper then skips the options
	 * that need them. Reminder types other than CALL and DO get an empty list.
	 */
	@Override
	public List<SnoozeOption> getSnoozeOptions(IReminder reminder){
		if (reminder == null){
			throw new IllegalArgumentException("reminder cannot be null");	
		}
		MotType mot = null; VisitedPlaces vips = null;
		UserState userState = m_userStateManager.currentState();
		if (userState != null) {
			UserStateData<MotType> motData = userState.getMot();
			if (motData != null) {
				mot = motData.getData();
			}
			UserStateData<VisitedPlaces> vipsData = userState.getVisits();
			if (vipsData != null) {
				vips = vipsData.getData();
			}
		}
		int batteryLevel = m_deviceStateManager.getBatteryLevel();
		ChargeMethod chargeMethod = m_deviceStateManager.getChargingMethod();
		long now = m_timeUtil.getCurrentTimeMillis();
		List<SnoozeOption> options = new ArrayList<SnoozeOption>();
		if (reminder.getReminderType() == ReminderType.CALL){
			addCallReminderSnoozeOptions((CallReminder)reminder, options, mot, vips, batteryLevel, chargeMethod, now);
		}
		else if (reminder.getReminderType() == ReminderType.DO){
			addDoReminderSnoozeOptions((DoReminder)reminder, options, mot, vips, now);
		}
		return options;
	}
	/**
	 * Do reminders start with a 30 minute delay; home and place options come before the car and
	 * drive options.
	 */
	protected void addDoReminderSnoozeOptions(DoReminder reminder, List<SnoozeOption> options, MotType mot, VisitedPlaces vips, long now) {
		//1. time based - 
		addInXMinues(options,30);
		//2. Time range
		addTimeRange(options, now);
		//3. from here
		addNextTimeHome(options, vips, reminder.getTrigger());
		//4. from home
		addFromHome(options, vips);
		//5. leave here
		addLeaveHere(options, mot, vips);
		//6. from work
		addFromWork(options, vips);
		//7. from the car
		addFromTheCar(options, mot);
		//8. next drive
		addNextDrive(options, mot);
	}
	/**
	 * Call reminders use a 15 minute delay and put car, drive and charging options ahead of the
	 * place options.
	 */
	protected void addCallReminderSnoozeOptions(CallReminder reminder, List<SnoozeOption> options, MotType mot, VisitedPlaces vips, int batteryLevel, ChargeMethod chargeMethod, long now) {
		//1. time based - 
		addInXMinues(options,15);
		//2. Time range
		addTimeRange(options, now);
		//3. from the car
		addFromTheCar(options, mot);
		//4. next drive
		addNextDrive(options, mot);
		//5. when charging
		addWhenCharging(options, batteryLevel, chargeMethod);
		//6. from home
		addFromHome(options, vips);
		//7. from here
		addNextTimeHome(options, vips, reminder.getTrigger());
		//8. leave here
		addLeaveHere(options, mot, vips);
		//9. from work
		addFromWork(options, vips);
	}
	
	/**
	 * An undefined work place yields DEFINE_WORK even when visits are unknown.
	 */
	protected void addFromWork(List<SnoozeOption> options, VisitedPlaces vips) {
		PlaceID workId = getWorkId();
		if (workId == null){
			//if undefined - add snooze option to define work (prompt/chat)
			options.add(new SnoozeOption(SnoozeType.DEFINE_WORK));
		}
		else{
			addFromPlace(workId, options, vips);
		}
	}
	/**
	 * Arriving somewhere is offered only when the user is not already there; unknown visits add
	 * nothing.
	 */
	protected void addFromPlace(PlaceID placeId, List<SnoozeOption> options, VisitedPlaces vips) {
		if (placeId == null || vips == null){
			return;
		}
		final boolean atPlace = vips.contains(placeId);
		if (!atPlace){
			options.add(new PlaceSnoozeOption(SnoozeType.FROM_PLACE, placeId));
		}
	}
	/**
	 * Uses the first visited place as the current one, and only while the user is stationary.
	 */
	protected void addLeaveHere(List<SnoozeOption> options, MotType mot, VisitedPlaces vips) {
		//if staying in place now
		if (mot == MotType.STATIONARY){
			PlaceID placeId = getVisitedPlaceId(vips);
			if (placeId != null){
				options.add(new PlaceSnoozeOption(SnoozeType.LEAVE_CURRENT_PLACE, placeId));
			}
		}
	}
	/**
	 * Offered only when the user is at home and the reminder itself fires on arriving home. The
	 * trigger type is checked before the cast to PlaceTrigger.
	 */
	protected void addNextTimeHome(List<SnoozeOption> options, VisitedPlaces vips, ITrigger trigger) {
		PlaceID homeId = getHomeId();
		
		//need to be a home trigger
		//need to be at home
		if (homeId != null && vips != null && vips.contains(homeId) && trigger != null && 
			trigger.getTriggerType() == TriggerType.PLACE){
			PlaceTrigger placeTrigger = (PlaceTrigger)trigger;
			PlaceTriggerType placeTriggerType = placeTrigger.getPlaceTriggerType();
			PlaceID placeTriggerPlaceId = placeTrigger.getPlaceId();
			if (placeTriggerPlaceId.equals(homeId) && placeTriggerType == PlaceTriggerType.ARRIVE){
				options.add(new PlaceSnoozeOption(SnoozeType.NEXT_TIME_AT_CURRENT_PLACE, homeId));
			}
		}
	}
	protected void addFromHome(List<SnoozeOption> options, VisitedPlaces vips) {
		PlaceID homeId = getHomeId();
		if (homeId == null){
			//if undefined - add snooze option to define home (prompt/chat)
			options.add(new SnoozeOption(SnoozeType.DEFINE_HOME));
		}
		else{
			addFromPlace(homeId, options, vips);
		}
	}
	/**
	 * A level of 0 is excluded, so only 1 to 19 qualifies, and only when the charge method is NA.
	 */
	protected void addWhenCharging(List<SnoozeOption> options, int batteryLevel, ChargeMethod chargeMethod) {
		//if battery level is lower than 20%
		//if not charging
		if (batteryLevel > 0 && batteryLevel < 20 && chargeMethod == ChargeMethod.NA){
			options.add(new SnoozeOption(SnoozeType.WHEN_CHARGING));
		}
	}
	
	/**
	 * NEXT_DRIVE and FROM_CAR both become a car start trigger in getSnoozeTrigger; here they are
	 * split by whether the user is in a car now.
	 */
	protected void addNextDrive(List<SnoozeOption> options, MotType mot) {
		//if currently driving
		if (mot == MotType.CAR){
			options.add(new SnoozeOption(SnoozeType.NEXT_DRIVE));
		}
	}
	/**
	 * An unknown motion type adds nothing.
	 */
	protected void addFromTheCar(List<SnoozeOption> options, MotType mot) {
		//if MOT != null && MOT != car
		if (mot != null && mot != MotType.CAR){
			options.add(new SnoozeOption(SnoozeType.FROM_CAR));
		}
	}
	
	protected void addTimeRange(List<SnoozeOption> options, long now) {
		//1. determine the options (need to time this morning, today, this evening, this night)
		//2. based on the current time
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		// Minutes since local midnight, e.g. 19:30 gives 1170.
		long dayMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		SnoozeTimeRange timeRange = null;
		// Exactly one range is chosen below 21:00; from 21:00 on, none is. At 1170 this picks
		// THIS_NIGHT.
		if (dayMinutes < 4*60){
			//0-4am - add this morning
			timeRange = SnoozeTimeRange.THIS_MORNING;
		}
		else if (dayMinutes < 16.5 * 60){
			//4-16.30 - add today
			timeRange = SnoozeTimeRange.TODAY;
		}
		else if (dayMinutes < 18 * 60){
			timeRange = SnoozeTimeRange.THIS_EVENING;
		}
		else if (dayMinutes < 21 * 60){
			//18-21 - add "this night"
			timeRange = SnoozeTimeRange.THIS_NIGHT;
		}
		if (timeRange != null){
			options.add(new TimeRangeSnoozeOption(timeRange));
		}
		//after 18:00 - add tomorrow
		if (dayMinutes > 18 * 60){
			options.add(new TimeRangeSnoozeOption(SnoozeTimeRange.TOMORROW_MORNING));
		}
	}
	
	protected void addInXMinues(List<SnoozeOption> options, int minutes) {
		options.add(new TimeDelaySnoozeOption(minutes));
	}
	
	@Override
	public ITrigger getSnoozeTrigger(IReminder reminder, SnoozeOption snoozeOption) {
		ITrigger snoozeTrigger = null;
		// Any exception while casting or building is logged and null is returned, as it is for
		// types without a case.
		try {
			switch (snoozeOption.getType()) {
			case WHEN_CHARGING:
				snoozeTrigger = new ChargeTrigger.ChargeTriggerBuilder(ChargeTriggerType.CHARGING).build();
				break;
			case NEXT_DRIVE:
			case FROM_CAR:
				snoozeTrigger = new MotTrigger.MotTriggerBuilder(MotType.CAR, MotTransition.START).build();
				break;
			case FROM_PLACE:
				PlaceSnoozeOption gso = (PlaceSnoozeOption) snoozeOption;
				snoozeTrigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, gso.getPlaceId())
						.build();
				break;
			case IN_X_MIN:
				TimeDelaySnoozeOption tdso = (TimeDelaySnoozeOption) snoozeOption;
				// Counts from the moment the option is picked, not from when it was offered; 15
				// minutes adds 900000 ms.
				long triggerTime = m_timeUtil.getCurrentTimeMillis() + tdso.getDelayMinutes() * 60 * 1000;
				snoozeTrigger = new TimeTrigger.TimeTriggerBuilder(triggerTime).build();
				break;
			case NEXT_TIME_AT_CURRENT_PLACE:
				PlaceSnoozeOption ptso = (PlaceSnoozeOption) snoozeOption;
				snoozeTrigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE,
						ptso.getPlaceId()).build();
				break;
			case LEAVE_CURRENT_PLACE:
				PlaceSnoozeOption psso = (PlaceSnoozeOption) snoozeOption;
				snoozeTrigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.LEAVE,
						psso.getPlaceId()).build();
				break;
			case TIME_RANGE:
				TimeRangeSnoozeOption trso = (TimeRangeSnoozeOption) snoozeOption;
				SnoozeTimeRange timeRange = trso.getTimeRange();
				long time = getSnoozeTimeForTimeRange(timeRange);
				snoozeTrigger = new TimeTrigger.TimeTriggerBuilder(time).build();
				break;
			// Home is read again here, so a place defined after the option was shown is used; if
			// still undefined, the result is null.
			case DEFINE_HOME:
				PlaceID homeId = getHomeId();
				if (homeId != null) {
					snoozeTrigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, homeId).build();
				}
				else {
					m_logger.addToLog(true, TAG, String.format("getSnoozeTrigger (%s) - home is undefined", snoozeOption.getType()));
				}
				break;
			case DEFINE_WORK:
				PlaceID workId = getWorkId();
				if (workId != null) {
					snoozeTrigger = new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, workId).build();
				}
				else {
					m_logger.addToLog(true, TAG, String.format("getSnoozeTrigger (%s) - work is undefined", snoozeOption.getType()));
				}
				break;
			default:
				break;

			}
		}
		catch (Exception e) {
			m_logger.addToLog(true, TAG, "failed to create trigger", e);
		}
		return snoozeTrigger;
	}
	/**
	 * Reads the current time again instead of using the time the range was chosen with.
	 */
	protected long getSnoozeTimeForTimeRange(SnoozeTimeRange timeRange) {
		Calendar cal = Calendar.getInstance();
		long now = m_timeUtil.getCurrentTimeMillis();
		cal.setTimeInMillis(now);
		switch (timeRange) {
		case THIS_MORNING:
			// Sets 08:00 on the current date; from 0 to 4 am, when this range is offered, that is
			// later the same day.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			break;
		case TOMORROW_MORNING:
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DATE, 1);
			break;
		case TODAY:
			// Ninety minutes from now, moved to 08:00 if that lands before 8 am; e.g. 05:00
			// becomes 06:30 and then 08:00, while 14:10 becomes 15:40.
			cal.add(Calendar.MINUTE, 90);
			if (cal.get(Calendar.HOUR_OF_DAY) < 8) {
				cal.set(Calendar.HOUR_OF_DAY, 8);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			break;
		case THIS_EVENING:
		case THIS_NIGHT:
			// Same 90 minute delay without an 8 am floor.
			cal.add(Calendar.MINUTE, 90);
			break;
		default:
			throw new IllegalArgumentException(String.format("Unhandled time range: %s", timeRange));
		}
		//round to the nearest 5 min
		return PlacesTimeFormatUtil.roundToNearestMinutes(cal.getTimeInMillis(), 5);
	}
	
	/**
	 * Null or empty visits mean no current place.
	 */
	private PlaceID getVisitedPlaceId(VisitedPlaces vips) {
		return vips == null || vips.isEmpty() ? null : vips.get(0);
	}
	
	/**
	 * Null when no place is stored under the HOME key, which the callers turn into a DEFINE_HOME
	 * option or a logged null trigger.
	 */
	protected PlaceID getHomeId() {
		return m_placesRepo.getPlaceIdInternal(SemanticKey.HOME);
	}
	protected PlaceID getWorkId() {
		return m_placesRepo.getPlaceIdInternal(SemanticKey.WORK);
	}
}
