/*
 * Holds one position sample: latitude, longitude, accuracy, speed, timestamp and a list of AP
 * records that callers append through addAp. Each instance takes a sequential id from the static
 * counter that all instances share.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.utils;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.wifi.AP;

import java.util.ArrayList;
import java.util.List;

public class Location {
	
	static int counter=-1;
	private double 	lat;
	private double 	lon;
	private long	time;
	private double speed;
	private long accuracy;
	private int id;
	List<AP> aps = new ArrayList<AP>();
	
	public Location(double lat,double lon,long accuracy,double speed, long time){
		this.lat = lat;
		this.lon = lon;
		this.time = time;
		this.accuracy=accuracy;
		this.speed=speed;
		// Post-increment hands out the counter's current value, so the first Location gets id -1,
		// the second 0, and so on.
		this.id = counter++;
	}
	
	public Coord getPoint(){
		return new Coord(lat,lon);
	}
	
	public void addAp(AP ap){
		aps.add(ap);
	}

	static int getCounter() {
		return counter;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Returns the live list, so anything added through it shows up in this Location.
	 */
	public List<AP> getAps() {
		return aps;
	}

	public long getAccuracy() {
		return accuracy;
	}
	public double getSpeed(){return speed;}
}
