/*
 * Returns fixed preference text per file type in place of a resource read: the build and SDK
 * default types get their constant, and any other type gets null. Each setting is a key mapped to
 * a two-element array of its value followed by 1.0, and nested objects group related keys.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

/**
 * Supplies fixed preference JSON instead of reading resource files
 */
public class StubPrefsLoader implements IPrefsLoader {

    /**
     * The text holds // line comments after some entries, so whatever parses it must accept them;
     * MAX_LOG_FILE_SIZE of 10485760 is 10 × 1024 × 1024 bytes, matching its 10 MBytes note.
     */
    private static final String BUILD_PREFS = "{\n" +
            "    \"INT_CONNECTION_TIMEOUT\": [20000, 1.0],\n" +
            "    \"INT_DATA_RETRIEVAL_TIMEOUT\": [20000, 1.0],\n" +
            "    \"LogFilePrefs\" : {\n" +
            "        \"MAX_LOG_FILE_SIZE\" : [10485760, 1.0],           //Max file size prior archiving - 10 MBytes\n" +
            "        \"MAIN_LOG\" : [true,1.0],                        //Main logger (aka places) file\n" +
            "        \"DUMP_FILE_LOG\" : [true,1.0],                   //SensorDump file\n" +
            "        \"ENABLE_STAT_FILES\" : [true,1.0],               //All 4 stat files\n" +
            "        \"StatFilePrefs\" : {\n" +
            "            \"SENSORS_STATS\" : [true,1.0],\n" +
            "            \"POLICY_STATS\" : [true,1.0],\n" +
            "            \"DEVICE_STATE_STATS\" : [true,1.0],\n" +
            "            \"NETWORK_CONSUMPTION_STATS\" : [true,1.0]\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "}";

    /**
     * Durations are in milliseconds, as the key names say: 300000 is 5 minutes, 18000000 is 5
     * hours and 259200000 is 3 days (3 × 86400000); the alert factor is one third.
     */
    private static final String SDK_DEFAULT_PREFS = "{\n" +
            "    \"NextWakeUpPrefs\": {\n" +
            "        \"LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS\": [300000, 1.0],\n" +
            "        \"LONG_MIN_TIME_BEFORE_START_IN_MILLIS\": [18000000, 1.0],\n" +
            "        \"DOUBLE_ALERT_TIME_FACTOR\": [0.3333333333333333, 1.0]\n" +
            "    },\n" +
            "    \"CalendarPrefs\" : {\n" +
            "        \"BOOLEAN_READ_FROM_CALENDAR\" : [true,1.0]\n" +
            "    },\n" +
            "    \"UserStateProviderPrefs\" :{\n" +
            "        \"DOUBLE_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER\" : [1000, 1.0],\n" +
            "        \"LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER\" : [259200000, 1.0]\n" +
            "    },\n" +
            "    \"RouteProviderCache\": {\n" +
            "        \"INT_WALK_DATA_MAX_SIZE\": [50, 1.0],\n" +
            "        \"INT_DRIVE_ETA_DATA_MAX_SIZE\": [50, 1.0],\n" +
            "        \"INT_DRIVE_TTL_DATA_MAX_SIZE\": [50, 1.0],\n" +
            "        \"INT_MINUTES_FOR_CANNOT_REACH_DESTINATION_IN_TIME_VALIDITY\": [15, 1.0]\n" +
            "    }\n" +
            "}";

    @Override
    public String getPrefsResourceFileAsString(PrefsFileType prefsFileType) {
        final String text;
        switch (prefsFileType) {
            case BuildPrefs:
                text = BUILD_PREFS;
                break;
            case SdkDefaultPrefs:
                text = SDK_DEFAULT_PREFS;
                break;
            // Any other file type gets null, and a null prefsFileType makes the switch itself
            // throw NullPointerException.
            default:
                text = null;
        }
        return text;
    }
}
