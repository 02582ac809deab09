/*
 * Turns a stream of Wi-Fi scans and fused locations into visits and announces their start and end
 * to registered listeners. onWifiRecieve drives the process. With no open visit, it builds a
 * candidate at the last location and keeps it once the similarity helper fills its signature,
 * either by reopening the last reported visit or by adopting the candidate. With an open visit,
 * strong matches eventually report its start, repeated weak matches freeze it, and a scan with no
 * similarity freezes a reported visit. A frozen visit waits in coldVisit until the next visit is
 * adopted, and only then is its end reported.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.LOG_LEVEL;
import com.intel.wearable.platform.timeiq.common.logger.placeslogger.TSOLoggerPlaces;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.places.datatypes.visit.IVisitListener;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.Visit;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim.WifiSimilarityAlg;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VisitWifiDetectorImpl implements IVisitDetectorImpl {

    /**
     * Listeners notified in registration order; the getter hands out this same list, and
     * registering a listener twice makes it notified twice.
     */
    private static final String TAG = VisitWifiDetectorImpl.class.getSimpleName();    List<IVisitListener> m_listeners = new ArrayList<>();
    
    /**
     * In meters, since calculateDistance returns meters; a new candidate closer than this to the
     * last reported visit's center may be treated as a return to it.
     */
    private final int SameVisitMaxDistance = 80;
    public static int TOLERANCE = -86;
    /**
     * A visit's start is reported only once its signature's maximum match count reaches this
     * value.
     */
    public static final int MinVisitScans = 5;
    public static final double ZeroLevel = -100;
    public static final int windowLength = 10;
    /**
     * In minutes, used twice: the largest gap after which the last visit can still be rejoined,
     * and the dwell time a visit must exceed before its start is reported.
     */
    private static final int SameVisitTimeDiff = 10;
    /**
     * In minutes; getVisits drops visits with a known end that lasted less than this.
     */
    private static final int ShortVisitTime = 15;
    /**
     * The number of weak matches counted before the next weak match freezes the visit.
     */
    private static final int EndVisitByWeakCounts = 3;

    /**
     * The open visit, or null between visits; it counts as reported exactly when it is also the
     * last element of visits.
     */
    Visit currentVisit = null;
    /**
     * Reported visits in the order their start was announced; only the last one can be reopened.
     */
    List<Visit> visits = new ArrayList<>();
    WifiSimilarityAlg scans = new WifiSimilarityAlg();
    /**
     * Latest fused location; it seeds every new candidate visit.
     */
    ILocationData lastFuseLocation = null;
    int countWeakMatch = 0;
    /**
     * Timestamp of the latest scan in milliseconds; it supplies the end times and the gaps
     * computed below.
     */
    private long lastTimeStamp = -1;
    private Visit coldVisit = null; // a finished visit candidate to be confirmed based on location

    @Override
    public void onWifiRecieve(WifiScan wifiScan) {

        // Stored first so that any freeze or end time set during this call uses this scan's time.
        setCurrentTime(wifiScan.getTimeStamp());

        // Every scan goes to the similarity helper, whatever the state, and the result decides
        // below whether an open visit continues.
        Similarity scanSimilarity = scans.addScan(wifiScan);
        Logger.getLogger("VisitWifiDetectorImpl")
                .info("Time=" + Long.toString(wifiScan.getTimeStamp()) + " " + scanSimilarity.toString());

        if (currentVisit == null) {
            //  There is no open visit, we try to open a new one
            final IAuthorizationManager authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
            // The candidate is tagged with the user id taken from the authorization manager that
            // the class factory resolves.
            final String userId = authMgr.getUserInfo().getIdentifier();

            // The Visit constructor reads this location's coordinates, so a location must arrive
            // through onLocationRecieve before a scan can open a visit.
            Visit visit = new Visit(lastFuseLocation, wifiScan.getTimeStamp(), userId);
            // When this returns false, the candidate is thrown away and the next scan builds a
            // fresh one.
            boolean updated = scans.initialSignatureUpdate(visit.getSignature());

            //  if a cold begin, we did not have enough scans yet so the current visit is still unknown.
            if (updated) {
                if (!visits.isEmpty()) {
                    Visit lastVisit = (Visit) visits.get(visits.size() - 1);
                    //  check if we are at the same visit as the last one
                    double dist = calculateDistance(lastVisit.getCenterCoordinate(), visit.getCenterCoordinate());
                    // Gap in seconds between this scan and the last visit's end, compared with 60
                    // * 10 = 600 s. For example, an end 5 minutes ago gives 300 and the visit is
                    // rejoined, and an unset (negative) end always qualifies.
                    long timediff = (this.lastTimeStamp - lastVisit.getEndTime()) / 1000;
                    if (dist < SameVisitMaxDistance && ((lastVisit.getEndTime() < 0 || timediff < 60 * SameVisitTimeDiff))) {
                        //  We return to the last visit
                        currentVisit = lastVisit;
                        // Clearing the end time reopens the visit; because it is still the last
                        // entry of visits, it already counts as reported and its start is not
                        // announced again.
                        currentVisit.setEndVisit(-1);
                        // The pending frozen visit is dropped without an end report, since the
                        // user is back at the last visit.
                        resetColdVisit();
                    }
                }

                //  If this is a new visit
                if (currentVisit == null) {
                    currentVisit = visit;
                    // Adopting a new visit is the moment when the previously frozen visit's end is
                    // finally reported to listeners.
                    handleColdVisit();
                }

                countWeakMatch = 0;
            }
        } else {
            //  An open visit exists, we continue to read scans
            if (scanSimilarity != Similarity.NoSimilarity) {
                // Each similar scan adds the latest location to the visit's running sums and
                // sample count.
                currentVisit.setLocation(lastFuseLocation);
                Similarity visitSim = scans.updateSimilarSignature(currentVisit.getSignature());
                // A strong match reports the start at most once. It needs the visit to be
                // unreported, a maximum match count of at least 5, and more than 10 whole minutes
                // since the start. With a start at 0, a scan at 11 minutes qualifies, while one at
                // 10 min 59 s does not, because timeDiffInMinutes truncates.
                if (visitSim != Similarity.StrongSimilarity) {
                    //  This is a weak match or no match at all, so we can tolerate a few WeakSimilarity scans
                    if (wasVisitBeginReported()) { //  Don't freeze an unreported visit
                        handleWeakMatch();
                    } else {
                        //  Forget about weak matches of unreported visits, we consider the visit to be a false positive
                        currentVisit = null;
                        countWeakMatch = 0;
                    }
                } else //  A strong match is found to the last visit
                    if ((!wasVisitBeginReported()) && (currentVisit.getSignature().getMaximumMatchCount() >= MinVisitScans) &&
                            timeDiffInMinutes(currentVisit.getStartTime(), lastTimeStamp) > SameVisitTimeDiff)
                        reportVisitBegin(currentVisit);
            } else //  if there was no similarity, we freeze the visit.
                if (wasVisitBeginReported())
                    freezeVisit();
        }
    }

    private long timeDiffInMinutes(long t1, long t2) {
        // Integer division truncates, so 119999 ms gives 1 minute.
        return (t2 - t1) / 1000 / 60;
    }

    /**
     * Compares by reference, not with equals, so only the very object last added to visits counts
     * as reported.
     */
    private boolean wasVisitBeginReported() {
        if (visits.isEmpty()) return false;
        Visit lastVisit = visits.get(visits.size() - 1);
        return (lastVisit == currentVisit);
    }

    private void resetColdVisit() {
        coldVisit = null;
    }

    /**
     * An end time already set by a first weak match is kept; otherwise the current scan time is
     * used. The visit then waits in coldVisit for its end to be announced.
     */
    private void freezeVisit() {
        if (currentVisit != null) {
            if (currentVisit.getEndTime() <= 0 || (currentVisit.getEndTime() < currentVisit.getStartTime())) {
                currentVisit.setEndVisit(this.lastTimeStamp);
            }
            coldVisit = currentVisit;
            currentVisit = null;
            countWeakMatch = 0;
        }
    }

    private void handleColdVisit() {
        // Reports the end of the pending frozen visit once, and clears it so that it cannot be
        // reported again.
        if (coldVisit == null) return;

        reportVisitEnd(coldVisit);

        coldVisit = null;
    }

    @Override
    public void onLocationRecieve(ILocationData fuseLocation) {
        this.lastFuseLocation = fuseLocation;
        // The location is always kept for the next candidate, but the open visit receives it here
        // only while it has no center.
        if (currentVisit != null && (currentVisit.getCenterCoordinate() == null))
            currentVisit.setLocation(fuseLocation);
    }

    @Override
    public void registerVisitListener(IVisitListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public List<IVisitListener> getVisitListeners() {
        return m_listeners;
    }

    @Override
    public void unregisterVisitListener(IVisitListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public List<Visit> getVisits() {
        // Returns a new filtered list on each call, so changing it does not touch the stored
        // visits.
        return cleanShortVisits();
    }

    private List<Visit> cleanShortVisits() {
        List<Visit> cleaned = new ArrayList<>();
        for (Visit visit : visits) {
            long timediff = (visit.getEndTime() - visit.getStartTime());
            timediff /= 1000;
            timediff /= 60;

            // For example, a visit from 09:00 to 09:14 lasts 14 minutes, which is less than 15, so
            // it is dropped. A visit whose end is still negative is always kept.
            if ((visit.getEndTime() < 0) || (timediff >= ShortVisitTime)) {
                cleaned.add(visit);
            }
        }

        return  cleaned;
    }

    @Override
    public Visit getCurrentVisit() {
        return currentVisit;
    }

    @Override
    public void reportVisitBegin(Visit newVisit) {
        // The visit is added and announced only when it is not already the last entry, so calling
        // again with the same object does nothing.
        boolean hasVisitBegun = false;
        if (visits.isEmpty()) {
            visits.add(newVisit);
            hasVisitBegun = true;
        } else {
            Visit visit = visits.get(visits.size() - 1);
            //  The last visit is different from the current one
            if (visit != newVisit) {
                visits.add(newVisit);
                hasVisitBegun = true;
            }
        }

        if (hasVisitBegun) {
            //  The current visit just began. We announce about it
            System.out.println("Visit start " + newVisit.getStartTime() + " " +
                    newVisit.getFuseLocation().getLatitude() + " " +
                    newVisit.getFuseLocation().getLongitude());

            for (IVisitListener listener : m_listeners) {
                listener.onVisitStarted(newVisit);
            }
        }
    }

    @Override
    public void reportVisitEnd(Visit closedVisit) {
        // A null visit is ignored, so calling handleColdVisit with nothing pending stays silent.
        if (closedVisit!=null)
        {
            for (IVisitListener listener : m_listeners) {
                listener.onVisitEnded(closedVisit);
            }
            System.out.println("Visit end " + closedVisit.getEndTime());
        }
    }

    private void handleWeakMatch() {
        // The first weak match sets the end time and makes the count 1, the next two raise it to
        // 3, and the fourth freezes the visit. Strong matches do not reset the count, and the end
        // time stays at the first weak match's timestamp.
        if (countWeakMatch == EndVisitByWeakCounts)
            freezeVisit();
        else
            if (countWeakMatch==0) {
                this.currentVisit.setEndVisit(lastTimeStamp);
                ++countWeakMatch;
            } else
                ++countWeakMatch;
    }

    @Override
    public void rePlayVisits() {
        // Only writes a debug log line; no visits are replayed.
        TSOLoggerPlaces.get().addToLog(LOG_LEVEL.DEBUG, TAG, "Replay visits");
    }

    private void setCurrentTime(long currentTime) {
        this.lastTimeStamp = currentTime;
    }

    /**
     * Haversine great-circle distance on a 6371 km sphere, converted to meters. For example,
     * 0.001° of latitude gives about 6371 × 1.745e-5 km, roughly 111 m, which is more than 80 and
     * so counts as a different place.
     */
    private double calculateDistance(TSOCoordinate loc1, TSOCoordinate loc2) {
        Double lat1 = loc1.getLatitude();
        Double lon1 = loc1.getLongitude();

        Double lat2 = loc2.getLatitude();
        Double lon2 = loc2.getLongitude();

        Double EARTH_RADIUS = 6371.0; //in km
        Double Radius = EARTH_RADIUS;

        Double dLat = toRadians(lat2 - lat1);
        Double dLon = toRadians(lon2 - lon1);

        Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        Double c = 2 * Math.asin(Math.sqrt(a));
        return (Radius * c * 1000.0);
    }

    private double toRadians(Double degree)
    {
        Double res = (degree * 3.1415926) / 180.0;
        return res;
    }




}
