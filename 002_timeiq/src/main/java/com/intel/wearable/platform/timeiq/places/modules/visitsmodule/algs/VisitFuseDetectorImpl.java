/*
 * Turns a stream of fused location samples, refined by Wi-Fi scans, into visits, meaning periods
 * spent in one place, and stores and announces them. onLocationRecieve drops samples that imply an
 * impossible speed, passes the rest to a FusedLocVisitDetector, and acts on the state it returns.
 * VisitStart opens a candidate visit or reopens the previous one, VisitOngoing confirms the
 * candidate after MIN_TIME_FOR_VISIT when Wi-Fi agrees, and VisitEnd or a drop in Wi-Fi similarity
 * closes it. onWifiRecieve and RecvSSIDWifi keep two sliding windows of similarity ratings against
 * the current visit's signatures, and VisitAccordingToWiFi averages them. Visits are written
 * through the DBVisit DAO and reported to registered listeners on begin and end.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dblayer.DaoFactory;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim.WifiSimilarityAlg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * The state lives in instance fields shared by the two receive callbacks, so samples and scans are
 * expected to arrive one at a time.
 */
public class VisitFuseDetectorImpl implements IVisitDetectorImpl {

    private static final String TAG = VisitFuseDetectorImpl.class.getSimpleName();
    /**
     * 1800000 ms is 30 minutes: the longest gap between the previous visit's end and a new visit's
     * start that still merges them.
     */
    private static final int TIME_LIMIT_FOR_COMBINING_VISITS = 1800000;
    /**
     * Merge radius in metres when previousVisit is already in memory; combineWithPreviousVisit
     * raises it to the previous visit's radius if that is larger.
     */
    private static final int DISTANCE_LIMIT_FOR_COMBINING_VISITS = 40;
    /**
     * Wider merge radius in metres, used when previousVisit had to be reloaded from the database.
     */
    private static final int DISTANCE_LIMIT_FOR_COMBINING_VISITS_FIRST_TIME = 100;
    /**
     * Compared against a speed in miles per hour computed by CheckIfValidSample.
     */
    private static final int SPEED_LIMIT_FOR_INVALID_SAMPLES = 100;
    /**
     * 180000 ms is 3 minutes. It is the dwell needed to confirm a candidate and the interval
     * between periodic saves, and twice its value (360000 ms) is the age at which a pending start
     * is reset.
     */
    private static final int MIN_TIME_FOR_VISIT = 180000;

    /**
     * Last accepted sample, used as the reference point for the speed check.
     */
    private ILocationData lastFuseLocation = null;
    private FusedLocVisitDetector locVisitDet = new FusedLocVisitDetector();

    private Visit currentVisit = null;
    private transient List<IVisitListener> listeners = new ArrayList<>();
    private transient List<Visit> visits = new ArrayList<>();

    /**
     * Time of the last accepted sample, used for every time comparison in the visit state machine.
     */
    private long lastTimeStamp = -1;

    /**
     * Last-sample time of the current visit as last written to the database, used to space out the
     * periodic saves.
     */
    private long lastTimeStampRecordedForVisit = -1;
    /**
     * Counts consecutive rejected samples so that a run of them cannot block input forever.
     */
    private int numSamplesNotSent = 0;

    /**
     * Time the candidate visit started, measured against MIN_TIME_FOR_VISIT.
     */
    private long fusedLocStartOfVisit = -1;
    /**
     * inAVisit marks a confirmed visit and visitStartHysteresisTime a candidate still waiting for
     * confirmation. When both are false there is no open visit.
     */
    private Boolean inAVisit = false;
    private Boolean visitStartHysteresisTime = false;
    /**
     * Most recently closed or loaded visit, the only one a new visit can be merged with.
     */
    private Visit previousVisit = null;


