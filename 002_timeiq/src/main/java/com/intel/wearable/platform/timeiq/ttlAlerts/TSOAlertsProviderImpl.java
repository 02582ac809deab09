/*
 * Schedules time-to-leave alerts: each alert is stored in a repository and recalculated on one
 * shared background thread. Each pass sets a wake-up alarm, a notification alarm or a retry alarm,
 * using the user's location, the route travel time and the calculators. Recalculation starts from
 * addAlert, a mode-of-transport change, or an alarm whose action string chooses notify, wake-up or
 * retry. After a notification the alert either moves to its next reminder and is recalculated at
 * once, or is removed. Updates and triggers go to the listener given to init.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TriggeredAlertResultType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.INextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.INextWakeUpCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Passes itself to the alarm manager and to the MOT-change listener, so alarms and MOT changes
 * both come back into the same recalculation path.
 */
public class TSOAlertsProviderImpl implements ITSOAlertProvider, ITSOAlarmListener, IAlertsOnMotChangeListener {


	/**
	 * Static and shared by every instance. Tasks run one at a time, so calculations for the
	 * same alert never overlap.
	 */
	private final static ExecutorService m_threadPool = Executors.newSingleThreadExecutor();
	protected static final String TAG = "TSO " + TSOAlertsProviderImpl.class.getSimpleName();
	/**
	 * Each action name also prefixes the alert id to form the alarm key, for example notify
	 * followed by the id, so cancelAlarm can rebuild the key per action.
	 */
	protected static final String WAKE_UP_ACTION_NOTIFY = "notify";
	protected static final String WAKE_UP_ACTION_WAKE_UP = "wakeUp";
	protected static final String WAKE_UP_ACTION_RETRY = "retry";

	protected final ITSOTimeUtil m_timeUtil;


	/**
	 * Holds per-alert state, wake-up time, last route data and the reminder cursor that
	 * notifyAlert advances with moveToNextReminder.
	 */
	private final ITSOAlertsRepository m_alertRepository;
	protected final ITSOAlarmManager m_alarmManager;
	private final ITSOLogger m_logger;
	private final INextNotificationCalculator m_nextAlertCalculator;
	private final INextWakeUpCalculator m_nextWakeUpCalculator;
	private final IRouteProviderInner m_routeProvider;
	private final IUserStateManagerModule m_userStateManager;
	protected final ITSOAlertsMotChangeListener m_alertsMotChangeListener;
	private ILocationProvider m_locationProvider;

	/**
	 * Resolves every collaborator from the class factory, except the logger, which comes from the
	 * common class pool.
	 */
	public TSOAlertsProviderImpl() {
		this(ClassFactory.getInstance().resolve(ITSOAlertsRepository.class),
				ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
				CommonClassPool.getTSOLogger(),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
				ClassFactory.getInstance().resolve(INextNotificationCalculator.class),
				ClassFactory.getInstance().resolve(INextWakeUpCalculator.class),
				ClassFactory.getInstance().resolve(IRouteProviderInner.class),
				ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
				ClassFactory.getInstance().resolve(ITSOAlertsMotChangeListener.class),
				ClassFactory.getInstance().resolve(ILocationProvider.class));

	}

	public TSOAlertsProviderImpl(ITSOAlertsRepository alertRepository, ITSOAlarmManager alarmManager, ITSOLogger logger,
								 ITSOTimeUtil timeUtil, INextNotificationCalculator nextAlertCalculator,
								 INextWakeUpCalculator nextWakeUpCalculator, IRouteProviderInner routeProvider,
								 IUserStateManagerModule userStateManager, ITSOAlertsMotChangeListener alertsMotChangeListener,
								 ILocationProvider locationProvider) {

		m_alertRepository = alertRepository;
		m_alarmManager = alarmManager;
		m_logger = logger;
		m_timeUtil = timeUtil;
		m_nextAlertCalculator = nextAlertCalculator;
		m_nextWakeUpCalculator = nextWakeUpCalculator;
		m_routeProvider = routeProvider;
		m_userStateManager = userStateManager;
		m_alertsMotChangeListener = alertsMotChangeListener;
		m_locationProvider = locationProvider;
	}

