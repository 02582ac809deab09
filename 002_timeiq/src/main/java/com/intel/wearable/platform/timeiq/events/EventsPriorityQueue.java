/*
 * Keeps events ordered by arrival time in a PriorityQueue while a HashMap indexes the same objects
 * by event id, so id lookups don't scan the queue. Adding and removing an event updates both
 * structures inside one synchronized call. Range queries scan the whole queue and then sort the
 * matches. Events with equal arrival times compare as equal.
 */
package com.intel.wearable.platform.timeiq.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * This Priority Queue class contains events that are sorted by their arrival time.
 */
public class EventsPriorityQueue<T extends ITSOEvent> {
	/**
	 * One comparator serves both the heap and every explicit sort, so all orderings agree.
	 */
	private final EventsTimeComparator eventsTimeComperator = new EventsTimeComparator();
	private static final int INIT_SIZE = 10;
	private Queue<T> priorityQueue;
	private Map<String,T> idToEvent= new HashMap<>();


	public EventsPriorityQueue() {
		priorityQueue = new PriorityQueue<>(INIT_SIZE,eventsTimeComperator);
	}

	public synchronized void add(T event) {
		idToEvent.put(event.getEventId(),event);
		priorityQueue.add(event);
	}

	public synchronized void addAll(Collection<T> events) {

		for (T event : events) {
			add(event);
		}

	}

	public synchronized long getFirstStartTime() {
		// -1 signals an empty queue.
		long firstStart = -1;
		T first = priorityQueue.peek();
		if (first!=null){
			firstStart = first.getArrivalTime();
		}
		return firstStart;
	}

	public synchronized long getLastEndTime() {
		long maxTime = -1;

		// The queue is ordered by arrival, not end time, so every event must be scanned; starting
		// at -1 makes an empty queue return -1.
		List<T> allEvents = getAllEventsUnsorted();//will be faster than get all sorted
		for (T event : allEvents) {
			maxTime = Math.max(maxTime, event.getEndTime());
		}
		return maxTime;
	}

	public  synchronized List<T> getAllEventsUnsorted() {
		// PriorityQueue iteration follows heap order, not sorted order; the copy lets callers
		// iterate without holding the lock.
		return new ArrayList<>(Collections.unmodifiableCollection(priorityQueue));
	}
	/**
	 * Not synchronized itself: the snapshot is taken under the lock inside getAllEventsUnsorted,
	 * and only the private copy is sorted.
	 */
	public List<T> getAllEventsSorted() {
		List<T> allEventsSorted = getAllEventsUnsorted();
		Collections.sort(allEventsSorted,eventsTimeComperator);
		return allEventsSorted;
	}

	 public synchronized List<String> getAllEventsIds(){
		 Set<String> allIds = idToEvent.keySet();
		 return new ArrayList<>(allIds);
	 }

	public synchronized List<T> getEventsByStartTime(long startTimeRange, long endTimeRange){
		List<T> events = new ArrayList<>();
		for (T event : priorityQueue) {
			// Both bounds are exclusive: for range 100..200, arrivals at 100 and 200 are skipped
			// and 150 is kept.
			if (event.getArrivalTime() > startTimeRange && event.getArrivalTime() < endTimeRange){
				events.add(event);
			}
		}
		Collections.sort(events,eventsTimeComperator);
		return events;
	}

	public synchronized List<T> getEventsByDates(long startTime, long endTime) {
		List<T> events = new ArrayList<>();

		for (T event : priorityQueue) {
			// Also keeps events already running at startTime: for range 100..200, an event
			// arriving at 90 and ending at 120 matches, but one ending at 100 does not.
			if ((event.getArrivalTime() > startTime && event.getArrivalTime() < endTime)
					|| (event.getArrivalTime() <= startTime && event.getEndTime() > startTime)) {
				events.add(event);
			}
		}
		Collections.sort(events, eventsTimeComperator);
		return events;
	}

	public synchronized T getEventById(String eventId){
		return idToEvent.get(eventId);
	}

	public synchronized boolean contains(String eventId){
		return idToEvent.containsKey(eventId);
	}

	/**
	 * Unsynchronized read of the queue size.
	 */
	public int size(){
		return priorityQueue.size();
	}

    public synchronized void remove(String eventId){
		// The map supplies the exact instance to remove from the queue; an unknown id does
		// nothing.
		T event = idToEvent.get(eventId);
		if (event!=null){
			priorityQueue.remove(event);
			idToEvent.remove(eventId);
		}
	}

	public synchronized void removeAll(Collection<T> deleteEvents) {
		for (T deleteEvent : deleteEvents) {
			remove(deleteEvent.getEventId());
		}
	}

	public synchronized void clear() {
		priorityQueue.clear();
		idToEvent.clear();
	}


	/**
	 * Inner class so it can compare the queue's T. It returns the sign of the difference rather
	 * than casting it to int, because a gap such as 3,000,000,000 ms would wrap negative as an
	 * int.
	 */
	public class EventsTimeComparator implements Comparator<T> {
		@Override
		public int compare(T o1, T o2) {
			long timeDiff = o1.getArrivalTime()-o2.getArrivalTime();
			return timeDiff<0?-1:(timeDiff>0?1:0);
		}
	}


}