    /**
     * Only acts if a current visit already exists. It ends that visit at its last sample time,
     * keeps it as previousVisit for merging, and writes it to the database, where a failure is
     * only printed.
     */
    public VisitFuseDetectorImpl() {
        // close an open visit, if there is one

        Visit lastVisit = getCurrentVisit();
        if (lastVisit != null) {
            String TAG = VisitFuseDetectorImpl.class.getSimpleName();
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Last Visit = " + lastVisit.getStartTime()
                    + " " + lastVisit.getCenterCoordinate().getLatitude() + " " + lastVisit.getCenterCoordinate().getLongitude());

            // set the end time of the open visit to be equal to the last sample time
            lastVisit.setEndVisit(lastVisit.getLastSampleTime());
            previousVisit = lastVisit;

            // set visit in DB.
            try {
                IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                visitDao.updateObject(new DBVisit(previousVisit));
            } catch (TSODBException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWifiRecieve(WifiScan wifiScan) {

        // A scan whose first source has an SSID equal to its BSSID goes to the SSID pipeline
        // instead, and none of the state below is touched.
        if (wifiScan.getSources().size() > 0) {
            WifiSource source1 = (WifiSource) wifiScan.getSources().get(0);
            if (source1.getSsid() == source1.getBssid()
                    || (source1.getSsid() != null && source1.getSsid().equals(source1.getBssid()))) {
                RecvSSIDWifi(wifiScan);
                return;
            }
        }
        // Kept for the age check in IsWiFiAvailable. The similarity is reset so that a scan
        // outside any visit is logged as NoSimilarity.
        lastWifiScan = wifiScan;
        lastWifiSimilarity = Similarity.NoSimilarity;


        if (inAVisit || visitStartHysteresisTime) {
            // The first scans of a visit are used to build its signature. initialSignatureUpdate
            // returns true once that is done, and no rating enters the window until then.
            if (wifiSigSetup == false) {
                scans.addScan(wifiScan);
                wifiSigSetup = scans.initialSignatureUpdate(currentVisit.getSignature());
            } else {
                // After setup, a fresh WifiSimilarityAlg holding only this scan is compared with
                // the signature, so each rating reflects one scan.
                scans = new WifiSimilarityAlg();
                scans.addScan(wifiScan);
                lastWifiSimilarity = scans.updateSimilarSignature(currentVisit.getSignature());
            }

            if (useWifi) {
                // Keeps the newest simWindowSize ratings. When a sixth rating is appended, the
                // oldest at index 0 is dropped.
                simWindow.add(simWindow.size(), lastWifiSimilarity);
                if (simWindow.size() > simWindowSize)
                    simWindow.remove(0);
            }
        }
        DateFormat dfa = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dfa.setTimeZone(TimeZone.getTimeZone("Asia/Tel_Aviv"));
        Logger.getLogger("VisitFuseDetectorImpl").info("Time=" + Long.toString(wifiScan.getTimeStamp()) + " " + dfa.format(wifiScan.getTimeStamp()) + " " + lastWifiSimilarity.toString());

    }

    /**
     * Collects scans while the BSSID signature is being set up and is replaced with a fresh
     * instance for each later comparison.
     */
    WifiSimilarityAlg scans = new WifiSimilarityAlg();
    WifiScan lastWifiScan = null;
    Similarity lastWifiSimilarity = null;
    private boolean wifiSigSetup = false;
    /**
     * Sliding window of per-scan BSSID similarity ratings, averaged by
     * GetSmoothedWiFiSimilarityScore.
     */
    private ArrayList<Similarity> simWindow = new ArrayList<Similarity>();
    private final int simWindowSize = 5;
    private final boolean useWifi = true;


    /**
     * Counterpart of scans, working on SSID-keyed scans against the visit's SSID signature.
     */
    WifiSimilarityAlg ssidScans = new WifiSimilarityAlg();
    private boolean ssidSigSetup = false;
    private ArrayList<Similarity> ssidSimWindow = new ArrayList<Similarity>();
    private final int ssidSimWindowSize = 5;

    /**
     * Keeps only the first source for each SSID, so sources with SSIDs A, A and B give a cleaned
     * scan with A and B. It then follows the same setup-then-compare steps as onWifiRecieve. It
     * does not update lastWifiScan, so Wi-Fi availability depends on BSSID scans only.
     */
    public void RecvSSIDWifi(WifiScan wifiScan) {

        List<String> seenSSIDs = new ArrayList<String>();
        WifiScan cleanedScan = new WifiScan();
        if (wifiScan.getSources().size() > 0) {
            for (WifiSource source : wifiScan.getSources()) {
                if (!seenSSIDs.contains(source.getSsid())) {
                    seenSSIDs.add(source.getSsid());
                    cleanedScan.getSources().add(source);
                }
            }
        }


        if (inAVisit || visitStartHysteresisTime) {
            if (ssidSigSetup == false) {
                ssidScans.addScan(cleanedScan);
                ssidSigSetup = ssidScans.initialSignatureUpdate(currentVisit.getSSIDSignature());
            } else {
                ssidScans = new WifiSimilarityAlg();

                ssidScans.addScan(cleanedScan);
                Similarity wifiSSIDSimilarity = ssidScans.updateSimilarSignature(currentVisit.getSSIDSignature());

                ssidSimWindow.add(ssidSimWindow.size(), wifiSSIDSimilarity);
                if (ssidSimWindow.size() > ssidSimWindowSize)
                    ssidSimWindow.remove(0);
            }
        }
    }

    @Override
    public void onLocationRecieve(ILocationData fuseLocation) {
        try {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Beginning of onLocationRecieve()");
            // If the sample is rejected, the first two in a row are ignored. The third pushes the
            // count to 3, fails the test below and is processed, so a real jump in position is
            // accepted after at most three samples.
            if (lastFuseLocation != null && !CheckIfValidSample(fuseLocation, lastFuseLocation)) {
                numSamplesNotSent++;
                if (numSamplesNotSent < 3)
                    return;
            }

            numSamplesNotSent = 0;
            lastTimeStamp = fuseLocation.getTime();

            lastFuseLocation = fuseLocation;

            // The cluster detector decides the state. The confidence is read only for logging.
            LocVisitState locState = locVisitDet.UpdateLocation(fuseLocation);
            double confValue = locVisitDet.getCurrentClusterStateConfidence();

            DateFormat dfa = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dfa.setTimeZone(TimeZone.getTimeZone("Asia/Tel_Aviv"));

            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "LocVisitState=" + locState.toString() + " Conf=" + confValue);
            Logger.getLogger("VisitFuseDetectorImpl").info("Time=" + Long.toString(lastTimeStamp) + " " + dfa.format(lastTimeStamp) + " LocVisitState=" + locState.toString() + " Conf=" + confValue);

            if (locState == LocVisitState.VisitStart) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Visit in VisitStart state");
                // A repeated VisitStart while a candidate or visit is open changes nothing.
                if (this.currentVisit == null) {
                    IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
                    String userId = authMgr.getUserInfo().getIdentifier();
                    this.currentVisit = new Visit(lastFuseLocation, lastTimeStamp, userId);
                    fusedLocStartOfVisit = lastTimeStamp;

                    // A new visit has no signatures yet. Setting each existing window slot to
                    // ModerateSimilarity, worth 0.75, lets it start above both the 0.5 and 0.4
                    // thresholds.
                    wifiSigSetup = false;
                    ssidSigSetup = false;

                    InitWiFiSimWindow(simWindow);
                    InitWiFiSimWindow(ssidSimWindow);

                    lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                    // If the previous visit can be merged with the current one, continue the previous visit instead.
                    int combineDistanceThreshold = DISTANCE_LIMIT_FOR_COMBINING_VISITS; // Combine distance threshold
                    // With no previous visit in memory, the visit with the latest start time is
                    // read from the database and matched with the wider 100 m radius.
                    if (previousVisit == null) {
                        // try to get the last visit again
                        previousVisit = getLastOpenVisit();
                        combineDistanceThreshold = DISTANCE_LIMIT_FOR_COMBINING_VISITS_FIRST_TIME;
                    }
                    // When merging, the new Visit object is dropped and the previous one is
                    // reopened with an end time of -1. The state goes straight to confirmed,
                    // without the hysteresis wait and without another reportVisitBegin.
                    if (combineWithPreviousVisit(this.currentVisit, combineDistanceThreshold)) { // merge visits
                        inAVisit = true;
                        this.currentVisit = previousVisit;
                        // both the wifi and the SSID signatures are already set up
                        wifiSigSetup = true;
                        ssidSigSetup = true;

                        InitWiFiSimWindow(simWindow);
                        InitWiFiSimWindow(ssidSimWindow);

                        try {
                            // reopen the visit
                            this.currentVisit.setEndVisit(-1);
                            IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                            visitDao.updateObject(new DBVisit(this.currentVisit));
                        } catch (TSODBException e) {
                            e.printStackTrace();
                        }
                    } else { // new visit created
                        // The candidate is neither saved nor reported until it is confirmed under
                        // VisitOngoing.
                        visitStartHysteresisTime = true;
                        // set the end visit time of the previous visit, because this visit was not combined with it
                        if (previousVisit != null) {
                            // The previous visit is closed only if its last sample lies after its
                            // stored end, which is true for one left open with end -1. Its DB
                            // update sits outside the inner try, so a TSODBException reaches the
                            // outer catch.
                            if (previousVisit.getLastSampleTime() > previousVisit.getEndTime()) {
                                IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                                previousVisit.setEndVisit(previousVisit.getLastSampleTime());
                                visitDao.updateObject(new DBVisit(previousVisit));
                                reportVisitEnd(previousVisit);
                            }
                        }
                    }
                }
            }

            // A confirmed visit is ended at this sample, reported, kept as previousVisit and
            // saved. A pending candidate is dropped without any database write. Both flags and
            // currentVisit are cleared in either case.
            if (locState == LocVisitState.VisitEnd) {
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Visit in VisitEnd state");
                if (inAVisit == true) {
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Before setEndVisit");
                    this.currentVisit.setEndVisit(lastTimeStamp);
                    Visit currentVisit = getCurrentVisit();
                    reportVisitEnd(currentVisit);

                    wifiSigSetup = false;                    // we are reporting location end
                    ssidSigSetup = false;
                    // save current visit before changing it to null
                    previousVisit = currentVisit;
                    try {
                        IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                        visitDao.updateObject(new DBVisit(currentVisit));
                    } catch (TSODBException e) {
                        e.printStackTrace();
                    }
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "After setEndVisit");
                }
                inAVisit = false;
                visitStartHysteresisTime = false;
                this.currentVisit = null;
            }

            if (locState == LocVisitState.VisitOngoing) {
                // Confirmation needs a pending candidate, at least 180000 ms since it started, and
                // a Wi-Fi score above 0.5. With a start at 0, a sample at 170000 waits and one at
                // 180000 confirms.
                if ((visitStartHysteresisTime) &&
                        ((lastTimeStamp - fusedLocStartOfVisit) >= MIN_TIME_FOR_VISIT) &&
                        VisitAccordingToWiFi(lastTimeStamp, 0.5)
                ) {
                    inAVisit = true;
                    visitStartHysteresisTime = false;

                    // If the insert fails, the state goes back to candidate so the next
                    // VisitOngoing sample tries again.
                    try {
                        IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                        visitDao.addObject(new DBVisit(this.currentVisit));
                        reportVisitBegin(currentVisit);
                        lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                        visits.add(currentVisit);
                    } catch (TSODBException e) {
                        e.printStackTrace();
                        inAVisit = false;
                        visitStartHysteresisTime = true;
                    }
                }

                // Ending uses the lower 0.4 threshold, so a score between 0.4 and 0.5 keeps a
                // visit without starting one. Five WeakSimilarity ratings average exactly 0.4,
                // which is not above 0.4, so the visit ends.
                if (inAVisit &&
                        !VisitAccordingToWiFi(lastTimeStamp, 0.4)
                ) {
                    inAVisit = false;
                    visitStartHysteresisTime = false;
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Before setEndVisit");
                    this.currentVisit.setEndVisit(lastTimeStamp);
                    Visit currentVisit = getCurrentVisit();
                    reportVisitEnd(currentVisit);

                    wifiSigSetup = false;                    // we are reporting location end
                    ssidSigSetup = false;
                    // save current visit before changing it to null
                    previousVisit = currentVisit;
                    //reset cluster state
                    locVisitDet.ForceEndCluster();
                    try {
                        IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                        visitDao.updateObject(new DBVisit(currentVisit));
                    } catch (TSODBException e) {
                        e.printStackTrace();
                    }

                    this.currentVisit = null;
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "After setEndVisit");
                    Logger.getLogger("VisitFuseDetectorImpl").info("Time=" + Long.toString(lastTimeStamp) + " WiFiEndVisit");
                }


                // Because !inAVisit also covers a pending candidate, a candidate older than 360000
                // ms with a signature already set up gets a new start time and fresh signatures
                // instead of staying open forever.
                if (!inAVisit &&
                        (fuseLocation.getTime() - fusedLocStartOfVisit) > 2 * MIN_TIME_FOR_VISIT &&
                        wifiSigSetup == true
                ) {
                    // not in a visit for a while: restart the visit start time and the wifi signatures

                    fusedLocStartOfVisit = fuseLocation.getTime();
                    wifiSigSetup = false;
                    ssidSigSetup = false;

                }

                // periodically store the ongoing visit
                if (inAVisit && (this.currentVisit.getLastSampleTime() - lastTimeStampRecordedForVisit) >= MIN_TIME_FOR_VISIT) {
                    lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                    try {
                        DBVisit dbvisit = new DBVisit(this.currentVisit);
                        if (dbvisit != null) {
                            IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                            visitDao.updateObject(dbvisit);
                            lastTimeStampRecordedForVisit = this.currentVisit.getLastSampleTime();
                        } else {
                            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "DB Visit is null at m_visitDao.updateObject");
                        }
                    } catch (TSODBException e) {
                        e.printStackTrace();
                    }
                }

