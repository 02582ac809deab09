/*
 * Holds shared directory paths and file-name suffixes as compile-time constants. Each directory
 * starts with a slash and, except the first, nests under PLACES_SENSOR_DIR; for example
 * PLACES_DB_DIR becomes "/SensorPlaces/db_places". The suffixes from
 * PLACES_SENSOR_DUMP_FILE_SUFFIX down embed VERSION.
 */
package com.intel.wearable.platform.timeiq.common.system;

public class SystemConfig
{
	public static final String PLACES_SENSOR_DIR = "/SensorPlaces";
	public static final String PLACES_SENSOR_DIR_REPLAY = "/SensorPlaces/Replay";

	public static final String PLACES_DB_DIR = PLACES_SENSOR_DIR+"/db_places";
	public static final String PLACES_SENSOR_DIR_FEEDBACK = PLACES_SENSOR_DIR+"/feedback";
	final public static String LOG_CAT_DIR = PLACES_SENSOR_DIR+"/logCat";
	public static final String VERSION = "V5.60";
	public static final int DB_VERSION = 10;






	public static final String SENSOR_DUMP_FILE_SUFFIX = "_sensorDump.log";
	public static final String LOG_CAT_FILE_SUFFIX = "_logCat.log";


	/**
	 * Expands to "_V5.60_sensorDump.log"; the other VERSION-based suffixes below follow the same
	 * pattern, e.g. PLACES_LOG_SUFFIX is "_V5.60_Places.log".
	 */
	public  static final String PLACES_SENSOR_DUMP_FILE_SUFFIX = "_" + VERSION + SENSOR_DUMP_FILE_SUFFIX ;
	public static final String PLACES_STATS_SENSORS_FILE_SUFFIX = "_"+ VERSION +"_sensorStats.csv";
	public static final String PLACES_STATS_POLICY_FILE_SUFFIX =  "_"+ VERSION +"_policyStats.csv";
	public static final String PLACES_DEVICE_STATE_FILE_SUFFIX =   "_"+ VERSION +"_deviceState.csv";
	public static final String PLACES_NETWORK_CONSUMPTION_FILE_SUFFIX =   "_"+ VERSION +"_networkConsumption.csv";
	public static final String PLACES_STATS_REPLAY_RES_MANAGER =  "_"+ VERSION +"_resManagerStats.csv";

	public static final String PLACES_LOG_SUFFIX = "_"+ VERSION +"_Places.log";
	public static final String PLACES_USER_INPUT_LOG_SUFFIX = "_"+ VERSION +"_User_Input.log";



}
