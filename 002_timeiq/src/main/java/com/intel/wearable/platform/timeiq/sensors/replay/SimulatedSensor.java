/*
 * Replays recorded sensor samples, one JSON line per sample, into the live sensors engine as if
 * hardware had produced them. A start call interrupts and joins any running replay, clears the
 * engine's receivers, builds the PlaybackFileManager and launches a DumpFileReaderWorker thread.
 * The worker paces lines by the chosen ReplayMode, can filter them through the current sensor
 * policies, and hands each one to the matching platform sensor. When input runs out or the thread
 * is interrupted, stopReplay unlocks the sensors and re-registers the dump-file logger. For
 * LUDICROUS it also restores the real alarm manager and time utility.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilDebug;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.utils.gson.GsonConvertor;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.SensorsEngine;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SingleSensorPolicy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * this class include api that set call from phone/debug ui apk to simulate sensors data using files that include sensor data
 * every line in the file is a sensor data with time stamp and sensorType .
 */
@SuppressWarnings("rawtypes")
public class SimulatedSensor implements IPolicyListener
{
	private static final String TAG = SimulatedSensor.class.getSimpleName();

	private ReplayMode m_repReplayMode;

	/* TIME_FACTOR_REAL_TIME / TIME_FACTOR_FAST_FORWARD - the replay in the matching mode will be speeded up by this factor */
	public static int	TIME_FACTOR_REAL_TIME		= 1;
	/**
	 * Both factors are public, non-final and read at every sleep, so a changed value takes effect
	 * from the next line. With FAST_FORWARD at 10, a 5000 ms gap becomes a 500 ms sleep.
	 */
	public static int	TIME_FACTOR_FAST_FORWARD	= 10;

	private DumpFileReaderWorker	m_dumpFileReaderWorker;
	private Thread					m_sensorSimThread;
	private SensorsEngine			m_sensorsEngine;

	private ISimulateListener	m_iSimulateListener;
	private PlaybackFileManager m_playbackFileManager = null;
	private static SimulatedSensor	m_instance;
	/**
	 * Per-sensor policy used by approvedByPolicy. It is seeded from the SDK policy and replaced
	 * wholesale on each policy change.
	 */
	private Map<SensorType, SingleSensorPolicy> m_sensorsPoliciesMap = new HashMap<>();
	/**
	 * Timestamp of the last sample each sensor was allowed to send, starting at -1. It is updated
	 * only when a sample passes the policy check.
	 */
	private Map<SensorType, Long> m_sensorsLastSampleMap = new HashMap<>();
	private PolicyMode m_policyMode;
	private boolean m_applyResourceManager = false;
	/**
	 * Classes that were resolved for the alarm manager and time utility before LUDICROUS swapped
	 * in fakes. Null when nothing is waiting to be restored.
	 */
	private Class alarmManagerClass = null;
	private Class timeUtilClass = null;

	/**
	 * @category Constructor
	 */
	private SimulatedSensor()
	{
		m_sensorsEngine = SensorsEngine.getInstance();
		// Registering here is what lets onPolicyChange keep m_sensorsPoliciesMap current;
		// stopReplay undoes this registration.
		m_sensorsEngine.registerListenerOnResourceManager(this);
		m_policyMode = m_sensorsEngine.getSDKPolicy().getPolicyMode();
		m_sensorsPoliciesMap = m_sensorsEngine.getSDKPolicy().getAllSensorPolicies();
		for (SensorType sensorType : m_sensorsPoliciesMap.keySet()){
			// Seeds every sensor type known to the policy with -1. A first sample is then measured
			// against -1 and passes the gap check whenever its timestamp is at least the interval
			// minus one.
			m_sensorsLastSampleMap.put(sensorType, -1L);
		}
	}

	/**
	 * @category init
	 */
	public static synchronized void init()
	{
		// Creates the instance once; repeated calls keep the existing one until dispose clears it.
		if (m_instance == null)
		{
			m_instance = new SimulatedSensor();
		}
	}

	/**
	 * @category init
	 */
	public static synchronized void dispose()
	{
		// Only drops the static reference; a replay thread that is already running is not touched
		// here.
		m_instance = null;
	}

	/**
	 * @category Singleton
	 * @return may return null in init wasn't called
	 */
	public static SimulatedSensor getInstance()
	{
		return m_instance;
	}

	/**
	 * @category DumpFileSimulator
	 * @param dumpFileNames
	 */
	private void initiateSimulatedSensor(ArrayList<String> dumpFileNames) {
		m_playbackFileManager = PlaybackFileManager.getPlaybackFileManagerFromFileList(dumpFileNames);
	}

