/*
 * Maps a single sensor sample straight to a Mot without keeping history. An activity sample counts
 * only when its most probable entry has the highest confidence, 3, and a car Bluetooth event gives
 * DRIVING on connect and STATIONARY on disconnect. Location input and store/restore do nothing,
 * and every other case returns null. The fusing subclass reuses getMotForActivity and the
 * confidence constants.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.PlacesActivityType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

/**
 * Function: Naive implementation for Mot detection. Infers mot from single sensor inputs. Uses the following
 * sources: 1. Activity Recognition 2. BlueTooth
 */
public class MotDetectoriPhoneNaive implements IMotDetector {

    // In AR, 0 means no confidence and 3 means high confidence.
    protected static final int AR_NO_CONFIDENCE = 0;
    protected static final int AR_HIGH_CONFIDENCE = 3;

    @Override
    public MotInfo onLocationReceived(LocationBaseSensorData fuseLocation) {
        return null;
    }

    @Override
    public MotInfo onActivityReceived(ActivitySensorData activityData) {
        MotInfo motInfo = null;

        PlacesActivityType mostProbableActivity = getMostProbableActivity(activityData);

        // Anything below 3, or no activity found, yields null rather than a guess.
        if ((mostProbableActivity != null) && (mostProbableActivity.getConfidence() == AR_HIGH_CONFIDENCE)) {
            Mot mot = getMotForActivity(mostProbableActivity.getType());
            if (mot != null) {
                motInfo = new MotInfo(mot, activityData.getTimeStamp());
            }
        }
        return motInfo;
    }

    /**
     * Get the most probable activity from the array List<PlacesActivityType> probableActivities of the given
     * activityData. We check confidence first, then type. For same confidence - we give preference to type 0.
     * 
     * @param activityData
     * @return
     */
    protected PlacesActivityType getMostProbableActivity(ActivitySensorData activityData) {

        PlacesActivityType activityType = null;
        // Starting at 0 means a zero-confidence entry is chosen only if its type is 0; if no entry
        // qualifies, or activityData is null, the result is null.
        int maxConfidence = AR_NO_CONFIDENCE;

        if (null != activityData) {

            for (PlacesActivityType activity : activityData.getProbableActivities()) {
                int confidence = activity.getConfidence();
                int type = activity.getType();
                // Ties go to type 0: with type 3 at confidence 3 followed by type 0 at confidence
                // 3, type 0 wins; among tied entries of other types the first one stays.
                if ((confidence > maxConfidence)
                        || ((confidence == maxConfidence) && (type == 0))) {
                    activityType = activity;
                    maxConfidence = confidence;
                }
            }
        }
        return activityType;
    }

    @Override
    public MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData bluetoothData) {
        
        MotInfo currMot = null;
        
        // Non-car devices, and states other than CONNECTED or DISCONNECTED, return null.
        if (bluetoothData.getDeviceInfo().getState() == DeviceConnectionState.CONNECTED) {
            if (MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo())) {
                currMot = new MotInfo(Mot.DRIVING, bluetoothData.getTimeStamp());
            }
        } else if (bluetoothData.getDeviceInfo().getState() == DeviceConnectionState.DISCONNECTED) {
            if (MotBtHelper.estimatedAsCarBtDevice(bluetoothData.getDeviceInfo())) {
                currMot = new MotInfo(Mot.STATIONARY, bluetoothData.getTimeStamp());
            }
        }
        
        return currMot;
    }

    @Override
    public void store() {
    }

    @Override
    public void restore() {
    }

    /**
     * Convert from AR to Mot
     * 
     * @param activityType
     *            AR type:
     * @return corresponding Mot
     */
    protected static Mot getMotForActivity(int activityType) {
        // Types not listed, such as 4, fall to UNKNOWN, as does 5 explicitly; the method never
        // returns null.
        switch (activityType) {
        case 0:
            return Mot.DRIVING;
        case 1:
            return Mot.CYCLING;
        case 3:
            return Mot.STATIONARY;
        case 7:
            return Mot.WALKING;
        case 8:
            return Mot.RUNNING;
        case 5:
            return Mot.UNKNOWN;
        default:
            return Mot.UNKNOWN;
        }
    }
}