	/**
	 * Stays null until init is called. Meanwhile sendAlertUpdate sends nothing and notifyAlert
	 * only logs the trigger.
	 */
	protected ITSOAlertListener m_tsoAlertsListener;


	@Override
	public void init(ITSOAlertListener listener) {
		m_tsoAlertsListener = listener;
		m_alertsMotChangeListener.registerUserStateIfNeeded(this);
	}


	@Override
	public void addAlert(TSOAlert tsoAlert) {
		if (tsoAlert != null) {
			m_logger.addToLog(false, TAG, "+addAlert: " + tsoAlert.toString());
			TSOAlertInner tsoAlertInner = m_alertRepository.addAlert(tsoAlert);
			m_alertsMotChangeListener.registerUserStateIfNeeded(this);
			calcAlertInThreadPool(tsoAlertInner.getAlert().getId());
		} else {
			m_logger.addToLog(true, TAG, "+ - addAlert: alertData is null");
		}
		m_logger.addToLog(false, TAG, "-addAlert");
	}

	@Override
	public void onMotChange(String alertId) {
		// Drops the pending wake-up first, so an old wake-up alarm cannot start a second
		// recalculation after this one has set a fresh schedule.
		cancelWakeUpAlarm(alertId);
		calcAlertInThreadPool(alertId);
	}

	/**
	 * Carries only the alert id. The alert is read from the repository when the task runs, so it
	 * sees the latest stored state.
	 */
	private class calcAlertRunnable implements Runnable {

		private final String m_alertId;

		calcAlertRunnable(String alertId) {
			m_alertId = alertId;
		}

		@Override
		public void run() {
			calcAlert(m_alertId);
		}

	}

	/**
	 * A null id is only logged, and no task is queued.
	 */
	protected void calcAlertInThreadPool(String alertId) {

		m_logger.addToLog(false, TAG, "+ calcAlertInThreadPool: ");

		if (alertId != null) {
			m_threadPool.execute(new calcAlertRunnable(alertId));
		} else {
			m_logger.addToLog(false, TAG, "+ - calcAlertInThreadPool: alertData is null");
		}
	}


	/**
	 * The holder starts with all fields null. If no step sets a result type, sendAlertUpdate sends
	 * nothing.
	 */
	protected void calcAlert(String alertId) {
		TSOAlertInner tsoAlertInner = m_alertRepository.getAlertDataWithId(alertId);
		CalcAlertData calcAlertData = new CalcAlertData();

		m_logger.addToLog(false, TAG, "+calcAlert: " + (tsoAlertInner == null ? "null" : tsoAlertInner.toString()));
		// A missing or finished alert is skipped, so late alarms for removed alerts do nothing.
		if (tsoAlertInner != null && tsoAlertInner.getState() != AlertState.DONE) {

			boolean wakeUpWasSet = false;
			// Only UN_REGISTERED alerts try the early wake-up. After a notification, notifyAlert
			// resets the state to UN_REGISTERED so the next reminder takes this path too.
			if (tsoAlertInner.getState().equals(AlertState.UN_REGISTERED)) {

				wakeUpWasSet = calcAlertBeforeStartTime(alertId, tsoAlertInner, calcAlertData);

			}
			// When the early wake-up is set, the route calculation is put off until that alarm
			// fires.
			if (!wakeUpWasSet) {
				calcAlertAfterStartTime(alertId, tsoAlertInner, calcAlertData);
			}


			// The update is held back only when the local alert reads DONE and a notification
			// alarm was still set. A terminal error or a not-done alert is always reported.
			if (tsoAlertInner.getState() != AlertState.DONE || calcAlertData.updateAlertResultType != UpdateAlertResultType.TtlUpdated) {
				sendAlertUpdate(tsoAlertInner, calcAlertData.updateAlertResultType, calcAlertData.nextAlertTimeAsLong, calcAlertData.nextWakeUpTimeAsLong);
			}

		}
		m_logger.addToLog(false, TAG, "-calcAlert: " + (tsoAlertInner == null ? " null" : tsoAlertInner.toString()));
	}