	private void initiateSimulatedSensorFromInputStreamList(ArrayList<InputStream> dumpFileNames) {
		m_playbackFileManager = new PlaybackFileManager(dumpFileNames);
	}

	/**
	 * @category DumpFileReaderWorker
	 */
	private class DumpFileReaderWorker implements Runnable
	{
		private String TAG = DumpFileReaderWorker.class.getSimpleName();

		/**
		 * @category Constructor
		 */
		DumpFileReaderWorker()
		{
		}

		/**
		 * @category Runnable
		 */
		@Override
		public void run()
		{
			// Starting at Long.MAX_VALUE makes the first line's comparison false, so the first
			// sample is sent with no pacing sleep.
			long currentTimeStamp = Long.MAX_VALUE;
			if (m_repReplayMode == ReplayMode.LUDICROUS) {
				// Runs on the worker thread before any line is read, so the fake timer and debug
				// clock are registered before the resolves below.
				startDebugTimeUtil();
			}
			try {
				// A two-second pause before the first line. An interrupt during it ends the replay
				// through the InterruptedException handler.
				Thread.sleep(2000);

				int lineIndex = 1;
				boolean sentData = false;
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Replay log files: started, MODE:" + m_repReplayMode);
				String line;
				/// reading data from file lines.

				while((line = PlaybackFileManager.readLine()) != null) {
					BaseSensorData simulateSensorData = GsonConvertor.convertJsonToBaseSensorData(line);

					// When conversion returns null, the line is only counted and logged as NULL.
					if (simulateSensorData != null){
						long simulateTimeStamp = simulateSensorData.getTimeStamp();
						// Pacing happens only when time stays equal or moves forward; a timestamp
						// earlier than the previous one is sent at once. In REAL_TIME, a previous
						// stamp of 1000 and this one of 6000 give a 5000 ms sleep.
						if (currentTimeStamp <= simulateTimeStamp) {
							// sleeping between data line time stamps
							switch (m_repReplayMode) {
								case REAL_TIME: Thread.sleep((simulateTimeStamp - currentTimeStamp) / TIME_FACTOR_REAL_TIME); break;
								// BATCH ignores the recorded gap and waits a fixed 100 ms per
								// line, INSANE waits 1 ms, and LUDICROUS never waits.
								case BATCH: Thread.sleep(100); break; //100 ms
								case FAST_FORWARD: Thread.sleep((simulateTimeStamp - currentTimeStamp) / TIME_FACTOR_FAST_FORWARD); break;
								case INSANE: Thread.sleep(1); break;
								case LUDICROUS: // no sleep.
								default : break;
							}
						}
						currentTimeStamp = simulateTimeStamp;
						if (m_repReplayMode == ReplayMode.LUDICROUS){
							// In LUDICROUS no real time passes, so alarms due up to the sample
							// time are fired and the debug clock is moved to it before the sample
							// is delivered. The casts demand that the factory resolves FakeTimer
							// and TSOTimeUtilDebug.
							try {
								// force ticks in fake ALARM manager till the current timestamp.
								FakeTimer timer = (FakeTimer)ClassFactory.getInstance().resolve(ITSOAlarmManager.class);
								timer.executeAlarmsUptoTimestamp(currentTimeStamp);
								((TSOTimeUtilDebug)ClassFactory.getInstance().resolve(ITSOTimeUtil.class)).setCurrentTimeMillis(currentTimeStamp);
							} catch (ClassCastException e){
								throw new RuntimeException("when using LUDICROUS speed you must use FakeTimer and TSOTimeUtilDebug");
							}
						}
						// get the correct sensor from the sensors engine
						SensorType sensorType = simulateSensorData.getSensorType();
						// PEDOMETER and USER_INPUT lines are never forwarded and are logged as
						// Skipped.
						if (!sensorType.equals(SensorType.PEDOMETER) && !sensorType.equals(SensorType.USER_INPUT)) {
							if (approvedByPolicy(simulateSensorData.getSensorType(), simulateTimeStamp)) {
								sentData = true;
								AbstractHWSensor platformSensor = m_sensorsEngine.getPlatformSensorByType(simulateSensorData.getSensorType());

								// send data to the correct sensor and move to the next line.
								Future<?> future = platformSensor.sendData(simulateSensorData);
								if (future != null) {
									// Blocking on the future makes each sample finish in its
									// sensor before the next line is read, which keeps the
									// recorded order. A failure inside surfaces as
									// ExecutionException and ends the replay.
									future.get();
								}
							}
						}

					}
					TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "running line " + lineIndex + ", sensor type: " + (simulateSensorData != null ? (simulateSensorData.getSensorType() + " (" + PlacesTimeFormatUtil.convertTimeStampToDateString(simulateSensorData.getTimeStamp(),  DateFormatType.TRIMMED) + ")") : "NULL")  + ", status: " + (sentData ? "Sent" : "Skipped"));
					lineIndex++;
					sentData = false;
				}
			}
			catch (InterruptedException ex)
			{
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "InterruptedException on simulator", ex);
			}
			catch (ExecutionException ex)
			{
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "ExecutionException on simulator", ex);
			}
			// End replay.

			if (m_iSimulateListener != null) {
				// Reached after the loop ends through exhausted input, an interrupt or an
				// execution failure.
				m_iSimulateListener.onSimulateEnded();
			}

			// Runs on the worker thread itself. It releases the sensor lock, restores the logger
			// and, for LUDICROUS, restores the real time classes.
			stopReplay();
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Replay log files: done");
		}
	}

	@Override
	public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
		// Replaces the whole policy map. m_sensorsLastSampleMap keeps its timestamps, so gaps
		// continue from samples sent under the old policy.
		m_sensorsPoliciesMap = policyChangeInfo.getNewPolicy().getAllSensorPolicies();
	}

	@Override
	public void onLocationSampleChange(boolean isHighAccuracySample) {

	}

	/**
	 * Decides whether a sample may be sent. Without the resource manager flag every sample passes.
	 * With it, the sensor must be running and the gap since its last accepted sample must reach
	 * the sample interval.
	 */
	private boolean approvedByPolicy(SensorType sensorType, long currentTimeStamp){
		boolean approvedSample = false;
		// simple policy logic.
		if (m_applyResourceManager){

			long gapBetweenSamples = 0;
			SingleSensorPolicy singleSensorPolicy = m_sensorsPoliciesMap.get(sensorType);
			boolean isRunning = singleSensorPolicy.isRunning();
			float sampleInterval = singleSensorPolicy.getSampleInterval();
			if (sampleInterval <= 60000)
			{
				// Intervals up to one minute get a 10% tolerance: 30000 ms becomes 27000, so a
				// sample 28000 ms after the previous accepted one passes. Longer intervals are
				// used as they are.
				sampleInterval *= 0.9;
			}
			long recentSampleTimeStamp = m_sensorsLastSampleMap.get(sensorType);
			gapBetweenSamples = currentTimeStamp - recentSampleTimeStamp;
			if (gapBetweenSamples >= sampleInterval && isRunning) {
				approvedSample = true;
				// Only accepted samples move the reference point, so rejected samples do not delay
				// the next one.
				m_sensorsLastSampleMap.put(sensorType, currentTimeStamp);
			}
			if (!approvedSample){
				TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Sample " + sensorType + " was filtered, RUNNING: " + (isRunning ? " yes" : " no") + ", gap: " + gapBetweenSamples + ", sampleInterval: " + sampleInterval);
			}
		} else {

			approvedSample = true;
		}
		return approvedSample;
	}


	public void startReplay(ArrayList<String> dumpFileNames, ReplayMode replayMode){
		startReplay(dumpFileNames, replayMode, false);
	}
	/**
	 * Init the replay with files names.
	 *
	 * @param dumpFileNames
	 * @param replayMode
	 */
	public void startReplay(ArrayList<String> dumpFileNames, ReplayMode replayMode, boolean applyResourceManager)
	{
		// The old worker is stopped and joined first, so it is no longer reading when the engine
		// is cleaned and the PlaybackFileManager is replaced.
		endPreviousReplay();
		// Stops and locks the real sensors for the replay; stopReplay unlocks them.
		hardCleanSensorsEngine();
		initiateSimulatedSensor(dumpFileNames);
		launchReplay(replayMode, applyResourceManager);
	}

	private void endPreviousReplay() {
		Thread previous = m_sensorSimThread;
		// Skipping the current thread avoids the thread joining itself, which would never return.
		if (previous != null && previous != Thread.currentThread()) {
			previous.interrupt();
			try {
				previous.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that was cleared when join threw, so callers can
				// still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void hardCleanSensorsEngine() {
		m_sensorsEngine.stopSensors();
		m_sensorsEngine.lockSensorsForStart();
		softCleanSensorsEngine();
	}

	/**
	 * soft Clean SensorsEngine: resets receivers and unregisters the dump file logger.
	 * won't stop and lock sensor engine.
	 */
	private void softCleanSensorsEngine(){
		/*
    	 * *************************************************************************
    	 * UN-REGISTER EXTERNAL THREAD IN CHARGE FOR LOGGING ALL DATA TO FILE
    	 * *************************************************************************
    	 */

		m_sensorsEngine.resetReceivers();
		// Detaches the dump-file logger so it does not receive replayed samples; stopReplay
		// attaches it again.
		m_sensorsEngine.unRegisterReceiverFromAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
	}

	/**
	 * Init the replay with file streams.
	 *
	 * @param dumpFileNames
	 * @param replayMode
	 */
	public void startReplayWithInputStream(ArrayList<InputStream> dumpFileNames, ReplayMode replayMode, boolean applyResourceManager)
	{
		endPreviousReplay();
		softCleanSensorsEngine();
		m_sensorsEngine.resetReceivers();
		m_sensorsEngine.unRegisterReceiverFromAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
		initiateSimulatedSensorFromInputStreamList(dumpFileNames);
		launchReplay(replayMode, applyResourceManager);
	}



	/**
	 * Stores the mode and filter flag before starting the worker, which reads both. The listener
	 * hears onSimulateStarted before the thread starts.
	 */
	private void launchReplay(ReplayMode replayMode, boolean applyResourceManager){
		m_repReplayMode = replayMode;
		m_applyResourceManager = applyResourceManager;
		if (m_iSimulateListener != null){	m_iSimulateListener.onSimulateStarted();	}

		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Simulate sensor started: " + System.currentTimeMillis());

		if (m_sensorSimThread == null)
		{
			m_sensorSimThread = new Thread(m_dumpFileReaderWorker = new DumpFileReaderWorker());
			m_sensorSimThread.start();
		}
		else
		{
			// The previous worker has already been interrupted and waited for by the caller.
			m_sensorSimThread.interrupt();
			m_sensorSimThread = new Thread(m_dumpFileReaderWorker = new DumpFileReaderWorker());
			m_sensorSimThread.start();
		}
	}

	/**
	 * Stop simulate
	 */
	public boolean stopReplay()
	{
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Simulate sensor stopped: " + System.currentTimeMillis());
		// Does nothing but log if no replay thread was ever created.
		if (m_sensorSimThread != null)
		{
			m_sensorSimThread.interrupt();
			m_sensorsEngine.unLockSensorsForStart();
			m_sensorsEngine.registerReceiverOnAllSensors((ISensorDataReceiver) ClassFactory.getInstance().resolve(ISensorDumpFileLogger.class));
			m_sensorsEngine.unRegisterListenerOnResourceManager(this);
			// Restores the original time classes only for LUDICROUS, the one mode that replaced
			// them.
			if (m_repReplayMode == ReplayMode.LUDICROUS){
				stopDebugTimeUtil();
			}
		}
		return true;
	}

	/*
	* STATE ORIGINAL TIME CLASS IN FACTORY, ALARM MANAGER AND TIME UTIL AND REPLACE WITH DEBUG EXTENTION (FAKE)
	* **************************************************************************
	*/
	private void startDebugTimeUtil(){
		// Records the concrete classes currently resolved, so stopDebugTimeUtil can register them
		// again.
		alarmManagerClass = ClassFactory.getInstance().resolve(ITSOAlarmManager.class).getClass();
		timeUtilClass = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getClass();
		ClassFactory.getInstance().register(ITSOAlarmManager.class, FakeTimer.class);
		ClassFactory.getInstance().register(ITSOTimeUtil.class, TSOTimeUtilDebug.class);
	}

	private void stopDebugTimeUtil(){
		// register original alarm manager to ClassFactory.
		if (alarmManagerClass != null) {
			ClassFactory.getInstance().register(ITSOAlarmManager.class, alarmManagerClass);
			alarmManagerClass = null;
		}

		// register original time util to ClassFactory.
		if (timeUtilClass != null) {
			ClassFactory.getInstance().register(ITSOTimeUtil.class, timeUtilClass);
			timeUtilClass = null;
		}
	}

	/**
	 * Only one listener is kept: a new call replaces the previous one, and null disables the
	 * callbacks.
	 */
	public void registerListener(ISimulateListener iSimulateListener){
		m_iSimulateListener = iSimulateListener;
	}

}
