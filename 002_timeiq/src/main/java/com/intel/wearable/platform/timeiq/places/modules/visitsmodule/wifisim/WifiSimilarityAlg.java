/*
 * Compares each incoming wifi scan with a sliding window of recent scans, then grades how well the
 * window's averaged source levels match a stored WifiSignature. addScan extends the window when
 * the scan shares at least one BSSID with it, and otherwise restarts the window from that scan
 * alone. initialSignatureUpdate and updateSimilarSignature both average each window source over
 * its frames and keep only those above VisitWifiDetectorImpl.TOLERANCE. They then write those
 * levels into the signature, the second only on its strongest grade. The window is the state
 * shared by all methods.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.Similarity;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.VisitWifiDetectorImpl;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.visit.WifiSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Wifi similarity computation over a window of recent scans. Depends on WifiScansWindow.
 *
 */
public class WifiSimilarityAlg {
    static int count = 0;
    /**
     * One window reused across scans; resetWindow clears it in place.
     */
    WifiScansWindow swindow;

    public WifiSimilarityAlg() {
        swindow = new WifiScansWindow();
    }

    public Similarity addScan(WifiScan wifiScan) {
        List<WifiSource> newSources = getNewSources(wifiScan);
        List<WifiSource> sameSources = getSameSources(wifiScan);
        boolean isNearPreviousWifis = !sameSources.isEmpty();
        Similarity scanSimilarity = Similarity.NoSimilarity;
        /**
         * Add new sources to aggregation structure and get the aggregated values for the aggregation
         */
        if (isNearPreviousWifis) {
            // New sources must get rows before the frame is built, because updateSources drops the
            // whole frame when any BSSID has no row. Through addSource, each new row is
            // back-filled with the source's current level in every existing frame.
            addNewSources(newSources);
            createFrameFromScan(wifiScan);
            // Pruning runs after the frame is added, so the newest levels count in the averages.
            // It removes sources averaging below -90 only once the window holds at least 10
            // frames.
            removeUnusedSources();
            scanSimilarity = Similarity.StrongSimilarity;
        } else {
            // With no shared BSSID, the window restarts as one frame of this scan's levels: the
            // first addSource creates a one-value column and later calls extend it.
            resetWindow(wifiScan);
            scanSimilarity = Similarity.NoSimilarity;
        }

        return scanSimilarity;
    }

    /**
     * Returns false, leaving the signature untouched, when no window source averages above the
     * tolerance.
     */
    public boolean initialSignatureUpdate(WifiSignature signature) {
        List<Double> averageLEvels = swindow.calcAverageLevels();
        List<String> knownSources = swindow.getAllSources();
        Map<String, Double> filteredScan = filterByLevel(knownSources, averageLEvels);
        if(filteredScan.isEmpty()){
            return false;
        }
        setSignature(signature, filteredScan);
        return true;
    }

    public Similarity updateSimilarSignature(WifiSignature signature) {
        List<Double> averageLEvels = swindow.calcAverageLevels();
        List<String> knownSources = swindow.getAllSources();
        Map<String, Double> filteredScan = filterByLevel(knownSources, averageLEvels);

        //The conditions are checked in a strict order
        Similarity signatureSimilarity;
        // Strong means at least half the filtered sources are in the signature and within 15 of
        // its level; only this branch changes the signature. Once the signature's largest match
        // count exceeds 20, updates are limited to BSSIDs it already holds, so it stops gaining
        // new ones.
        if (isSignatureMatchWithSigStrength(signature, filteredScan)) {
            signatureSimilarity = Similarity.StrongSimilarity;
            if (signature.getMaximumMatchCount() > 20) {
                filteredScan = getMatchingSignatureAps(signature, filteredScan);
            }
            updateSignature(signature, filteredScan);
            return signatureSimilarity;
        } else if (isSignatureMatchWithoutSigStrength(signature, filteredScan.keySet())) {
            signatureSimilarity = Similarity.ModerateSimilarity;
            return signatureSimilarity;

        } else if (isSignatureMatchWithoutSigStrength(signature, new HashSet<String>(knownSources))) {
            signatureSimilarity = Similarity.WeakSimilarity;
            return signatureSimilarity;

        } else {
            signatureSimilarity = Similarity.NoSimilarity;
            return signatureSimilarity;
        }
    }


    /**
     * bssidList and averageLEvels must line up by index. They do, because sums is kept in row
     * order and getSources orders BSSIDs by their row.
     */
    private Map<String, Double> filterByLevel(List<String> bssidList, List<Double> averageLEvels) {
        Map<String, Double> filtered = new HashMap<String, Double>();
        for (int i = 0; i < bssidList.size(); ++i) {
            String bssid = bssidList.get(i);
            double newAvgLevel = averageLEvels.get(i);
            if (newAvgLevel > VisitWifiDetectorImpl.TOLERANCE) {
                filtered.put(bssid, newAvgLevel);
            }
        }
        return filtered;
    }