	/**
	 * Returns true only when a future first wake-up was scheduled with state WAITING_BEFORE_START.
	 * Otherwise the alert is marked REGISTERED, so later passes skip this step.
	 */
	protected boolean calcAlertBeforeStartTime(String alertId, TSOAlertInner tsoAlertInner, CalcAlertData calcAlertData) {

		boolean wakeUpWasSet = false;

		ResultData<Long> firstWakeupTime = m_nextWakeUpCalculator.calcFirstWakeUpTime(tsoAlertInner);
		calcAlertData.nextWakeUpTimeAsLong = setNextWakeUp(firstWakeupTime, AlertState.WAITING_BEFORE_START, tsoAlertInner.getAlert().getId());
		if (calcAlertData.nextWakeUpTimeAsLong != null) {
			wakeUpWasSet = true;
		} else {
			m_alertRepository.setAlertState(alertId, AlertState.REGISTERED);
		}

		// The fallback notification is scheduled whether or not a wake-up was set, so a
		// notification is still planned without any route.
		ResultData<Long> fallbackAlertTime = m_nextAlertCalculator.calcNotificationFallbackTime(tsoAlertInner);
		if (fallbackAlertTime.isSuccess()) {
			calcAlertData.nextAlertTimeAsLong = fallbackAlertTime.getData();
			calcAlertData.updateAlertResultType = setNextNotify(calcAlertData.nextAlertTimeAsLong, alertId, calcAlertData.updateAlertResultType);
		}
		return wakeUpWasSet;
	}


	/**
	 * Without a location the route step is skipped, and both results stay null.
	 * retryOrEndAlertIfNeeded then sees the null location and schedules a retry.
	 */
	protected void calcAlertAfterStartTime(String alertId, TSOAlertInner tsoAlertInner, CalcAlertData calcAlertData) {
		ResultData<TSOPosition> userLocationResultData = getUserLocation();
		m_logger.addToLog(false, TAG, "calcAlert: userLocationResultData=" + userLocationResultData);
		TSOCoordinate userLocation = null;
		// Only a SUCCESS result counts. A null result or any other code leaves the location null.
		if (userLocationResultData != null && userLocationResultData.getResultCode().equals(ResultCode.SUCCESS)) {
			userLocation = userLocationResultData.getData().getCoordinate();
		}
		ResultData<Long> nextNotifyTime = null;
		ResultData<Long> nextWakeUpTime = null;
		if (userLocation != null) {
			m_logger.addToLog(false, TAG, "calcAlert: userLocation is NOT null");
			ResultData<TtlRouteData> routeDataResult = getAndSetRoute(tsoAlertInner.getAlert(), userLocation);

			// The route result may be null or failed; the calculator is given it as-is.
			nextNotifyTime = m_nextAlertCalculator.calcNextNotificationTime(tsoAlertInner, routeDataResult);
			if (nextNotifyTime.isSuccess()) {
				calcAlertData.nextAlertTimeAsLong = nextNotifyTime.getData();
				calcAlertData.updateAlertResultType = setNextNotify(calcAlertData.nextAlertTimeAsLong, alertId,
						calcAlertData.updateAlertResultType);
			}

			// The wake-up calculator also receives the notification result, so it can time the
			// wake-up relative to the planned notification.
			nextWakeUpTime = m_nextWakeUpCalculator.calcNextWakeUpTime(tsoAlertInner, routeDataResult, nextNotifyTime);
			calcAlertData.nextWakeUpTimeAsLong = setNextWakeUp(nextWakeUpTime, AlertState.WAITING, alertId);
		}
		calcAlertData.updateAlertResultType = retryOrEndAlertIfNeeded(tsoAlertInner, userLocation, nextNotifyTime, nextWakeUpTime,
				calcAlertData.updateAlertResultType);
	}


