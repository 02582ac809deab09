package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

/**
 * This is a helper class to be used in the IPHONE implementation of the mode of transportation.
 * 
 * It is meant to infer probability from location features.
 */
public class MotLocationHelperIphone {

    /**
     * Return probability that we stay stationary given a velocity value.
     */
    public static double getStationaryConfidence(double velocity) {
        // Log-normal parameters for stationary speed, with velocity in km/h.
        double meanlog = -2.46306510965;
        double sdlog = 2.9559827848;

        // Below 0.4 km/h the density is fixed at 0.3, which also keeps log(0) out at velocity 0.
        double stat = velocity < 0.4 ? 0.3 : getStationaryDensity(velocity, meanlog, sdlog);

        double mean = 25.3147801666;
        double sd = 22.3363401959;
        // Above 50 km/h the driving density is floored at 0.01.
        double drive = velocity > 50 ? 0.01 : getDrivingDensity(velocity, mean, sd);

        // The result lies between 0 and 1. At 0 km/h drive is about 0.0094, giving 0.3 / 0.3094 ≈
        // 0.97. At 60 km/h stat is about 0.00019, giving about 0.019.
        return stat / (stat + drive);
    }

    /**
     * Get the probability density (log-normal) for the condition that we are stationary.
     */
    private static double getStationaryDensity(double velocity, double meanlog, double sdlog) {
        double x = velocity;
        // The exception propagates out of onAlarm.
        if (x < 0) {
            throw new IllegalStateException("Velocity cannot be negative");
        }

        double xNorm = (Math.log(x) - meanlog) / sdlog;
        double pdf = Math.exp(-.5 * Math.pow(xNorm, 2)) / (sdlog * Math.sqrt(2 * Math.PI) * x);
        return pdf;
    }

    /**
     * Get the probability density (normal) for the condition that we are driving.
     */
    private static double getDrivingDensity(double velocity, double mean, double sd) {
        double x = velocity;
        if (x < 0) {
            throw new IllegalStateException("Velocity cannot be negative");
        }
        double xNorm = (x - mean) / sd;
        double pdf = Math.exp(-.5 * Math.pow(xNorm, 2)) / (sd * Math.sqrt(2 * Math.PI));
        return pdf;
    }
}
