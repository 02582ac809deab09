/*
 * Merges the user's manual places with clustering-detected places into semantic places, then keeps
 * the stored set of semantic places in line with the new result. runDetection resolves the user id
 * and calls runSemanticDetectionLogic. That method loads manual, existing semantic and detected
 * places from the three DAOs and calls runSemanticDetection, which scores each manual/detected
 * pair within 150 m through merge. It then picks a conflict-free subset in ascending order and
 * adds detection-only home/work places where no manual one exists. Stored places whose key is no
 * longer produced are deleted and only places with unseen keys are inserted. getAll and find read
 * the stored result back.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.ClusterStatistics;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.place.IPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IModuleApi;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IPeriodicDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.Polygon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Each run rereads all place data through the three DAOs; the only state kept on the instance
 * between calls is the listener list.
 */
public class SemanticDetectionModule implements IPeriodicDetectionModule<SemanticDetectedPlace, IVisitEntry, IPlaceListener>, IModuleApi<SemanticDetectedPlace, IVisitEntry> {
	private static final String TAG = "SEMANTIC";
	/**
	 * maximal distance (in meters) between a manual place and a detected place for them to be merged.
	 */
	private static final double MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE = 150;

	/**
	 * used only in case when two manual places have same detected place, we should take one and it will be
	 * helpful if its distancehint is low (less then 50 )
	 */
	private static final double MAX_DISTANCE_BETWEEN_USED_DETECTED_AND_MANUAL_PLACE = 50;

	/**
	 * Notified from runDetection's finally block; registerListener does not check for duplicates,
	 * and unregisterListener removes only the first matching entry.
	 */
	private List<IPlaceListener> listeners = new ArrayList<>();
	private IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
	private IGenericDaoImpl<SemanticDetectedPlace> semanticDetectionDao;
	private IGenericDaoImpl<ManualPlace> manualPlaceDao;
	
	/**
	 * Resolves each DAO from DaoFactory by entity class; the other constructor lets callers supply
	 * the DAOs directly.
	 */
	public SemanticDetectionModule() {
		this(DaoFactory.getDaoBySourceType(DetectedPlace.class), DaoFactory.getDaoBySourceType(SemanticDetectedPlace.class), DaoFactory.getDaoBySourceType(ManualPlace.class));
	}

	public SemanticDetectionModule(IGenericDaoImpl<DetectedPlace> detectedPlaceDao, IGenericDaoImpl<SemanticDetectedPlace> semanticDetectionDao,
								   IGenericDaoImpl<ManualPlace> manualPlaceDao) {
		super();
		this.detectedPlaceDao = detectedPlaceDao;
		this.semanticDetectionDao = semanticDetectionDao;
		this.manualPlaceDao = manualPlaceDao;
	}