	/**
	 * Works from the delay to now. For example, a notify time 600000 ms ahead sets a notify alarm
	 * in 10 minutes and returns TtlUpdated. A time 5000 ms in the past notifies now and returns
	 * the incoming type unchanged.
	 */
	protected UpdateAlertResultType setNextNotify(long nextAlertTime, String alertId,
												  UpdateAlertResultType updateAlertResultType) {

		UpdateAlertResultType updateAlertResultTypeInner = updateAlertResultType;
		long delay = nextAlertTime - m_timeUtil.getCurrentTimeMillis();

		if (delay <= 0) {
			m_logger.addToLog(false, TAG, "setNextNotify: Notify NOW delay=" + TimeFormatUtil.delayToStr(delay));

			// Runs on the calling thread. notifyAlert may call calcAlert again for the next
			// reminder, which nests inside the current pass.
			notifyAlert(alertId);

		} else {
			m_logger.addToLog(false, TAG, "setNextNotify: setNotify delay=" + TimeFormatUtil.delayToStr(delay));
			setAlarm(alertId, WAKE_UP_ACTION_NOTIFY, delay);
			updateAlertResultTypeInner = UpdateAlertResultType.TtlUpdated;
		}

		return updateAlertResultTypeInner;
	}


	/**
	 * The user's current MOT is null when there is no user state or MOT data. It is passed as null
	 * to both route calls.
	 */
	protected ResultData<TtlRouteData> getAndSetRoute(TSOAlert tsoAlert, TSOCoordinate userLocation) {
		UserStateData<MotType> userMotResult = null;
		UserState userState = m_userStateManager.currentState();
		if (userState != null) {
			userMotResult = userState.getMot();
		}

		MotType userMot = userMotResult == null ? null : userMotResult.getData();

		TSOCoordinate destination = tsoAlert.getAlertDestination().getCoordinate();
		long arrivalTime = tsoAlert.getAlertArrivalTime();

		// The route provider first picks a mode of transport from the alert's preferred type and
		// the current MOT. The travel-time query then uses that pick.
		ResultData<MotType> routeMotRecommendation = m_routeProvider.getMotRecommendationForTTL(userLocation, destination,
				arrivalTime, tsoAlert.getPreferredTransportType(), userMot);

		ResultData<TtlRouteData> routeDataResult = null;
		// Without a recommendation the route result stays null and is returned that way.
		if (routeMotRecommendation != null) {
			routeDataResult = m_routeProvider.getTTL(userLocation, destination, arrivalTime, userMot,
					routeMotRecommendation.getData());
		}

		// Only a successful route replaces the stored last route, so a failure keeps the previous
		// one for later reports.
		if (routeDataResult != null && routeDataResult.isSuccess()) {
			m_alertRepository.setLastRouteData(tsoAlert.getId(), routeDataResult);
			m_logger.addToLog(false, TAG, "getAndSetRoute TTL Route:  " +
					(routeDataResult.getData() == null ? "null" : routeDataResult.getData().toString()));

		}
		return routeDataResult;
	}

	/**
	 * Only a successful time strictly after now is stored and scheduled; otherwise the method
	 * returns null and changes nothing. For example, now = 1000 and a wake-up at 61000 gives a
	 * 60000 ms wake-up alarm.
	 */
	protected Long setNextWakeUp(ResultData<Long> nextWakeUpTime, AlertState alertState, String alertId) {

		Long nextWakeUpTimeAsLong = null;

		long now = m_timeUtil.getCurrentTimeMillis();
		if (nextWakeUpTime.isSuccess() && nextWakeUpTime.getData() > now) {
			nextWakeUpTimeAsLong = nextWakeUpTime.getData();
			long delay = nextWakeUpTimeAsLong - now;

			m_logger.addToLog(false, TAG, "calcAlert: setWkeUp delay=" + TimeFormatUtil.delayToStr(delay) + " state=" + alertState);
			m_alertRepository.setAlertWakeUp(alertId, nextWakeUpTimeAsLong, alertState);
			setAlarm(alertId, WAKE_UP_ACTION_WAKE_UP, delay);

		}

		return nextWakeUpTimeAsLong;
	}