                // Each VisitOngoing sample in a confirmed visit extends its last sample time and
                // writes it out. This write is outside any inner try.
                if (inAVisit && this.currentVisit != null) {
                    this.currentVisit.setLastSampleTime(fuseLocation.getTime());
                    IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                    visitDao.updateObject(new DBVisit(this.currentVisit));
                }
            }
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "End of onLocationRecieve()");
        } catch (Exception e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception in VisitFuseDetectorImp.onLocationRecieve: " + e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Logs the start time in a fixed time zone, then calls the listeners in registration order. An
     * exception from any listener skips the rest and is rethrown as a RuntimeException.
     */
    @Override
    public void reportVisitBegin(Visit visit) {
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Start of reportVisitBegin()");
        DateFormat dfa = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dfa.setTimeZone(TimeZone.getTimeZone("Asia/Tel_Aviv"));
        Logger.getLogger("VisitFuseDetectorImpl").info(dfa.format(visit.getStartTime()) + " VISIT START");
        try {
            if (listeners == null) TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Listeners are null in reportVisitBegin");
            for (IVisitListener listener : listeners) {
                listener.onVisitStarted(visit);
            }
        } catch (Exception e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception in VisitFuseDetectorImp.reportVisitBegin: " + e.getMessage());
            throw new RuntimeException(e.getMessage());

        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "End of reportVisitBegin()");
    }

    /**
     * The log line formats currentVisit's end time, so callers set it first. A listener exception
     * is handled as in reportVisitBegin.
     */
    @Override
    public void reportVisitEnd(Visit currentVisit) {

        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "Start of reportVisitEnd()");
        DateFormat dfa = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dfa.setTimeZone(TimeZone.getTimeZone("Asia/Tel_Aviv"));
        Logger.getLogger("VisitFuseDetectorImpl").info(dfa.format(currentVisit.getEndTime()) + " VISIT END");
        try {
            if (listeners == null) TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Listeners are null in reportVisitEnd");
            for (IVisitListener listener : listeners) {
                listener.onVisitEnded(currentVisit);
            }
        } catch (Exception e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "Exception in VisitFuseDetectorImp.reportVisitBegin: " + e.getMessage());
            throw new RuntimeException(e.getMessage());

        }
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.INFO, TAG, "End of reportVisitEnd()");
    }

    @Override
    public void registerVisitListener(IVisitListener listener) {
        // The list is transient and may be null after deserialization. It is recreated along with
        // visits.
        if (listeners == null) {
            listeners = new ArrayList<>();
            visits = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public List<IVisitListener> getVisitListeners() {
        return listeners;
    }


    @Override
    public void unregisterVisitListener(IVisitListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<Visit> getVisits() {
        return visits;
    }

    @Override
    public Visit getCurrentVisit() {
        return currentVisit;
    }

    @Override
    public void rePlayVisits() {
    }

    /**
     * Recreates the transient lists, which drops all earlier listeners and visits.
     */
    public void restoreModule() {
        listeners = new ArrayList<>();
        visits = new ArrayList<>();
    }

    /**
     * The distance is in metres, and the threshold is the larger of the previous radius and
     * distanceThreshold. The end used is the later of the stored end and the last sample time, so
     * an open visit with end -1 uses its last sample. Example: radius 30 and threshold 40 give 40
     * m, and a gap of 1200000 ms is within the limit, so the visits merge. A negative gap also
     * merges.
     */
    private Boolean combineWithPreviousVisit(Visit newVisit, int distanceThreshold) {
        // returns true if timeDiff <= 30 mins and the distance between the visits is within the threshold
        Boolean needToCombine = false;
        if (previousVisit == null)
            return false;

        // get distance
        double dist = 1000 * GetDistanceKM(
                newVisit.getCenterCoordinate().getLatitude(),
                newVisit.getCenterCoordinate().getLongitude(),
                previousVisit.getCenterCoordinate().getLatitude(),
                previousVisit.getCenterCoordinate().getLongitude());
        double distThreshold = Math.max(previousVisit.getRadius(), distanceThreshold);
        double timeDiff = 0;
        if (dist <= distThreshold) {
            long prevVisitEndTime = previousVisit.getEndTime();
            if (prevVisitEndTime <= previousVisit.getLastSampleTime())
                prevVisitEndTime = previousVisit.getLastSampleTime();

            timeDiff = newVisit.getStartTime() - prevVisitEndTime;
            if (timeDiff <= TIME_LIMIT_FOR_COMBINING_VISITS)
                needToCombine = true;
        }

        if (!needToCombine) {
            String TAG = VisitFuseDetectorImpl.class.getSimpleName();
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Dist=" + dist + " TimeDiff=" + timeDiff);
        }

        return needToCombine;
    }

    /**
     * Returns the stored visit with the latest start time for the current user, whatever its end
     * time. It returns null if there is no auth manager, user or user id, if the read fails, or if
     * nothing is stored. On equal start times the first one found is kept.
     */
    private Visit getLastOpenVisit() {

        Collection<DBVisit> prevVisits = null;
        long lastVisitStartTime = -1;
        Visit lastVisit = null;
        try {
            IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
            if ((authMgr != null) && (authMgr.getUserInfo() != null)) {
                String userId = authMgr.getUserInfo().getIdentifier();

                if (userId != null) {
                    IGenericDaoImpl<DBVisit> visitDao = DaoFactory.getDaoBySourceType(DBVisit.class);
                    prevVisits = visitDao.getAllObjectsByUserId(userId);
                } else
                    TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "UserId is null");
            } else
                TSOLoggerPlaces.get().addToLog(LOG_LEVEL.ERROR, TAG, "IAuthorizationManager is not initialized");

        } catch (TSODBException e) {
            TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Error reading visits.repo. Continue without prev visit");
        }

        if ((prevVisits == null) || (prevVisits.size() == 0))
            return null;

        // get the last visit by iterating on all visits
        for (DBVisit v : prevVisits) {
            if (v.getStartTime() > lastVisitStartTime) {
                lastVisitStartTime = v.getStartTime();
                lastVisit = new Visit(v);
            }
        }
        return lastVisit;
    }

    /**
     * Passes the new interval to the location visit detector, which needs it for its own timing.
     */
    public void SampleIntervalChanged(long sampleInterval) {
        // pass the new sampling interval to the location visit detector
        locVisitDet.handleChangedSamplingInterval(sampleInterval);
    }


    /**
     * km divided by 1.609 gives miles and ms divided by 1000 gives seconds, and times 3600 gives
     * mph. 1 km in 30 s is about 74.6 mph and passes, while 2 km in 30 s is about 149 mph and
     * fails. Equal timestamps give Infinity for a move, which fails, or NaN for none, which
     * passes.
     */
    private Boolean CheckIfValidSample(ILocationData newSample, ILocationData prevSample) {
        // returns false if speed between samples > SPEED_LIMIT_FOR_INVALID_SAMPLES. else, returns true
        double dist = (GetDistanceKM(newSample.getLatitude(), newSample.getLongitude(),
                prevSample.getLatitude(), prevSample.getLongitude()));

        double timeDiff = newSample.getTime() - prevSample.getTime();
        //calculate speed in miles per hour
        double speed = (3600 * (dist / 1.609) / (timeDiff / 1000));
        if (speed > SPEED_LIMIT_FOR_INVALID_SAMPLES)
            return false;

        return true;
    }

    /**
     * Overwrites the existing slots only, so the size is unchanged and an empty window stays
     * empty.
     */
    public void InitWiFiSimWindow(ArrayList<Similarity> similarityWindow) {
        for (int i = 0; i < similarityWindow.size(); i++)
            similarityWindow.set(i, Similarity.ModerateSimilarity);
    }

    /**
     * Weights are 0.4 for Weak, 0.75 for Moderate and 1.0 for Strong, with any other rating
     * counting 0. [Strong, Moderate, Weak, No, Strong] gives 3.15 / 5 = 0.63.
     */
    public double GetSmoothedWiFiSimilarityScore(ArrayList<Similarity> similarityWindow) {
        double score = 0;
        for (int i = 0; i < similarityWindow.size(); i++) {
            if (similarityWindow.get(i) == Similarity.WeakSimilarity)
                score += 0.4;
            if (similarityWindow.get(i) == Similarity.ModerateSimilarity)
                score += 0.75;
            if (similarityWindow.get(i) == Similarity.StrongSimilarity)
                score += 1.0;
        }

        //if buffer is empty then the score is max, otherwise it is the average score
        if (similarityWindow.size() == 0)
            score = 1.0;
        else
            score /= similarityWindow.size();

        return score;
    }

    /**
     * 300000 ms is 5 minutes. A rating enters simWindow only after lastWifiScan has been set, so a
     * non-empty window means lastWifiScan is present.
     */
    public Boolean IsWiFiAvailable(long currentTime) {
        //True if there are similarity results and the last wifi scan is at most 5 minutes old

        if (simWindow.size() == 0)
            return false;

        if (currentTime - lastWifiScan.getTimeStamp() <= 300000)
            return true;
        else
            return false;
    }

    /**
     * Passes if either window's average beats the threshold. An empty window scores 1.0, so with
     * no SSID ratings the check passes for any threshold below 1 while Wi-Fi is available.
     */
    public Boolean VisitAccordingToWiFi(long currentTime, double threshold) {
        //without recent wifi the visit is accepted, otherwise one of the smoothed scores has to pass the threshold

        if (IsWiFiAvailable(currentTime) == false)
            return true;

        if (GetSmoothedWiFiSimilarityScore(simWindow) > threshold || GetSmoothedWiFiSimilarityScore(ssidSimWindow) > threshold)
            return true;
        else
            return false;
    }

    // haversine distance in kilometers
    private double GetDistanceKM(double fromLat, double fromLong,
                                 double toLat, double toLong) {

        // R is the mean Earth radius in km, so the result is in km.
        double pi = 3.1415926535897931,
                R = 6371;

        // Converts degree differences and latitudes to radians for the trigonometric functions.
        double dLat = pi * (toLat - fromLat) / 180;
        double dLon = pi * (toLong - fromLong) / 180;
        double prevLatRad = pi * fromLat / 180;
        double latRad = pi * toLat / 180;

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(prevLatRad) * Math.cos(latRad) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);

        // Central angle between the points. Multiplied by R it gives distance, for example about
        // 0.111 km for a 0.001° latitude difference.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return R * c;
    }


}
