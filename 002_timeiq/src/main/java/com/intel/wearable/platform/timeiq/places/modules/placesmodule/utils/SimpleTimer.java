/*
 * Measures named wall-clock intervals and adds them up for each name, then prints totals and
 * counts. setupTimers must register a name before any other call can use it. After that, each
 * startTimer/stopTimer pair adds one interval to that name's total. Calls with unregistered names
 * change nothing.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.utils;

import java.util.ArrayList;
import java.util.List;

public class SimpleTimer {
	
	/**
	 * The five lists are parallel. Index i holds the same timer in each list, and only addTimer
	 * appends, so their sizes always match.
	 */
	List<Long> startArray = new ArrayList<Long>();
	List<Long> endArray = new ArrayList<Long>();
	List<String> namesArray = new ArrayList<String>();
	List<Long> diffsArray = new ArrayList<Long>();
	List<Integer> countDiffsArray = new ArrayList<Integer>();
	
	public SimpleTimer(){}
	
	/**
	 * The start time is only overwritten. Calling startTimer twice without a stop discards the
	 * first start.
	 */
	public void startTimer(String name){
		long currentTime = System.currentTimeMillis();
		int ndx = namesArray.indexOf(name);
		if (ndx >= 0){
			startArray.set(ndx, currentTime);
		}
	}
	
	/**
	 * Every name gets the same start time. A duplicate name gets a second slot that indexOf never
	 * finds, because indexOf returns the first match.
	 */
	public void setupTimers(String[] names){
		long currentTime = System.currentTimeMillis();
		for (String name : names){
			addTimer(name, currentTime);
		}
	}
	
	public void startTimers(String[] names){
		long currentTimeMillis = System.currentTimeMillis();
		for(String name : names){
			int ndx = namesArray.indexOf(name);
			if (ndx >= 0){
				startArray.set(ndx, currentTimeMillis);
			}
		}
	}
	
	public void stopTimer(String name){
		long currentTimeMillis = System.currentTimeMillis();
		int ndx = namesArray.indexOf(name);
		if (ndx >= 0){
			endArray.set(ndx, currentTimeMillis);
		}
		// This runs even when the name is unknown; accumulateDiff then finds no index and does
		// nothing.
		accumulateDiff(name);
	}
	
	/**
	 * Stamps the same end time on every registered timer and adds each current interval. A timer
	 * that was not restarted since its last stop has its interval measured again from that old
	 * start.
	 */
	public void stopAllTimers(){
		long currentTime = System.currentTimeMillis();
		for(int i = 0; i < endArray.size(); i++) {
			endArray.set(i, currentTime);
		    String name = namesArray.get(i);
			accumulateDiff(name);
		}
	}
	
	/**
	 * Returns the last start-to-stop span in milliseconds. It returns -1 for an unknown name, or
	 * while the end is still the -1 that addTimer sets.
	 */
	public long getTimeDiff(String name){
		int ndx = namesArray.indexOf(name);
		long time = -1;
		if (ndx >= 0){
			long start = startArray.get(ndx);
			long end = endArray.get(ndx);
			if (end > 0)
				time = end - start;
		}
		return time;
	}
	private void accumulateDiff(String name){
		long timeDiff = getTimeDiff(name);
		int ndx = namesArray.indexOf(name);
		if (ndx >= 0){
			long accTime = diffsArray.get(ndx);
			diffsArray.set(ndx, accTime + timeDiff);
			int accCount = countDiffsArray.get(ndx);
			countDiffsArray.set(ndx, accCount+1);
		}
	}
	public long getAccumulatedTimeDiff(String name){
		int ndx = namesArray.indexOf(name);
		long time = -1;
		if (ndx >= 0){
			time = diffsArray.get(ndx);
		}
		return time;
	}

	/**
	 * An end of -1 marks "never stopped" so that getTimeDiff can tell it apart from a real
	 * timestamp.
	 */
	private void addTimer(String name, long currentTime) {
		namesArray.add(name);
		startArray.add(currentTime);
		diffsArray.add((long)0);
		countDiffsArray.add(0);
		endArray.add((long)-1);
	}
	
	public void printStatistics(boolean flag){
		if (flag){
			for(int i = 0; i < namesArray.size(); i++) {
			    String name = namesArray.get(i);
			    long timeDiff = diffsArray.get(i);
				int count = countDiffsArray.get(i);
				// Totals are in milliseconds and integer-divided by 1000, so 2,999 ms prints as 2.
				System.out.format("Timer: %-25s total-time:%-15d count: %-15d\n",name,timeDiff/1000,count);
			}
		}
	}
	
}