	/**
	 * Returns the result type, changed only when the notification calculation failed with an error
	 * a retry cannot fix.
	 */
	protected UpdateAlertResultType retryOrEndAlertIfNeeded(TSOAlertInner tsoAlertInner,
															TSOCoordinate userLocation,
															ResultData<Long> nextAlertTime,
															ResultData<Long> nextWakeUpTime,
															UpdateAlertResultType updateAlertResultType) {

		UpdateAlertResultType updateAlertResultTypeInner = updateAlertResultType;

		if ((userLocation != null) // without a user location, or when a calculation asks for it, a retry alarm is set
				&& (nextAlertTime == null || nextAlertTime.isSuccess() || nextAlertTime.getResultCode() !=
				ResultCode.SHOULD_RE_TRY) &&
				(nextWakeUpTime == null || nextWakeUpTime.isSuccess() ||
						(nextWakeUpTime.getResultCode() != ResultCode.SHOULD_RE_TRY))) {

			// A pass with no retry needed restarts the backoff, so the next failure retries at the
			// initial interval.
			tsoAlertInner.resetRetryInterval();
			// A null notification result passes the check; only a non-null failure ends the alert.
			if (nextAlertTime != null && !nextAlertTime.isSuccess()) {
				m_logger.addToLog(false, TAG,
						"calcAlert: there was some kind of error setting this route, this error cannot be " +
								"solved via retry - set the reminder as done");
				m_alertRepository.setAlertState(tsoAlertInner.getAlert().getId(), AlertState.DONE);

				// The failure code becomes a non-TtlUpdated type. sendAlertUpdate then reports the
				// alert as terminated and leaves out route data.
				updateAlertResultTypeInner = ResultEnumConverter.convert(nextAlertTime.getResultCode());
			}
		} else {
			// The current interval is read before nextRetryInterval advances it, so the first
			// retry waits the initial interval.
			long retryTime = tsoAlertInner.getCurrentRetryInterval();
			m_logger.addToLog(false, TAG, "calcAlert: RE-TRY delay=" + TimeFormatUtil.delayToStr(retryTime));
			String alertId = tsoAlertInner.getAlert().getId();
			// Records the retry time and RETRYING state in the repository, alongside the alarm.
			m_alertRepository.setAlertWakeUp(alertId, m_timeUtil.getCurrentTimeMillis() + retryTime, AlertState.RETRYING);
			setAlarm(alertId, WAKE_UP_ACTION_RETRY, retryTime);
			tsoAlertInner.nextRetryInterval();
		}

		return updateAlertResultTypeInner;
	}

	private void sendAlertUpdate(TSOAlertInner tsoAlertInner, UpdateAlertResultType updateAlertResultType,
								 Long nextAlertTimeAsLong, Long nextWakeUpTimeAsLong) {
		if (m_tsoAlertsListener != null) {
			if (tsoAlertInner != null && updateAlertResultType != null && tsoAlertInner.getAlert() != null) {
				long now = m_timeUtil.getCurrentTimeMillis();
				// Any type other than TtlUpdated marks the alert as terminated. Route data is
				// attached only for a live alert.
				boolean alertTerminated = !updateAlertResultType.equals(UpdateAlertResultType.TtlUpdated);
				TtlRouteData lastTtlRouteData = null;
				if (!alertTerminated) {

					ResultData<TtlRouteData> ttlRouteDataResult = tsoAlertInner.getLastTtlRouteData();
					if (ttlRouteDataResult != null) {
						lastTtlRouteData = ttlRouteDataResult.getData();
					}
				}
				TSOAlertUpdatedResult result = new TSOAlertUpdatedResult(tsoAlertInner.getAlert(), now, lastTtlRouteData,
						nextAlertTimeAsLong,
						nextWakeUpTimeAsLong,
						alertTerminated,
						updateAlertResultType);
				m_tsoAlertsListener.onAlertUpdated(result);
			}
		} else {
			m_logger.addToLog(true, TAG, "tsoAlertInner or it's alert or updateAlertResultType are null");
		}
	}

	/**
	 * Delegates to the location provider with a fixed first argument and the route provider's
	 * maximum location age.
	 */
	protected ResultData<TSOPosition> getUserLocation() {
		return m_locationProvider.getUserLocation(250.0, RouteProviderInnerImpl.USER_LOCATION_MAX_AGE);
	}