    private Map<String, Double> getMatchingSignatureAps(WifiSignature signature, Map<String, Double> knownAps) {
        Map<String, Double> filtered = new HashMap<String, Double>();
        for (String bssid : knownAps.keySet()) {
            if (signature.containsKey(bssid)) {
                filtered.put(bssid, knownAps.get(bssid));
            }
        }
        return filtered;
    }


    private boolean isSignatureMatchWithSigStrength(WifiSignature signature, Map<String, Double> filteredScan) {
        int sigStrengthMatch = 0;
        // An empty input returns early, which also avoids dividing by zero below.
        if (filteredScan.size() == 0) {
            return false;
        }
        for (String bssid : filteredScan.keySet()) {
            if (signature.containsKey(bssid) &&
                    Math.abs(filteredScan.get(bssid) - signature.getAverageSourceLevel(bssid)) <= 15) {

                ++sigStrengthMatch;
            }
        }

        Logger.getLogger("VisitFuseDetectorImpl").info("WiFi Match: " + (double)sigStrengthMatch / filteredScan.size());

        // Example: 4 filtered sources with 2 inside the 15 band give 0.5, a match; 1 of 4 gives
        // 0.25, no match.
        if ((double) sigStrengthMatch / filteredScan.size() >= 0.5) {
            return true;
        } else {
            return false;
        }
    }


    private boolean isSignatureMatchWithoutSigStrength(WifiSignature signature, Set<String> bssidSet) {
        for (String bssid : bssidSet) {
            if (signature.containsKey(bssid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Known BSSIDs keep the higher of the stored and new levels, and unknown ones take the new
     * level; each call also bumps the BSSID's match count.
     */
    private void updateSignature(WifiSignature signature, Map<String, Double> bssidLevels) {
        for (String bssid : bssidLevels.keySet()) {
            double curLevel = bssidLevels.get(bssid);
            if (signature.containsKey(bssid)) {
                double sigLevel = signature.getLevel(bssid);
                signature.update(bssid, Math.max(curLevel, sigLevel));
            } else {
                signature.update(bssid, curLevel);
            }
        }
    }

    private void setSignature(WifiSignature signature, Map<String, Double> bssidLevels) {
        for (String bssid : bssidLevels.keySet()) {
            double curLevel = bssidLevels.get(bssid);
            // getLevel returns -100 for an unknown BSSID, so the max keeps the new level unless
            // that level is below -100.
            double sigLevel = signature.getLevel(bssid);
            signature.update(bssid, Math.max(curLevel, sigLevel));
        }
    }

    private void removeUnusedSources() {
        swindow.removeUnusedSources();
    }


    private void addNewSources(List<WifiSource> newSources) {
        for (WifiSource wifi : newSources) {
            swindow.addSource(wifi.getBssid(), wifi.getLevel());
        }
    }

    private void resetWindow(WifiScan wifiScan) {
        swindow.reset();
        for (WifiSource wifi : wifiScan.getSources()) {
            String bssid = wifi.getBssid();
            int level = wifi.getLevel();
            swindow.addSource(bssid, level);
        }
    }

    private List<WifiSource> getSameSources(WifiScan wifiScan) {
        List<WifiSource> sameSources = new ArrayList<WifiSource>();
        for (WifiSource wifi : wifiScan.getSources()) {
            if (swindow.hasSource(wifi.getBssid())) {
                sameSources.add(wifi);
            }
        }
        return sameSources;
    }


    private List<WifiSource> getNewSources(WifiScan wifiScan) {
        List<WifiSource> newSources = new ArrayList<WifiSource>();
        for (WifiSource wifi : wifiScan.getSources()) {
            if (!swindow.hasSource(wifi.getBssid())) {
                newSources.add(wifi);
            }
        }
        return newSources;
    }

    /**
     * Both lists keep scan order, so each level stays paired with its BSSID.
     */
    private void createFrameFromScan(WifiScan wifiScan) {
        ArrayList<Integer> levels = new ArrayList<Integer>();
        ArrayList<String> bssids = new ArrayList<String>();

        for (WifiSource wifi : wifiScan.getSources()) {
            String bssid = wifi.getBssid();
            int level = wifi.getLevel();
            levels.add(level);
            bssids.add(bssid);
        }
        swindow.updateSources(bssids, levels);
    }
}
