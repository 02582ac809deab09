/*
 * Holds fixed strings for feedback messages and the names of the module memory dump files. It maps
 * a detection module's fully qualified class name to its dump file path.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

//Define dump files and infrastructure
public class PlacesConfig {
    public static final String FEEDBACK_MSG_TITLE = "Sent from Places SDK";
    public static final String FEEDBACK_SUBJECT = "Feedback - Places SDK";
      /*Dump files relevant for places SDK */
    private static final String VISIT_MEMORY_FILE_FULL = "/visitMemory.dump";
    private static final String DETECTED_PLACE_MEMORY_FILE_FULL = "/detectedPlaceMemory.dump";
    private static final String MOT_MEMORY_PLACE_FILE_FULL = "/motMemory.dump";

	//Maps a module class name to its memory dump file
    public static String getMemoryFile(String moduleClassName) {
        // The match is on the exact fully qualified name, so a simple class name gets null. A null
        // argument throws NullPointerException because equals is called on it.
        if (moduleClassName.equals(VisitDetectionModule.class.getName())) {
            return VISIT_MEMORY_FILE_FULL;
        } else if (moduleClassName.equals(PlaceDetectionModule.class.getName())) {
            return DETECTED_PLACE_MEMORY_FILE_FULL;
        } else if (moduleClassName.equals(MotDetectionModule.class.getName())) {
            return MOT_MEMORY_PLACE_FILE_FULL;
        } else {
            return null;
        }
    }

    public static String[] getEmailsForFeedback() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        String[] Emails ={"feedback@feedback.example"};
        return Emails;
    }
}
