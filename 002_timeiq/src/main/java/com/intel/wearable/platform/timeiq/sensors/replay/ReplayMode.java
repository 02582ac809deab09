package com.intel.wearable.platform.timeiq.sensors.replay;

public enum ReplayMode {
            BATCH,
            FAST_FORWARD,
            REAL_TIME,
            INSANE,
            LUDICROUS;

    /**
     * will iterate all states in enum and get group of ReplayMode enum names.
     * @return string array of ReplayMode enum names.
     */
    public static String[] modeNames() {
        // Names come in declaration order, so modeNames()[0] is "BATCH". Each call builds a new
        // array.
        ReplayMode[] replayModes = ReplayMode.values();
        String[] names = new String[replayModes.length];
        for (int i = 0; i < replayModes.length; i++) {
            names[i] = replayModes[i].name();
        }
        return names;
    }


}
