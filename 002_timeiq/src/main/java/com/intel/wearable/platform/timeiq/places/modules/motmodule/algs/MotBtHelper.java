/*
 * Classifies a Bluetooth device by its class codes to decide whether it is probably a car device.
 * computeDrivingRelatedDevice first switches on the major class, then hands the full class code to
 * a computer, phone or audio/video helper, or returns a fixed score for the other majors. Each
 * path yields one of four scores, and estimatedAsCarBtDevice accepts only the car score. All
 * members are static, and no state is shared between calls.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceInfo;

public class MotBtHelper {

    /**
     * Scores returned by the classifiers: negative values lean away from a car and 0 is undecided,
     * but only CAR_HIGH_PROBABILITY leads to a true result.
     */
    public static final int NON_CAR_HIGH_PROBABILITY = -90;
    public static final int NON_CAR_LOW_PROBABILITY = -50;
    public static final int NEUTRAL = 0;
    public static final int CAR_HIGH_PROBABILITY = 100;



    // -------------------------------------
    // Using BluetoothClass major device classes
    // -------------------------------------

    public static class Major {
        /**
         * Covers bits 8 to 12, the bits in which every Major value below is placed.
         */
        private static final int BITMASK =                         0x1F00; //0001 1111 0000 0000

        /**
         * computeDrivingRelatedDevice compares getDeviceMajorClass against these, so that value
         * must hold only the major bits, for example 0x0400 for an audio/video device.
         */
        public static final int MISC =                             0x0000;  // 000 0000 0000 0000
        public static final int COMPUTER =                         0x0100;  // 000 0001 0000 0000
        public static final int PHONE =                            0x0200;  // 000 0010 0000 0000
        public static final int NETWORKING =                       0x0300;  // 000 0011 0000 0000
        public static final int AUDIO_VIDEO =                      0x0400;  // 000 0100 0000 0000
        public static final int PERIPHERAL =                       0x0500;  // 000 0101 0000 0000
        public static final int IMAGING =                          0x0600;  // 000 0110 0000 0000
        public static final int WEARABLE =                         0x0700;  // 000 0111 0000 0000
        public static final int TOY =                              0x0800;  // 000 1000 0000 0000
        public static final int HEALTH =                           0x0900;  // 000 1001 0000 0000
        public static final int UNCATEGORIZED =                    0x1F00;  // 001 1111 0000 0000
    }

    // -------------------------------------
    // Using BluetoothClass Device Computer classes
    // -------------------------------------

    public static final int COMPUTER_UNCATEGORIZED =               0x0100;  // 001 0000 0000
    /**
     * Full class codes that include the major bits: COMPUTER_LAPTOP 0x010C is Major.COMPUTER
     * 0x0100 plus 0x0C, so getDeviceClass must return the whole code, not only the minor part.
     */
    public static final int COMPUTER_DESKTOP =                     0x0104;  // 001 0000 0100
    public static final int COMPUTER_SERVER =                      0x0108;  // 001 0000 1000
    public static final int COMPUTER_LAPTOP =                      0x010C;  // 001 0000 1100
    public static final int COMPUTER_HANDHELD_PC_PDA =             0x0110;  // 001 0001 0000
    public static final int COMPUTER_PALM_SIZE_PC_PDA =            0x0114;  // 001 0001 0100
    public static final int COMPUTER_WEARABLE =                    0x0118;  // 001 0001 1000

    // -------------------------------------
    // Using BluetoothClass device Phone classes
    // -------------------------------------

    public static final int PHONE_UNCATEGORIZED =                  0x0200;  // 010 0000 0000
    /**
     * Phone codes follow the same layout, for example PHONE_SMART 0x020C is Major.PHONE 0x0200
     * plus 0x0C.
     */
    public static final int PHONE_CELLULAR =                       0x0204;  // 010 0000 0100
    public static final int PHONE_CORDLESS =                       0x0208;  // 010 0000 1000
    public static final int PHONE_SMART =                          0x020C;  // 010 0000 1100
    public static final int PHONE_MODEM_OR_GATEWAY =               0x0210;  // 010 0001 0000
    public static final int PHONE_ISDN =                           0x0214;  // 010 0001 0100

    // -------------------------------------
    // Using BluetoothClass device A/V classes
    // -------------------------------------

    public static final int AUDIO_VIDEO_UNCATEGORIZED =            0x0400;  // 100 0000 0000
    /**
     * Each audio/video code is Major.AUDIO_VIDEO 0x0400 plus a minor value, for example
     * AUDIO_VIDEO_CAR_AUDIO 0x0420 is 0x0400 plus 0x20.
     */
    public static final int AUDIO_VIDEO_WEARABLE_HEADSET =         0x0404;  // 100 0000 0100
    public static final int AUDIO_VIDEO_HANDSFREE =                0x0408;  // 100 0000 1000
    public static final int AUDIO_VIDEO_MICROPHONE =               0x0410;  // 100 0001 0000
    public static final int AUDIO_VIDEO_LOUDSPEAKER =              0x0414;  // 100 0001 0100
    public static final int AUDIO_VIDEO_HEADPHONES =               0x0418;  // 100 0001 1000
    public static final int AUDIO_VIDEO_PORTABLE_AUDIO =           0x041C;  // 100 0001 1100
    public static final int AUDIO_VIDEO_CAR_AUDIO =                0x0420;  // 100 0010 0000
    public static final int AUDIO_VIDEO_SET_TOP_BOX =              0x0424;  // 100 0010 0100
    public static final int AUDIO_VIDEO_HIFI_AUDIO =               0x0428;  // 100 0010 1000
    public static final int AUDIO_VIDEO_VCR =                      0x042C;  // 100 0010 1100
    public static final int AUDIO_VIDEO_VIDEO_CAMERA =             0x0430;  // 100 0011 0000
    public static final int AUDIO_VIDEO_CAMCORDER =                0x0434;  // 100 0011 0100
    public static final int AUDIO_VIDEO_VIDEO_MONITOR =            0x0438;  // 100 0011 1000
    public static final int AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER = 0x043C; // 100 0011 1100
    public static final int AUDIO_VIDEO_VIDEO_CONFERENCING =       0x0440;  // 100 0100 0000
    public static final int AUDIO_VIDEO_VIDEO_GAMING_TOY =         0x0448;  // 100 0100 1000

    /**
     * True only for a hands-free or car-audio class; every other score, including the negative
     * ones, gives false.
     */
    public static boolean estimatedAsCarBtDevice(BluetoothDeviceInfo bluetoothDeviceInfo) {

        // Example: major 0x0400 with class 0x0420 goes to the audio/video helper, which returns
        // 100, so the result is true; headphones 0x0418 give 0, so false.
        int toWhatWeAreConnecting = computeDrivingRelatedDevice(bluetoothDeviceInfo);
        if (toWhatWeAreConnecting == MotBtHelper.CAR_HIGH_PROBABILITY) {
            return true;
        }

        return false;
    }

    private static int computeDrivingRelatedDevice(BluetoothDeviceInfo device) {

        // A null device is scored as undecided instead of throwing.
        if (device == null)
            return MotBtHelper.NEUTRAL;

        // Both values are read before the switch; only the computer, phone and audio/video
        // branches use the full class code.
        int deviceClass = device.getDeviceClass();
        int deviceMajorClass = device.getDeviceMajorClass();


        // The major class picks either a detailed helper or a fixed score straight away.
        switch (deviceMajorClass){
            case MotBtHelper.Major.COMPUTER:
                // -------------------------------------
                // Using BluetoothClass device computer classes
                // -------------------------------------
                return computeDrivingRelatedDeviceComputer(deviceClass);


            case MotBtHelper.Major.PHONE:

                // -------------------------------------
                // Using BluetoothClass device Phone classes
                // -------------------------------------
                return computeDrivingRelatedDevicePhone(deviceClass);


            case MotBtHelper.Major.AUDIO_VIDEO:

                // -------------------------------------
                // Using BluetoothClass device A/V classes
                // -------------------------------------
                return computeDrivingRelatedDeviceAudioVideo(deviceClass);

            // These majors are scored strongly non-car whatever their minor class.
            case MotBtHelper.Major.NETWORKING:
            case MotBtHelper.Major.TOY:
            case MotBtHelper.Major.HEALTH:
                return MotBtHelper.NON_CAR_HIGH_PROBABILITY;

            // These majors are scored weakly non-car, which also gives false in
            // estimatedAsCarBtDevice.
            case MotBtHelper.Major.IMAGING:
            case MotBtHelper.Major.PERIPHERAL:
            case MotBtHelper.Major.WEARABLE:
                return MotBtHelper.NON_CAR_LOW_PROBABILITY;

            // MISC, UNCATEGORIZED and any unlisted major all give 0.
            case MotBtHelper.Major.MISC:
            case MotBtHelper.Major.UNCATEGORIZED:
                return MotBtHelper.NEUTRAL;
            default:
                return MotBtHelper.NEUTRAL;
        }
    }

    /**
     * Returns either a strongly non-car score or 0; a computer never yields the car score.
     */
    private static int computeDrivingRelatedDeviceComputer(int deviceClass) {

        switch (deviceClass) {

            // Example: class 0x0104 gives -90.
            case MotBtHelper.COMPUTER_DESKTOP: // desktop
            case MotBtHelper.COMPUTER_SERVER: // server
                return MotBtHelper.NON_CAR_HIGH_PROBABILITY;

            // These cases fall through to default and return 0, the same as any unlisted computer
            // code.
            case MotBtHelper.COMPUTER_UNCATEGORIZED:
            case MotBtHelper.COMPUTER_LAPTOP: // laptop
            case MotBtHelper.COMPUTER_HANDHELD_PC_PDA: // handheld pc / pda
            case MotBtHelper.COMPUTER_PALM_SIZE_PC_PDA: // palm size pc / pda
            case MotBtHelper.COMPUTER_WEARABLE: // wearable computer (watch sized)

            default:
                return MotBtHelper.NEUTRAL;
        }
    }

    /**
     * Returns -90 for fixed-line and network phone codes and 0 for cellular and smart phones; it
     * never yields the car score.
     */
    private static int computeDrivingRelatedDevicePhone(int deviceClass) {
        switch (deviceClass) {

            // Example: class 0x0208 gives -90.
            case MotBtHelper.PHONE_CORDLESS: // Cordless telephony
            case MotBtHelper.PHONE_UNCATEGORIZED:
            case MotBtHelper.PHONE_MODEM_OR_GATEWAY: // Modem/Gateway
            case MotBtHelper.PHONE_ISDN: // ISDN
                return MotBtHelper.NON_CAR_HIGH_PROBABILITY;

            // A mobile phone is carried everywhere, so it is scored as undecided; an unlisted
            // phone code also gives 0 through default.
            case MotBtHelper.PHONE_CELLULAR: // Cellular telephony
            case MotBtHelper.PHONE_SMART: // Smart phone
                return MotBtHelper.NEUTRAL;

            default:
                return MotBtHelper.NEUTRAL;
        }
    }

    /**
     * The only helper that can return CAR_HIGH_PROBABILITY, and only for the hands-free and
     * car-audio codes.
     */
    private static int computeDrivingRelatedDeviceAudioVideo(int deviceClass) {

        switch (deviceClass) {

            // Portable or worn audio/video devices give 0, neither for nor against a car.
            case MotBtHelper.AUDIO_VIDEO_UNCATEGORIZED:
            case MotBtHelper.AUDIO_VIDEO_WEARABLE_HEADSET: // Wearable headset device
            case MotBtHelper.AUDIO_VIDEO_HEADPHONES: // Headphones
            case MotBtHelper.AUDIO_VIDEO_PORTABLE_AUDIO: // Portable Audio
            case MotBtHelper.AUDIO_VIDEO_VIDEO_CAMERA: // Video camera
            case MotBtHelper.AUDIO_VIDEO_CAMCORDER: // Camcorder
                return MotBtHelper.NEUTRAL;


            // Example: class 0x0408 gives 100, which makes estimatedAsCarBtDevice return true.
            case MotBtHelper.AUDIO_VIDEO_HANDSFREE: // Hands-free device
            case MotBtHelper.AUDIO_VIDEO_CAR_AUDIO: // Car Audio
                return MotBtHelper.CAR_HIGH_PROBABILITY;

            // Audio/video devices in this list give -90.
            case MotBtHelper.AUDIO_VIDEO_MICROPHONE: // Microphone
            case MotBtHelper.AUDIO_VIDEO_LOUDSPEAKER: // Loudspeaker
            case MotBtHelper.AUDIO_VIDEO_SET_TOP_BOX: // Set-top box
            case MotBtHelper.AUDIO_VIDEO_HIFI_AUDIO: // HiFi Audio Device
            case MotBtHelper.AUDIO_VIDEO_VCR: // VCR
            case MotBtHelper.AUDIO_VIDEO_VIDEO_MONITOR: // Video monitor
            case MotBtHelper.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER: // Video display and loudspeaker
            case MotBtHelper.AUDIO_VIDEO_VIDEO_CONFERENCING: // Video conferencing
            case MotBtHelper.AUDIO_VIDEO_VIDEO_GAMING_TOY: // Video gaming toy
                return MotBtHelper.NON_CAR_HIGH_PROBABILITY;


            // Any audio/video code not listed gives 0, so it never counts as a car device.
            default:
                return MotBtHelper.NEUTRAL;
        }
    }

}