	protected void setAlarm(String alertId, String action, long delay) {
		m_logger.addToLog(false, TAG, "setAlarm: alertId=" + alertId + " action=" + action + " delay=" + delay + " " +
				"currentTime=" + TimeFormatUtil.timeToStr(m_timeUtil.getCurrentTimeMillis()));
		// The key is the action plus the alert id, and the alarm's data is the bare id, which
		// onAlarm hands to the thread pool.
		m_alarmManager.setApproximateAlarm(this, action, action + alertId, alertId, delay);
	}


	/**
	 * Alarms without an action, data or id are ignored. Unknown actions are ignored as well.
	 */
	@Override
	public void onAlarm(String action, String id, String data) {
		if (action != null && data != null) {
			m_logger.addToLog(false, TAG, "\n\nonAlarm: action=" + action + " data=" + data);
			if (id != null) {
				if (action.equals(TSOAlertsProviderImpl.WAKE_UP_ACTION_NOTIFY)) {
					notifyInThreadPool(data);
				} else if (action.equals(TSOAlertsProviderImpl.WAKE_UP_ACTION_WAKE_UP)) {
					calcAlertInThreadPool(data);
				} else if (action.equals(TSOAlertsProviderImpl.WAKE_UP_ACTION_RETRY)) {
					calcAlertInThreadPool(data);
				}
			}
		}

	}

	/**
	 * Uses the same single thread as the calculations, so a notification never overlaps a
	 * recalculation.
	 */
	protected void notifyInThreadPool(String alertId) {
		m_threadPool.execute(new notifyRunnable(alertId));
	}

	private class notifyRunnable implements Runnable {

		private final String m_alertId;

		notifyRunnable(String alertId) {
			m_alertId = alertId;
		}

		@Override
		public void run() {
			notifyAlert(m_alertId);
		}

	}

	/**
	 * The actual offset is now minus the last route's departure time, and stays 0 with no route.
	 * For example, notifying 120000 ms before departure gives -120000.
	 */
	protected void notifyAlert(String alertId) {
		TSOAlertInner tsoAlertInner = m_alertRepository.getAlertDataWithId(alertId);
		if (tsoAlertInner != null) {
			m_logger.addToLog(false, TAG, "=== NOTIFY === " + tsoAlertInner.toString());
			long now = m_timeUtil.getCurrentTimeMillis();
			long actualReminderTimeDiffFromTtl = 0l;

			ResultData<TtlRouteData> ttlRouteDataResult = tsoAlertInner.getLastTtlRouteData();
			TtlRouteData lastTtlRouteData = null;
			if (ttlRouteDataResult != null) {
				lastTtlRouteData = ttlRouteDataResult.getData();
				if (lastTtlRouteData != null) {
					actualReminderTimeDiffFromTtl = now - lastTtlRouteData.getDepartureTime();
				}


			}
			long requestedReminderTimeDiffFromTtl = m_alertRepository.getNextReminderTimeDiff(alertId);

			// A negative requested offset, for example -300000 (five minutes before leaving),
			// gives TimeToLeaveAlert. Zero or positive gives LateAlert.
			TriggeredAlertResultType resultType = requestedReminderTimeDiffFromTtl < 0 ? TriggeredAlertResultType
					.TimeToLeaveAlert
					: TriggeredAlertResultType.LateAlert;

			// DONE is stored before the listener call, so a reminder-less alert is already
			// finished when the trigger is reported.
			boolean isDone = !m_alertRepository.hasNextReminder(alertId);
			if (isDone) {
				m_alertRepository.setAlertState(tsoAlertInner.getAlert().getId(), AlertState.DONE);
			}

			TSOAlertTriggeredResult result = new TSOAlertTriggeredResult(tsoAlertInner.getAlert(), resultType, now,
					requestedReminderTimeDiffFromTtl,
					actualReminderTimeDiffFromTtl,
					lastTtlRouteData,
					isDone);

			if (m_tsoAlertsListener != null) {
				m_tsoAlertsListener.onAlertTriggered(result);
			} else {
				m_logger.addToLog(true, TAG, "m_tsoAlertsListener is null");
			}

			// Read again from the repository because the listener call may have removed or
			// finished the alert.
			TSOAlertInner alertDataInner = m_alertRepository.getAlertDataWithId(alertId);
			if (alertDataInner != null && ((alertDataInner.getState() != AlertState.DONE))
					&& m_alertRepository.moveToNextReminder(alertId)) {
				m_logger.addToLog(false, TAG, "notify: there is another reminder to handle - so calcAlert again");
				m_alertRepository.setAlertState(alertId, AlertState.UN_REGISTERED);
				// Runs on this thread right away rather than being queued, so the next reminder is
				// scheduled before this notification returns.
				calcAlert(alertId);
			} else {
				if (alertDataInner == null) {
					m_logger.addToLog(false, TAG,
							"notify: alertDataInner is null, it was probably removed - try to remove the alert anyway");


				} else {
					m_logger.addToLog(false, TAG,
							"notify: there is no other reminders to handle - remove the alert alertsState = "
									+ alertDataInner.getState().name());
				}
				// Also reached when the alert is gone, so its alarms are cancelled and the MOT
				// listener is released anyway.
				removeAlert(alertId);
			}
		}

	}

