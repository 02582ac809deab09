package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlaceConfidence;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Manages the user state VIPS logic.
 */
public class VipStateDataProvider extends AStateDataProvider implements IVipStateDataProvider, IVisitInPlaceListener, ITSOAlarmListener
{
	// Comparator that compares two visitedPlace objects according to their timestamp:
	private static final Comparator<VisitedPlace> VISITED_PLACE_TIMESTAMP_COMPARATOR = new Comparator<VisitedPlace>()
	{
		@Override
		public int compare(VisitedPlace o1, VisitedPlace o2)
		{
			long timeDiff = o1.getTimeStamp() - o2.getTimeStamp();
			if (timeDiff == 0 && o1.equals(o2))
			{
				return 0;
			}
			return timeDiff > 0 ? 1 : -1;
		}
	};
	// delay (in milliseconds) for stabilizing the low-confidence places before adding them to the vips:
	private static final long LOW_CONFIDENCE_DELAY = 300000L;		// 5 minutes
	/**
	 * A result of 0 occurs only for equal visits, so two distinct visits with equal timestamps stay as
	 * separate entries in the candidates TreeSet. Distinct visits with equal timestamps return -1.
	 */
	private static final String TAG = VipStateDataProvider.class.getSimpleName();
	protected final ITSOLogger tsoLogger;
	protected final ITSOTimeUtil timeUtil;
	protected final IPlacesEngine placesEngine;
	protected final IPlaceRepoModule placesRepo;
	protected final ITSOAlarmManager alarmManager;
	protected String alarmId;
	private Long alarmTimestamp;
	private Collection<VisitedPlace> startVisits;
	private Collection<VisitedPlace> endVisits;
	private SortedSet<VisitedPlace> candidates;
	protected final Object lock = new Object(); // lock to ensure thread safety

	/**
	 * The default constructor
	 */
	@SuppressWarnings("unused")
    private VipStateDataProvider()
	{
		this(ClassFactory.getInstance());
	}

