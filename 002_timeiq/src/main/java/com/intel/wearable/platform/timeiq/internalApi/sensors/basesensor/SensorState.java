package com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

/**
 * Sensor status fixed at construction with no setters: type, state type, numeric code and message.
 * The message is always derived from the code.
 */
public class SensorState {
    /**
     * The message switch below keys on these exact values. Changing a value requires checking both
     * switches.
     */
    public static final short OK_AND_NOT_INITIATED = 0;// Success and not initiated
    public static final short OK_AND_STARTED = 1;      // Success and Started
    public static final short OK_AND_STOPPED = 2;      // Success and Stopped
    public static final short OK_AND_PAUSED = 3;       // Success and Paused
    public static final short OK_AND_RESUMED = 4;      // Success and Resumed

    public static final short UNKNOWN_STATE = 5;   // Sensor state is invalid/corrupted/unknown
    //error codes 100-199 error codes
    public static final short ERROR_CANT_START = 101;
    public static final short ERROR_CANT_STOP = 102;
    public static final short ERROR_CANT_PAUSE = 103;
    public static final short ERROR_CANT_RESUME = 104;

    public static final short ERROR_PLATFORM_DISABLED = 105;  //starting a platform that is disabled
    public static final short ERROR_SENSOR_CONNECTION_FAILURE = 106;  // failed to connect to sensor
    public static final short ERROR_SENSOR_CONNECTION_SUSPENDED = 107; // connection to sensor is suspended

    private SensorType m_sensorType;
    private SensorStateType m_sensorStateType;
    private short m_errorCode;
    private String m_message;

    /**
     * ctor
     *
     * @param sensorType
     */
    public SensorState(SensorType sensorType) {
        m_sensorType = sensorType;
        // A new sensor starts as NotInitiated with code 0 and message "Not Initiated".
        m_errorCode = OK_AND_NOT_INITIATED;
        m_sensorStateType = SensorStateType.NotInitiated;
        handleErrorCodeMessages();
    }

    /**
     * ctor
     *
     * @param sensorType
     * @param sensorStateType
     */
    public SensorState(SensorType sensorType, SensorStateType sensorStateType) {
        m_sensorType = sensorType;
        m_sensorStateType = sensorStateType;
        // Must run before handleErrorCodeMessages, which reads m_errorCode. Example: Paused gives
        // code 3, then "Paused OK".
        handleLifeCycleErrorCodes(sensorStateType);
        handleErrorCodeMessages();
    }

    /**
     * Create sensor state with error/warning code
     *
     * @param sensorType
     * @param sensorStateType
     * @param errorCode
     */
    public SensorState(SensorType sensorType, SensorStateType sensorStateType, short errorCode) {
        m_sensorType = sensorType;
        m_sensorStateType = sensorStateType;
        // The code is taken as given and not checked against the state type. A code with no case
        // in the message switch gets "Unknown State".
        m_errorCode = errorCode;
        handleErrorCodeMessages();
    }

    /**
     * Return Sensor State type
     *
     * @return Sensor State type
     */
    public SensorStateType getSensorStateType() {
        return m_sensorStateType;
    }

    /**
     * Return the sensor state code
     *
     * @return error code
     */
    public short getErrorCode() {
        return m_errorCode;
    }

    /**
     * Return sensor type
     *
     * @return sensor type
     */
    public SensorType getSensorType() {
        return m_sensorType;
    }

    /**
     * Get error code message
     *
     * @return error message
     */
    public String getMessage() {
        return m_message;
    }

    /**
     * Set error code depending on sensor state type
     *
     * @param sensorStateType
     */
    private void handleLifeCycleErrorCodes(SensorStateType sensorStateType) {
        // Only these five states set a specific code. Any other state, NotInitiated included, gets
        // UNKNOWN_STATE 5.
        switch (sensorStateType) {
            case Started:
                m_errorCode = OK_AND_STARTED;
                break;
            case Stopped:
                m_errorCode = OK_AND_STOPPED;
                break;
            case Paused:
                m_errorCode = OK_AND_PAUSED;
                break;
            case Resumed:
                m_errorCode = OK_AND_RESUMED;
                break;
            case Suspended:
                // Suspended is the one lifecycle state here mapped to an error code, 107, giving
                // "Sensor suspended".
                m_errorCode = ERROR_SENSOR_CONNECTION_SUSPENDED;
                break;
            default:
                m_errorCode = UNKNOWN_STATE;
                break;
        }
    }

    /**
     * error code to message
     */
    private void handleErrorCodeMessages() {
        // The default covers UNKNOWN_STATE and any code without its own case, giving "Unknown
        // State".
        switch (m_errorCode) {
            case OK_AND_NOT_INITIATED:
                m_message = "Not Initiated";
                break;
            case OK_AND_STARTED:
                m_message = "Started OK";
                break;
            case OK_AND_STOPPED:
                m_message = "Stopped OK";
                break;
            case OK_AND_PAUSED:
                m_message = "Paused OK";
                break;
            case OK_AND_RESUMED:
                m_message = "Resumed OK";
                break;
            case ERROR_CANT_START:
                m_message = "Failed Starting";
                break;
            case ERROR_CANT_STOP:
                m_message = "Failed Stopping";
                break;
            case ERROR_CANT_PAUSE:
                m_message = "Failed Pausing";
                break;
            case ERROR_CANT_RESUME:
                m_message = "Failed Resuming";
                break;
            case ERROR_PLATFORM_DISABLED:
                m_message = "Sensor not enabled";
                break;
            case ERROR_SENSOR_CONNECTION_FAILURE:
                m_message = "Sensor connection failure";
                break;
            case ERROR_SENSOR_CONNECTION_SUSPENDED:
                m_message = "Sensor suspended";
                break;
            default:
                m_message = "Unknown State";
                break;
        }
    }
}