	@Override
	public List<TSOAlert> getAllAlerts() {
		return m_alertRepository.getAllAlerts();
	}

	@Override
	public TSOAlert getAlertWithId(String alertId) {
		return m_alertRepository.getAlertWithId(alertId);
	}

	/**
	 * Cancels alarms before deleting. An alarm that already fired and finds no alert then does
	 * nothing in calcAlert or notifyAlert.
	 */
	@Override
	public boolean removeAlert(String alertId) {
		cancelAlarm(alertId);

		boolean success = m_alertRepository.deleteAlert(alertId);
		m_alertsMotChangeListener.unRegisterUserStateIfNeeded();

		return success;
	}

	/**
	 * Cancels alarms for every stored alert, then clears the repository. Always returns true,
	 * whatever the deletes did.
	 */
	@Override
	public boolean removeAllAlerts() {

		List<TSOAlert> alerts = m_alertRepository.getAllAlerts();

		for (TSOAlert alert : alerts) {
			cancelAlarm(alert.getId());
		}
		m_alertRepository.deleteAll();
		m_alertsMotChangeListener.unregister();

		return true;
	}

	/**
	 * Rebuilds the keys setAlarm uses for all three actions, so no alarm for this id stays
	 * pending.
	 */
	private void cancelAlarm(String alertId) {
		cancelWakeUpAlarm(alertId);
		m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_NOTIFY + alertId);
		m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_RETRY + alertId);
	}

	/**
	 * Package-private so MOT handling can drop only the wake-up and leave pending notify and retry
	 * alarms.
	 */
	void cancelWakeUpAlarm(String alertId) {
		m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_WAKE_UP + alertId);
	}

	/**
	 * removeAllAlerts already unregisters, so the listener is unregistered twice here.
	 */
	@Override
	public void onDestroy() {
		m_logger.addToLog(false, TAG, "onDestroy");
		removeAllAlerts();
		m_alertsMotChangeListener.unregister();
	}

	@Override
	public Long getNextReminderTimeDiff(String alertId) {
		return m_alertRepository.getNextReminderTimeDiff(alertId);
	}

	/**
	 * Mutable result holder passed through the before-start, after-start and retry steps.
	 * calcAlert then reads it for the single update report.
	 */
	protected static class CalcAlertData {
		private CalcAlertData() {
		}

		CalcAlertData(UpdateAlertResultType updateAlertResultType, Long nextAlertTimeAsLong, Long nextWakeUpTimeAsLong) {
			this.updateAlertResultType = updateAlertResultType;
			this.nextAlertTimeAsLong = nextAlertTimeAsLong;
			this.nextWakeUpTimeAsLong = nextWakeUpTimeAsLong;
		}

		/**
		 * Null until setNextNotify schedules a future notification or retryOrEndAlertIfNeeded ends
		 * the alert. While null, no update is sent.
		 */
		protected UpdateAlertResultType updateAlertResultType;
		protected Long nextAlertTimeAsLong;
		protected Long nextWakeUpTimeAsLong;
	}

}
