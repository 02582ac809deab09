/*
 * Holds the tuning parameters for the Mot processing as public static, non-final fields with
 * default values: thresholds, time windows, speeds, distances and sample counts. A private parser
 * sets one field from a whitespace-separated "name value" line, matching names case-insensitively.
 * getParamsFilename exposes the bare name of the parameter file. Because the fields are static and
 * mutable, any assignment is seen by every user in the process.
 */
package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

public class V2Params {

    private static V2Params inst = null;
    static final String TAG = V2Params.class.getName();
    
    //MotMainParams
    public static int minTimeSecForSetCurrLoc = 20;

    //MotProcessor params
    public static int timeMinutesToWaitBfrDrivingToStationaryChange = 3;
    public static float timeMinutesAftrTiltToWaitBfrDrivingToStationaryChange = 3.5f;
    public static float minDriveSpeedKmh = 15;
    public static int timeSecDiffBetweenDriveSpeedAndInVehicleSamples = 110;
    public static int motChangeThresh = 95;
    public static int driveConfideceThresh = 30;
    public static float maxAccuracyError = 100;
    public static int simulationFramePeriod = 1000; /* Millisecond */
    public static int walkCountForDrivingToWalkingTransition = 3;
    public static int stillCountForWalkingToStillTransition = 3;
    public static float maxAllowedSpeedKMH = 220;
    public static int countWalksConfidenceThresh = 45;
    public static int walkAfterDriveConfidenceThresh = 100;
    public static float minTimeSecDiffForSpeedCalculation = 30;
    public static float minDistForDriveEnter = 260; /* meter */
    public static float minDistForDriveEnterFromRowDriveSamples = 130; /* meter */
    public static int shortTermHistoryLength = 6;                        /* number of samples */
    public static int consecutiveStillOnDriveConfidenceThreshold = 98;
    public static int consecutiveStillOnDriveTransitionThreshold = 10;
    public static int confidenceForEnterDrivingWithoutSpeed = 100;
    public static int numRepetitionsForEnterDrivingWithoutSpeed = 4;
    public static int confidenceForLastInRowVehicleSamplesTime = 90;
    public static int numWalksInLastSamplesThatPreventsDriveEntry = 3;
    public static int secAftrDriveSamplesToKeepCheckDriveEnterOption2 = 90;
    public static int speedThresholdToEnterDriveFromSeriesOf100 = 15;
    public static int minutesThresholdToEnterDriveWithoutLocUpdate = 65;
    public static int minimalRequiredHistorySamples = 3;

    
    /**
     * Bare file name with no folder; getParamsFilename returns it unchanged.
     */
    private static final String kParameFilename = "motAlgoParams.txt";

    /**
     * Only 13 keys are recognised; fields without a key here keep their defaults as far as this
     * method is concerned, and an unknown key changes nothing.
     */
    private static void assignParam(String line){
    	
    	// A null line is ignored, so a read loop can pass its end-of-input null without a check.
    	if (line == null){
    		return;
    	}
    	
    	// Example: "motChangeThresh 90" splits into ["motChangeThresh", "90"] and sets
    	// motChangeThresh to 90; tokens after the second are ignored, and a leading space yields
    	// an empty first token that matches no key.
    	String[] lineParsed = line.split("\\s+"); //split by spaces
    	if (lineParsed[0].equalsIgnoreCase("simulationFramePeriod")) {
    		// Integer fields use parseInt, so "1000.5" throws NumberFormatException, and a line
    		// with no value token throws ArrayIndexOutOfBoundsException.
    		simulationFramePeriod = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("minTimeSecForSetCurrLoc")){
    		minTimeSecForSetCurrLoc = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("timeMinutesToWaitBfrDrivingToStationaryChange")){
    		timeMinutesToWaitBfrDrivingToStationaryChange = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("minDriveSpeedKmh")){
    		// Float fields accept both "15" and "15.5".
    		minDriveSpeedKmh = Float.parseFloat(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("timeSecDiffBetweenDriveSpeedAndInVehicleSamples")){
    		timeSecDiffBetweenDriveSpeedAndInVehicleSamples = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("motChangeThresh")){
    		motChangeThresh = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("driveConfideceThresh")){
    		driveConfideceThresh = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("maxAccuracyError")){
    		maxAccuracyError = Float.parseFloat(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("walkCountForParking")){
    		walkCountForDrivingToWalkingTransition = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("maxAllowedSpeedKMH")){
    		maxAllowedSpeedKMH = Float.parseFloat(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("countWalkOnDriveConfidenceThresh")){
    		countWalksConfidenceThresh = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("walkAfterDriveConfidenceThresh")){
    		walkAfterDriveConfidenceThresh = Integer.parseInt(lineParsed[1]);
    	}
    	else if (lineParsed[0].equalsIgnoreCase("minTimeSecDiffForSpeedCalculation")){
    		minTimeSecDiffForSpeedCalculation = Float.parseFloat(lineParsed[1]);
    	}
    }
    
    public static void write(String fileName){
    	
    }
    
    public static String getParamsFilename(){
    	return kParameFilename;
    }
}