	private VipStateDataProvider(ClassFactory classFactory)
	{
		this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class), TSOPlacesEngine.getInstance(), classFactory.resolve(IPlaceRepoModule.class), classFactory.resolve(ITSOAlarmManager.class));
	}

	public VipStateDataProvider(ITSOTimeUtil timeUtil, ITSOLogger tsoLogger, IPlacesEngine placesEngine, IPlaceRepoModule placesRepo, ITSOAlarmManager alarmManager)
	{

		this.alarmManager = alarmManager;
		this.timeUtil = timeUtil;
		this.tsoLogger = tsoLogger;
		this.placesEngine = placesEngine;
		this.placesRepo = placesRepo;
		// With a null engine no listener is registered and m_data is left as inherited.
		if (placesEngine != null)
		{
			// First, update the data for the current visits (if exists any). This must be done here because the visits
			// that are already exist before calling onVisitInPlaceStart(visits) will not be called for onVisitInPlaceStart.
			Collection<VisitedPlace> visitsInPlace = placesEngine.getCurrentVisitsInPlace();
			if (visitsInPlace != null && !visitsInPlace.isEmpty())
			{
				// Copy the visits to a list since it may be an immutable collection:
				Collection<VisitedPlace> currentVisitsInPlace = new LinkedList<>(visitsInPlace);
				// filter out all the non-semantic places:
				filterNonSemanticPlaces(currentVisitsInPlace);
				// Filter out low confidence visits, but still keep them as start visits:
				startVisits = filterStartedVisitsAndSetCandidates(currentVisitsInPlace);

                if (startVisits != null && !startVisits.isEmpty())
				{
					// Applies the high-confidence visits found at construction to m_data before
					// any event arrives.
					updateData();
				}
			}
			// Create an empty vips collection (if there are no visits in play).
			if (m_data == null && visitsInPlace != null)
			{
				// Only when the engine returned a collection; a null result leaves m_data as it
				// was.
				m_data = new UserStateData<>(new VisitedPlaces(), this.timeUtil.getCurrentTimeMillis());
			}
			// Last, register to the visits events:
			placesEngine.registerVisitedPlaceListener(this);
		}
	}

	private void filterNonSemanticPlaces(Collection<VisitedPlace> visitsToFilter)
	{
		if (visitsToFilter != null)
		{
			Iterator<VisitedPlace> vpIterator = visitsToFilter.iterator();
			while (vpIterator.hasNext())
			{
				VisitedPlace vp = vpIterator.next();
				if (!isSemanticVisitedPlace(vp))
				{
					// Remove all the non semantic visits from the start visits collection:
					vpIterator.remove();
				}
			}
		}

	}

	/**
	 * Gets an indication whether a given visited place is semantic.
	 */
	private boolean isSemanticVisitedPlace(VisitedPlace vp)
	{
		boolean isSemantic = false;
		if (vp != null)
		{
			// A visit counts as semantic only when the repo has a semantic key for its place; a
			// null visit never does.
			SemanticKey semanticKey = placesRepo.getSemanticKey(vp.getPlaceId());
			isSemantic = semanticKey != null;
		}
		return isSemantic;
	}

	@Override
	public void onVisitInPlaceStart(Collection<VisitedPlace> visits)
	{
		// Lock and make sure all the data handling in this method is done in a synchronized manner,
		// since we may interact with the alarmListener and reset the alarm:
		synchronized (lock)
		{
			if (visits != null && !visits.isEmpty())
			{
				// Copy the visits to a list since it may be an immutable collection:
				List<VisitedPlace> visitsCopy = new LinkedList<>(visits);
				// filter out all the non-semantic places:
				filterNonSemanticPlaces(visitsCopy);

				if (!visitsCopy.isEmpty())
				{
					startVisits = filterStartedVisitsAndSetCandidates(visitsCopy);
					if (startVisits != null && !startVisits.isEmpty())
					{
						onDataChanged();
					}
				}
			}
		}
	}

	/**
	 * Filter out low confidence visits, but still keep them as start visits.
	 * This method also add the low confidence visits as candidates for the end of the debounce period (5 minutes).
	 */
	public Collection<VisitedPlace> filterStartedVisitsAndSetCandidates(Collection<VisitedPlace> visits)
	{
		Collection<VisitedPlace> candidates = null;
		Collection<VisitedPlace> clearWinners = null;
		// For the candidates we should drop all the low confidence visits except in the case were no "winner" (i.e. high confidence visits) exists:
		// a. We should collect all the low confidence visits as candidates when no winners exist.
		// b. When we have winners we should keep these winners and clear all the candidates.
		VisitedPlaceConfidence currentBestConfidence = getCurrentBestConfidence();
		// Low-confidence visits become candidates only while nothing better than Low is current.
		// The current visits come from the engine, not from this batch.
		boolean shouldLookForCandidates = (currentBestConfidence == null || currentBestConfidence == VisitedPlaceConfidence.Low);

		for (VisitedPlace visit : visits)
		{
			VisitedPlaceConfidence confidence = visit.getConfidence();
			if (confidence == VisitedPlaceConfidence.Low)
			{
				// A Low visit that follows a non-Low one in the same batch is dropped.
				if (shouldLookForCandidates && (clearWinners == null || clearWinners.isEmpty()))
				{
					// Keep looking for candidates:
					if (candidates == null)
					{
						candidates = new ArrayList<>();
					}
					candidates.add(visit);
				}
			}
			else
			{
				// We have winners:
				candidates = null;
				// A non-Low visit also discards the Low candidates gathered so far in this batch.
				if (clearWinners == null)
				{
					clearWinners = new ArrayList<>();
				}
				clearWinners.add(visit);
			}
		}

		// Any batch without candidates clears the stored set and cancels the pending alarm, even
		// when the batch had winners.
		if (candidates == null || candidates.isEmpty())
		{
			clearCandidates();
		}
		else
		{
			addCandidates(candidates);
		}

		// Null when the batch had no non-Low visit; callers check for null and empty.
		return clearWinners;
	}

	public void addCandidates(Collection<VisitedPlace> candidates)
	{
		if (candidates != null && !candidates.isEmpty())
		{
			if (this.candidates == null)
			{
				this.candidates = new TreeSet<>(VISITED_PLACE_TIMESTAMP_COMPARATOR);
			}
			this.candidates.addAll(candidates);
			updateAlarm();
		}
	}

	private void updateAlarm()
	{
		if (candidates == null || candidates.isEmpty())
		{
			cancelAlarm();
		}
		else
		{
			// first() is the earliest timestamp because of the comparator.
			long timestamp = candidates.first().getTimeStamp();
			// The alarm only ever moves earlier. A later candidate is picked up when onAlarm runs
			// updateAlarm again.
			if (alarmTimestamp == null || timestamp < alarmTimestamp)
			{
				cancelAlarm();
				// Need to set the alarm for the debounce period:
				alarmId = UUID.randomUUID().toString();
				alarmTimestamp = timestamp;
				// Fires 5 minutes after the earliest candidate. A candidate seen 2 minutes ago
				// gives 300000 - 120000 = 180000 ms. One older than 5 minutes is clamped to 0.
				long delay = Math.max(timestamp - timeUtil.getCurrentTimeMillis() + LOW_CONFIDENCE_DELAY, 0);
				tsoLogger.addToLog(false, TAG, "Candidates alarm delay set to "+(delay/1000)+" secs");
				alarmManager.setExactAlarm(this, null, alarmId, null, delay);
			}
		}
	}

	private void cancelAlarm()
	{
		if (alarmId != null)
		{
			alarmManager.cancelAlarm(this, alarmId);
		}
		// The state is reset even when no alarm was set.
		alarmTimestamp = null;
		alarmId = null;
	}

	private void clearCandidates()
	{
		candidates = null;
		cancelAlarm();
	}

	@Override
	public void onAlarm(String action, String id, String data)
	{
		synchronized (lock)
		{
			// State is cleared only for the current alarm. A stale id still triggers the ripe
			// check below.
			if (id != null && id.equals(alarmId))
			{
				// Make sure the alarm was indeed for the last candidate:
				alarmId = null;
				alarmTimestamp = null;
			}
			// Need to get candidates that were waiting the debounce period:
			startVisits = removeRipeCandidates();
			// With the alarm state cleared, this schedules the next-oldest candidate or cancels
			// when none remain.
			updateAlarm();
			if (startVisits != null && !startVisits.isEmpty())
			{
				// This will leads to an update of the vips collection:
				onDataChanged();
			}
		}
	}

	private Collection<VisitedPlace> removeRipeCandidates()
	{
		Collection<VisitedPlace> ripeCandidates = new ArrayList<VisitedPlace>();
		if (candidates != null && !candidates.isEmpty())
		{
			// With now = 1,000,000, candidates stamped at or before 700,000 are ripe. The break
			// relies on the ascending timestamp order.
			long maxRipeTime = timeUtil.getCurrentTimeMillis() - LOW_CONFIDENCE_DELAY;
			for (VisitedPlace candidate : candidates)
			{
				long candidateTime = candidate.getTimeStamp();
				if (candidateTime > maxRipeTime)
				{
					// All rest of the candidates are not ripe yet.
					break;
				}
				// Add the ripe candidate to the collection:
				ripeCandidates.add(candidate);
			}

			// Finally, remove all the ripe candidates (assuming they are the first on the sorted candidates collection):
			candidates.removeAll(ripeCandidates);
		}
		return ripeCandidates;
	}

	/**
	 * Gets the current best detected confidence.
	 * @return The best detected confidence or null if none was detected.
	 */
	public VisitedPlaceConfidence getCurrentBestConfidence()
	{
		VisitedPlaceConfidence bestConfidence = null;
		Collection<VisitedPlace> currentVisits = placesEngine.getCurrentVisitsInPlace();
		if (currentVisits != null && !currentVisits.isEmpty())
		{
			for (VisitedPlace visit : currentVisits)
			{
				VisitedPlaceConfidence confidence = visit.getConfidence();
				if (isHigherConfidence(confidence, bestConfidence))
				{
					bestConfidence = confidence;
				}
			}
		}
		return bestConfidence;
	}

	private boolean isHigherConfidence(VisitedPlaceConfidence newConfidence, VisitedPlaceConfidence oldConfidence)
	{
		if (newConfidence == null)
		{
			return false;
		}
		if (oldConfidence == null)
		{
			return true;
		}
		// Relies on enum declaration order: a later constant means higher confidence. Null never
		// wins over anything, and any non-null value beats null.
		return newConfidence.ordinal() > oldConfidence.ordinal();
	}

	@Override
	public void onVisitInPlaceEnd(Collection<VisitedPlace> visits)
	{
		synchronized (lock)
		{
			if (visits != null && !visits.isEmpty())
			{
				// Copy the visits to a list since it may be an immutable collection:
				List<VisitedPlace> visitsCopy = new LinkedList<>(visits);
				// filter out all the non-semantic places:
				filterNonSemanticPlaces(visitsCopy);

				if (!visitsCopy.isEmpty())
				{
					endVisits = visitsCopy;
					// In case the input list is a different object, we need to clear the relevant objects from the candidates:
					if (candidates != null && !candidates.isEmpty())
					{
						candidates.removeAll(visitsCopy);
					}
					// An emptied set cancels the alarm; otherwise the alarm is kept or moved
					// earlier, never later.
					updateAlarm();
					onDataChanged();
				}
			}
		}
	}

	@SuppressWarnings("null")
	@Override
	protected void updateData()
	{
		// With a null engine, pending start and end visits stay set and m_data is untouched.
		if (placesEngine != null)
		{
			VisitedPlaces currentVisits;
			// Get a copy of the visitedPlaces object.
			if (m_data != null)
			{
				// this list is the list that was returned from the last update data.
				VisitedPlaces visitedPlaces = (VisitedPlaces) m_data.getData();
				// A copy, so the VisitedPlaces held by the previous m_data is not changed.
				currentVisits = new VisitedPlaces(visitedPlaces);
			}
			else
			{
				currentVisits = new VisitedPlaces();
			}
			// Handle all the entry visits. The entry visits consists of the start visited places and the candidates ripen:
			if (startVisits != null && !startVisits.isEmpty())
			{
				// Starts are applied before ends, so a place present in both ends up removed.
				for (VisitedPlace vp : startVisits)
				{
					// Visits whose place has no semantic id are skipped.
					PlaceID spid = placesRepo.getSemanticPlaceId(vp.getPlaceId());
					if (spid != null)
					{
						// Remove any existing place with the name of the visited place
						currentVisits.semanticRemove(spid);
						// Then put the new visited place
						currentVisits.add(spid);
					}
				}
				// Finally, clear this member!
				startVisits = null;
			}

			// Handle all the exit visits:
			if (endVisits != null && !endVisits.isEmpty())
			{
				for (VisitedPlace vp : endVisits)
				{
					PlaceID spid = placesRepo.getSemanticPlaceId(vp.getPlaceId());
					if (spid != null)
					{
						currentVisits.semanticRemove(spid);
					}
				}
				// finally clear this member!
				endVisits = null;
			}

			// At the end we should have a valid non-null VisitedPlaces. If not, then we have a design bug...
			m_data = new UserStateData<>(currentVisits, timeUtil.getCurrentTimeMillis());
		}
	}

}
