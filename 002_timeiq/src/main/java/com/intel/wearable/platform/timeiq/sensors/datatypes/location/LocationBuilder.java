/*
 * Collects the fourteen attributes of a LocationData through chained setters. Each setter stores
 * one value and returns the same builder, and build hands the values to the full LocationData
 * constructor. An attribute that is never set stays at its Java default, zero or false, so an
 * empty builder yields an all-zero location with every has-flag false.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

/**
 * A builder for a LocationData object
 */
@SuppressWarnings("unused")
public class LocationBuilder {
    private float m_distance;
    private long m_elapsedRealtimeNanos;
    private long m_time;
    private double m_altitude;
    private double m_longitude;
    private double m_latitude;
    private float m_initialBearing;
    private boolean m_hasSpeed;
    private boolean m_hasBearing;
    private boolean m_hasAltitude;
    private boolean m_hasAccuracy;
    private float m_Accuracy;
    private float m_speed;
    private float m_bearing;

    public LocationBuilder setDistance(float distance) {m_distance = distance; return this;}
    public LocationBuilder setElapsedRealtimeNanos(long elapsedRealtimeNanos) {m_elapsedRealtimeNanos = elapsedRealtimeNanos; return this;}
    public LocationBuilder setTime(long time) {m_time = time; return this;}
    public LocationBuilder setAltitude(double altitude) {m_altitude = altitude; return this;}
    public LocationBuilder setLongitude(double longitude) {m_longitude = longitude; return this;}
    public LocationBuilder setLatitude(double latitude) {m_latitude = latitude; return this;}
    public LocationBuilder setInitialBearing(float initialBearing) {m_initialBearing = initialBearing; return this;}
    public LocationBuilder setHasSpeed(boolean hasSpeed) {m_hasSpeed = hasSpeed; return this;}
    public LocationBuilder setHasBearing(boolean hasBearing) {m_hasBearing = hasBearing; return this;}
    public LocationBuilder setHasAltitude(boolean hasAltitude) {m_hasAltitude = hasAltitude; return this;}
    public LocationBuilder setHasAccuracy(boolean hasAccuracy) {m_hasAccuracy = hasAccuracy; return this;}
    public LocationBuilder setAccuracy(float accuracy) {m_Accuracy = accuracy; return this;}
    public LocationBuilder setSpeed(float speed) {m_speed = speed; return this;}
    public LocationBuilder setBearing(float bearing) {m_bearing = bearing; return this;}


    /**
     * Passes the values in the constructor's parameter order, distance first and bearing last.
     * Several neighbouring parameters share a type, so swapping two of them would still compile.
     * Each call returns a new object and leaves the builder unchanged, so one builder can produce
     * several variants.
     */
    public LocationData build() {
        return new LocationData(m_distance, m_elapsedRealtimeNanos, m_time, m_altitude,
                m_longitude, m_latitude, m_initialBearing, m_hasSpeed, m_hasBearing,
                m_hasAltitude, m_hasAccuracy, m_Accuracy, m_speed, m_bearing);
    }
}
