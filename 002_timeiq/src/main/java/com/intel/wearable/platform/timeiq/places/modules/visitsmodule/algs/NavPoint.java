/*
 * Holds one location fix (latitude and longitude in degrees, accuracy, speed and a timestamp in
 * seconds) and computes the distance and speed between two fixes. Every constructor goes through
 * initialize, which stamps the current time; speed and timestamp overrides are applied after it.
 * The instance distance and speed methods delegate to the static versions, passing this as the
 * second point. Distance uses the haversine formula on a 6371 km sphere, and miles and feet are
 * derived from the kilometre result.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import java.util.Date;

public class NavPoint
{
	protected double 	Latitude;
	protected double 	Longitude;
	protected double 	Altitude;
	protected double 	Accuracy;
	protected double 	Speed;
	protected long 		TimeStamp;

	void initialize(double lat_, double long_)
	{
		final Date CheckTime = new Date();

		this.Latitude = lat_;
		this.Longitude = long_;

		this.Altitude = 0.0;
		this.Accuracy = 0.0;
		this.Speed = 0.0;

		// Date.getTime is in milliseconds, so dividing by 1000 gives whole seconds, the unit
		// getSpeedMPH expects when it divides by 3600.
		this.TimeStamp = CheckTime.getTime() / 1000; 	//  Unix timestamp
	}

	void initialize(double lat_, double long_, double accuracy_)
	{
		final Date CheckTime = new Date();

		this.Latitude = lat_;
		this.Longitude = long_;

		this.Altitude = 0.0;
		this.Accuracy = accuracy_;
		this.Speed = 0.0;

		this.TimeStamp = CheckTime.getTime() / 1000; 	//  Unix timestamp
	}

	public NavPoint()
	{
		initialize(0.0, 0.0, 0.0);
	}

	public NavPoint(double lat_, double long_)
	{
		initialize(lat_, long_, 0.0);
	}

	public NavPoint(double lat_, double long_, double accuracy_)
	{
		initialize(lat_, long_, accuracy_);
	}

	public NavPoint(double lat_, double long_, double accuracy_, double speed)
	{
		initialize(lat_, long_, accuracy_);
		this.Speed = speed;
	}

	/**
	 * An integral fourth argument picks this constructor over the speed one, because long is more
	 * specific than double.
	 */
	public NavPoint(double lat_, double long_, double accuracy_, long timestamp)
	{
		initialize(lat_, long_, accuracy_);
		// Must be in seconds to give correct speeds in getSpeedMPH.
		this.TimeStamp = timestamp;
	}

	public NavPoint(double lat_, double long_, double accuracy_, double speed, long timestamp)
	{
		initialize(lat_, long_, accuracy_);
		this.Speed = speed;
		this.TimeStamp = timestamp;
	}

	// 	Distance between two points in KM
	public double GetDistanceKM(NavPoint toPoint)
	{
		return NavPoint.GetDistanceKM(toPoint, this);
	}

	// Distance between two points in miles
	public double GetDistanceMiles(NavPoint toPoint)
	{
		return NavPoint.ToMiles(NavPoint.GetDistanceKM(toPoint, this));
	}


	// Distance between two points in feet
	public double GetDistanceFeet(NavPoint toPoint)
	{
		return NavPoint.ToFeet(NavPoint.ToMiles(NavPoint.GetDistanceKM(toPoint, this)));
	}

	// Static version of distance between two points in KM
	public static double GetDistanceKM(NavPoint toPoint, NavPoint fromPoint)
	{
		double pi = 3.14159265358979323846;
		int R = 6371; 	//  Radius of the earth

		double toLat = toPoint.Latitude;
		double toLong = toPoint.Longitude;

		double fromLat = fromPoint.Latitude;
		double fromLong = fromPoint.Longitude;

		// Differences are converted from degrees to radians, since Math.sin and Math.cos take
		// radians.
		double dLat = pi * (toLat - fromLat) / 180.0;
		double dLon = pi * (toLong - fromLong) / 180.0;

		double prevLatRad = pi * (fromLat) / 180.0;
		double latRad = pi * (toLat) / 180.0;

		// Haversine term: the square of half the chord length between the points on a unit sphere.
		double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) + Math.cos(prevLatRad) * Math.cos(latRad) * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
		// Central angle in radians. For points one degree of latitude apart, c is about 0.01745,
		// so d is about 111.2 km.
		double c =  2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		double d = R * c;

		return d;
	}

	// Converts kilometres to miles
	public static double ToMiles(double km)
	{
		double miles;
		// Uses 1.609 km per mile, so 10 km gives about 6.215 miles.
		miles = km/1.609;
		return miles;
	}

	// Converts miles to feet
	public static double ToFeet(double miles)
	{
		double feet;
		feet = miles * 5280;
		return feet;
	}

	// Speed in MPH from distance and elapsed time in seconds
	public static double getSpeedMPH(long dtStart,long dtEnd,double distanceMiles){
		double speed;

		  double hours = (dtEnd - dtStart) / 3600.0;
		  // The tiny addend avoids division by zero when both timestamps are equal, which yields a
		  // huge finite speed instead. Math.abs keeps the result non-negative if dtEnd precedes
		  // dtStart. For example, 3600 s and 60 miles give about 60 mph.
		  speed = Math.abs(distanceMiles / (hours + 0.00000001));

		return speed;
	}

	// Static version of speed between two points in MPH
	public static double GetSpeedMPH(NavPoint fromPoint, NavPoint currentPoint)
	{
		// The haversine distance is symmetric, so argument order only affects the time difference,
		// whose sign abs removes.
		double distance = NavPoint.GetDistanceKM(fromPoint, currentPoint);

		return NavPoint.getSpeedMPH(fromPoint.TimeStamp, currentPoint.TimeStamp,(NavPoint.ToMiles(distance)) );
	}

	public double GetSpeedMPH(NavPoint fromPoint)
	{
		return NavPoint.GetSpeedMPH(fromPoint, this);
	}

	// Getters
	public double  GetLatitude() {return this.Latitude;}
	public double  GetLongitude() { return this.Longitude;}
	public double  GetAltitude() { return this.Altitude;}
	public double  GetAccuracy() { return this.Accuracy;}
	public double  GetSpeed() { return this.Speed;}
	public long GetTimeStamp() { return this.TimeStamp;}

	// Setters
	public void SetLatitude(double n_Latitude) {this.Latitude = n_Latitude; }
	public void SetLongitude(double n_Longitude) { this.Longitude = n_Longitude; }
}