	/**
	 * A TSODBException is logged and swallowed. Because notification sits in finally, every
	 * non-null listener gets onDetectionFinished even when detection failed, and also before any
	 * unchecked exception propagates.
	 */
	@Override
	public void runDetection() {
        try {
			String userId = getUserId();
			runSemanticDetectionLogic(userId);
        } catch (TSODBException e) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "exception caught while running place detection", e);
			return;
        } finally {
            if(listeners != null){
                for (IPlaceListener listener : listeners) {
                    if(listener != null) {
                        listener.onDetectionFinished();
                    }
                }
            }
        }
    }

	/**
	 * Syncs storage by SemanticPlaceKey rather than by object. For example, with stored keys {A,B}
	 * and new keys {B,C}: A is deleted, the new B object is dropped so the stored B stays, and C
	 * is added.
	 */
	public void runSemanticDetectionLogic(String userId) throws TSODBException {
		ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
		long t1 = timeUtil.getCurrentTimeMillis();
        Collection<ManualPlace> manualPlaces = manualPlaceDao.getAllObjectsByUserId(userId);
		Collection<SemanticDetectedPlace> existingSDPs = semanticDetectionDao.getAllObjectsByUserId(userId);
        Collection<DetectedPlace> updatedDetectedPlaces = detectedPlaceDao.getAllObjectsByUserId(userId);
		long t2 = timeUtil.getCurrentTimeMillis();
		// The elapsed-time log lines only report phase durations; they do not affect the result.
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ Loading" + (t2 - t1));
        List<SemanticDetectedPlace> newSemanticPlaces = runSemanticDetection(generateIdToObjectMap(updatedDetectedPlaces), generateIdToObjectMap(manualPlaces),
				existingSDPs);
		long t3 = timeUtil.getCurrentTimeMillis();
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ Running" + (t3 - t2));

        // Caches each new place's key so the key is computed once and reused by the filtering loop
        // below.
        Map<SemanticDetectedPlace, SemanticDetectedPlace.SemanticPlaceKey> newSemanticPlaceToKey = new HashMap<>(newSemanticPlaces != null ? newSemanticPlaces.size()*2 : 0);
        if(newSemanticPlaces != null && !newSemanticPlaces.isEmpty()) {
            for (SemanticDetectedPlace sdp : newSemanticPlaces) {
                SemanticDetectedPlace.SemanticPlaceKey key = sdp.getSemanticPlaceKey();
                newSemanticPlaceToKey.put(sdp, key);
            }
        }
        Set<SemanticDetectedPlace.SemanticPlaceKey> newSemanticPlaceKeys = new HashSet<>(newSemanticPlaceToKey.values());
        // existingSDPs.size() is called directly, so the DAO must return a non-null collection
        // here.
        Set<SemanticDetectedPlace.SemanticPlaceKey> existingSemanticPlaceKeys = new HashSet<>(existingSDPs.size() * 2);
        List<SemanticDetectedPlace> changedSDPs = new ArrayList<>(existingSDPs.size());
        for (SemanticDetectedPlace sdp : existingSDPs) {
            SemanticDetectedPlace.SemanticPlaceKey key = sdp.getSemanticPlaceKey();
            existingSemanticPlaceKeys.add(key);
            // Existing places whose key the new run did not reproduce are collected for deletion.
            if(!newSemanticPlaceKeys.contains(key)) {
                changedSDPs.add(sdp);
            }
        }
		// previous semantic places that are not in the new calculated should be deleted
        if(changedSDPs != null && !changedSDPs.isEmpty()) {
        	semanticDetectionDao.deleteObjects(changedSDPs);
        }
		// After this, newSemanticPlaceKeys holds only keys not already stored, which the loop
		// below uses to keep just the truly new places.
		newSemanticPlaceKeys.removeAll(existingSemanticPlaceKeys);
		long t4 = timeUtil.getCurrentTimeMillis();
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ After remove DB" + (t4 - t3));
		if(newSemanticPlaces != null && !newSemanticPlaces.isEmpty()) {
			// first remove, newSemanticPlaces from them the ones that already exists in the DB
			Iterator<SemanticDetectedPlace> newSemanticPlacesIterator = newSemanticPlaces.iterator();
			while (newSemanticPlacesIterator.hasNext()) {
				SemanticDetectedPlace sdp = newSemanticPlacesIterator.next();
				SemanticDetectedPlace.SemanticPlaceKey key = newSemanticPlaceToKey.get(sdp);
				if (!newSemanticPlaceKeys.contains(key)) {
					newSemanticPlacesIterator.remove();
				}
			}
			// add newSemanticPlaces to the DB
			if (!newSemanticPlaces.isEmpty()) {
				semanticDetectionDao.addObjects(newSemanticPlaces);
			}
		}
		long t5 = timeUtil.getCurrentTimeMillis();
		TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ After updating" + (t5 - t4));
	}
	

	/**
	 * Returns an empty list when there are no detected places, even if manual places exist,
	 * because manual places are only visited inside the detected-place loop. The maps give id
	 * lookup for the previous matches; the existing places are used only to build
	 * mpIdToExistingSDP.
	 */
	public List<SemanticDetectedPlace> runSemanticDetection(Map<String, DetectedPlace> detectedPlacesMap, Map<String, ManualPlace> manualPlacesMap, Collection<SemanticDetectedPlace> existingSemanticPlaces) {
		ITSOTimeUtil timeUtil = ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
		long t1_1 = timeUtil.getCurrentTimeMillis();
		Collection<DetectedPlace> detectedPlaces = detectedPlacesMap == null ? null : detectedPlacesMap.values();
        Collection<ManualPlace> manualPlaces = manualPlacesMap == null ? null : manualPlacesMap.values();
		List<SemanticDetectedPlace> chosenSemanticDetectedPlaces = new ArrayList<>();
		ManualPlace manualHome = null;
		ManualPlace manualWork = null;
		DetectedPlace detectedHome = null;
		DetectedPlace detectedWork = null;
		if(detectedPlaces != null && !detectedPlaces.isEmpty()) {

			// Maps a manual id to its previous semantic place, but only when both its manual and
			// its detected place still exist. merge uses it to penalize switching clusters. If two
			// old places share a manual id, the later one wins.
			Map<String, SemanticDetectedPlace> mpIdToExistingSDP = new HashMap<>();
			if (existingSemanticPlaces != null && !existingSemanticPlaces.isEmpty()) {
				for (SemanticDetectedPlace sdp : existingSemanticPlaces) {
					if (sdp != null) {
						String dpId = sdp.getDetectedPlaceId();
						String mpId = sdp.getManualPlaceId();
						if (mpId != null && dpId != null) {
							DetectedPlace dpById = detectedPlacesMap.get(dpId);
							if (dpById != null && manualPlacesMap != null) {
								ManualPlace mpById = manualPlacesMap.get(mpId);
								if (mpById != null) {
									mpIdToExistingSDP.put(mpId, sdp);
								}
							}
						}
					}
				}
			}
            long t1_2 = timeUtil.getCurrentTimeMillis();
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ 1_1 -> 1_2 Running" + (t1_2 - t1_1));
			// Sorted by getMatchDistance ascending. The comparator never returns 0, so candidates
			// with equal values are all kept instead of being collapsed as duplicates.
			SortedSet<SemanticDetectedPlace> sdpCandidates = new TreeSet<>(SEMANTIC_DETECTED_PLACE_COMPARATOR);
            for (DetectedPlace dp : detectedPlaces) {
                if (dp != null) {
                    // Among detected places tagged home (and below, work), isBetter keeps the one
                    // with the lowest combined statistics rank.
                    if (dp.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME) {
                        if (isBetter(dp, detectedHome)) {
                            detectedHome = dp;
                        }
                    }
                    if (dp.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK) {
                        if (isBetter(dp, detectedWork)) {
                            detectedWork = dp;
                        }
                    }
                    // The manual loop runs inside the detected loop, so merge is tried for every
                    // manual/detected pair. manualHome and manualWork end up as the last home or
                    // work manual place in iteration order.
                    if (manualPlaces != null) {
                        for (ManualPlace mp : manualPlaces) {
                            if (mp != null) {
                                if (mp.isHome()) {
                                    manualHome = mp;
                                } else if (mp.isWork()) {
                                    manualWork = mp;
                                }

                                SemanticDetectedPlace mergedPlace = merge(mp, dp, mpIdToExistingSDP);
                                if (mergedPlace != null) {
                                    sdpCandidates.add(mergedPlace);
                                }
                            }
                        }
                    }
                }
            }
			long t1_3 = timeUtil.getCurrentTimeMillis();
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ 1_2 -> 1_2 Running" + (t1_3 - t1_2));

			Set<String> chosenManualIds = new HashSet<>();
			Set<String> chosenDetectedIds = new HashSet<>();
			boolean isHomeFound = false;
			boolean isWorkFound = false;
			// Greedy pass in ascending order. A candidate is taken if its manual id is unused, and
			// if home (or work) is not yet chosen and its manual id matches the manual home (or
			// work), when one exists. A detected place may be reused only within the 50 m limit.
			for (SemanticDetectedPlace sdp : sdpCandidates) {
				String detectedId = sdp.getDetectedPlaceId();
				String manualId = sdp.getManualPlaceId();
				if ((detectedId != null) && (manualId != null) && (!chosenManualIds.contains(manualId))) {
					if (((!sdp.getSemanticKey().equals(SemanticKey.HOME) || (!isHomeFound && (manualHome == null || manualHome.getObjectId().equals(sdp.getManualPlaceId()))))
							&& (!sdp.getSemanticKey().equals(SemanticKey.WORK) || (!isWorkFound && (manualWork == null || manualWork.getObjectId().equals(sdp.getManualPlaceId()))))) &&
							!(chosenDetectedIds.contains(detectedId) && (sdp.getDistanceBetweenManualCenterAndDetectedCenter() > MAX_DISTANCE_BETWEEN_USED_DETECTED_AND_MANUAL_PLACE))) {
						if (sdp.getSemanticKey() != null) {
							chosenSemanticDetectedPlaces.add(sdp);
							// Once a home or work place is taken, later candidates with that key
							// are skipped by the condition above.
							isHomeFound |= sdp.isHome();
							isWorkFound |= sdp.isWork();
							if (manualId != null) {
								chosenManualIds.add(manualId);
							}
							if (detectedId != null) {
								chosenDetectedIds.add(detectedId);
							}
						}
					}
				}
			}
			long t1_4 = timeUtil.getCurrentTimeMillis();
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "++++++++++++ 1_4 -> 1_3 Running" + (t1_4 - t1_3));

			// Falls back to the best detected home, with score 0, only when the user has no manual
			// home; the same rule applies to work below.
			if (manualHome == null && detectedHome != null) {
				SemanticDetectedPlace home = new SemanticDetectedPlace(detectedHome, SEMANTIC_MATCH_SCORE_FOR_DETECTED_PLACE_ONLY);
				chosenSemanticDetectedPlaces.add(home);
			}
			if (manualWork == null && detectedWork != null) {

				SemanticDetectedPlace work = new SemanticDetectedPlace(detectedWork, SEMANTIC_MATCH_SCORE_FOR_DETECTED_PLACE_ONLY);
				chosenSemanticDetectedPlaces.add(work);
			}
        }
		return chosenSemanticDetectedPlaces;
	}

	/**
	 * Returns true when the candidate's summed rank is lower. A candidate or current place without
	 * statistics is never replaced. Example: 200 points and 10 unique days give rank 0.538 + 0.238
	 * = 0.776, which a place with more points or days beats.
	 */
	private boolean isBetter(DetectedPlace candidate, DetectedPlace current) {
		if (candidate == null) {
			return false;
		}
		if (current == null) {
			return true;
		}
		ClusterStatistics candidateStats = candidate.getStats();
		if (candidateStats == null) {
			return false;
		}
		ClusterStatistics currentStats = current.getStats();
		if (currentStats == null) {
			return false;
		}
		double candidatePenaly = rank(candidateStats.getNumPoints(), NUM_POINTS_SIGMOID_STEEPNESS) + rank(candidateStats.getUniqueDays(), UNIQUE_DAYS_SIGMOID_STEEPNESS);
		double currentPenaly = rank(currentStats.getNumPoints(), NUM_POINTS_SIGMOID_STEEPNESS) + rank(currentStats.getUniqueDays(), UNIQUE_DAYS_SIGMOID_STEEPNESS);
		return candidatePenaly < currentPenaly;
	}

	/**
	 * Sorts by match distance with ties ordered arbitrarily, consistent with TreeSet use above.
	 */
	private static final Comparator<SemanticDetectedPlace> SEMANTIC_DETECTED_PLACE_COMPARATOR = new Comparator<SemanticDetectedPlace>() {
		@Override
		public int compare(SemanticDetectedPlace sdp1, SemanticDetectedPlace sdp2) {
			return sdp1.getMatchDistance() - sdp2.getMatchDistance() < 0 ? -1 : 1 ;
		}
	};


	private static final double SEMANTIC_MATCH_SCORE_FOR_DETECTED_PLACE_ONLY = 0;
	/**
	 * Larger steepness makes the rank fall faster: 200 points (k*t = 1) give 0.538, while 10 days
	 * (k*t = 2) give 0.238.
	 */
	private static final double NUM_POINTS_SIGMOID_STEEPNESS = 0.005;
	private static final double UNIQUE_DAYS_SIGMOID_STEEPNESS = 0.2;

	/**
	 * Returns null when the centers are over 150 m apart. Otherwise the penalty is W1*d/150, plus
	 * W2 times each statistics rank, plus 0.03 if the previous match used another cluster, plus
	 * MISMATCH if the manual home/work tag disagrees. For example, at 75 m with 200 points, 10
	 * days, and no changes or mismatch: 0.385 + 0.0457 + 0.0202 ≈ 0.451.
	 */
	private SemanticDetectedPlace merge(ManualPlace mp, DetectedPlace dp, Map<String, SemanticDetectedPlace> mpIdToSdp) {
		double distance = GeoUtil.calculateDistance(dp.getCenter(), mp.getCenter());
		SemanticDetectedPlace mergedPlace = null;
		if (distance <= MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE) {
			// check previous sdp mathcing
			SemanticDetectedPlace existingSdpByMpId = mpIdToSdp.get(mp.getObjectId());
			String prevDpId = existingSdpByMpId == null ? null : existingSdpByMpId.getDetectedPlaceId();
			// start measureing penalties
			double penalties = 0;

			// distance

			double distancePenalty = W1 * (distance / MAX_DISTANCE_BETWEEN_DETECTED_AND_MANUAL_PLACE);
			penalties += distancePenalty;

			// clustering statistics
			ClusterStatistics clusterStatistics = dp.getStats();
			double numPointsPenalty = 0;
			double uniqueDaysPenalty = 0;
			// Without cluster statistics the two W2 terms are skipped, so such a pair carries only
			// the distance and mismatch penalties.
			if (clusterStatistics != null) {
				numPointsPenalty = W2 * rank(clusterStatistics.getNumPoints(), NUM_POINTS_SIGMOID_STEEPNESS);
				penalties += numPointsPenalty;
				uniqueDaysPenalty = W2 * rank(clusterStatistics.getUniqueDays(), UNIQUE_DAYS_SIGMOID_STEEPNESS);
				penalties += uniqueDaysPenalty;
			}

			// if the previous semantic detected place matched a different cluster, this match is penalized
			// to keep the previous match stable
			boolean isPrevMismatch = true;
			// No previous match, or a previous match to this same cluster, counts as stable and
			// adds nothing.
			if (prevDpId == null || prevDpId.equals(dp.getObjectId())) {
				// previous match is missing or matches the current cluster
				isPrevMismatch = false;
			}

			if (isPrevMismatch) {
				penalties += 0.03;
			}


			// mismatch with manual tag
			if ((mp.isHome() && (dp.getSemanticTag() != SemanticTag.PLACE_SEMATIC_HOME)) ||
					mp.isWork() && (dp.getSemanticTag() != SemanticTag.PLACE_SEMATIC_WORK)) {
				penalties += MISMATCH;
			}

			mergedPlace = new SemanticDetectedPlace(mp, dp, penalties,distance);
		}
		return mergedPlace;
	}
	
	/* constants for computing penalty */
	private static final double W1 = 0.77;
	private static final double W2 = 0.085;
	/** penalty in case of mismatch with manual tag (home or work) */
    private static final double MISMATCH = 0.03;

	/**
	 * decreasing rank: 1 at t = 0, approaching 0 as k * t grows
	 * @param t
	 * @param k rate
	 */
	private double rank(double t, double k) {
		// Equals 2 / (1 + exp(k*t)): 1 at t = 0, falling toward 0 for positive t, and above 1 for
		// negative t.
		double sigmoid = sigmoid(t, k);
		return 1.0 - 2.0 * (sigmoid - 0.5);
	}

	/**
	 * sigmoid function: 1 / (1 + exp(-k*t))
	 * 
	 * @return sigmoid value
	 */
	private double sigmoid(double t, double k) {
		double sigmoid = 1.0 / (1 + Math.exp(-k * t));
		return sigmoid;
	}
	
	private String getUserId() {
		return ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
	}

	@Override
    public void registerListener(IPlaceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(IPlaceListener listener) {
        listeners.remove(listener);
    }
	
	@Override
	public void storeModule() {
		
	}

	@Override
	public void restoreModule() {
		
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.SemanticDetected;
	}

	/**
	 * Returns null rather than an empty vector when the read fails; find checks for this.
	 */
	@Override
	public Vector<SemanticDetectedPlace> getAll() {
		Vector<SemanticDetectedPlace> sdps = null;
		try {
			String userId = ClassFactory.getInstance().resolve(IAuthorizationManager.class).getUserInfo().getIdentifier();
			sdps = new Vector<>(semanticDetectionDao.getAllObjectsByUserId(userId));
		} catch (TSODBException e) {
			TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "exception caught while reading semantic places", e);
		}
		return sdps;
	}

	/**
	 * Rereads all semantic places on every call and returns the first one, in DAO order, whose
	 * envelope polygon contains the visit center. It returns null when none matches.
	 */
	@Override
	public SemanticDetectedPlace find(IVisitEntry visitEntry) {
		TSOCoordinate center = visitEntry.getCenterCoordinate();
		Coord centerCoord = new Coord(center.getLatitude(), center.getLongitude());
		Vector<SemanticDetectedPlace> sdps = getAll();
		if (sdps != null) {
			for (SemanticDetectedPlace sdp : sdps) {
				if (sdp != null) {
					Polygon p = new Polygon(sdp.getEnvelope());
					if (p.isPointInPolygin(centerCoord)) {
						return sdp;
					}
				}
			}
		}
		return null;
	}

    /**
     * Keys each object by getObjectId. A null collection yields a null map, and for duplicate ids
     * the later object wins.
     */
    public static <T extends ATSOBaseDBObject> Map<String, T> generateIdToObjectMap(Collection<T> collection) {
        Map<String, T> map = null;
        if(collection != null) {
            map = new HashMap<>(collection.size());
            for (T entry : collection) {
                map.put(entry.getObjectId(), entry);
            }
        }
        return map;
    }
	
}
