package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Collect the wifi sources and their recent strength information, while in visit mode.
 *
 */
public class WifiScansWindow {
    //Main data matrix. Addressed as mat[col][row], required to be rectangular (can use get row API)
    //A column is added for every scan. Object is at a constant size, not exceeding HISTORY
    ColMatrix mat;

    // A list of sums, one for each entry, equal to: sum(mat[col][row], for all cols).
    //Expected to speed up average computation
    List<Integer> sums;

    //bssid-to-entry map
    BssidEntryMap bwmap;

    //Default number of history columns
    private int HISTORY = 10;
    //Minimal number of columns in the data matrix to consider when calculating the average levels
    private int GOOD_WINDOW = 10;
    //Limit (in db) of a weak wifi source: if the average strength in the window is less than this source will be removed
    private static final int weak_threshold = -90;

    public WifiScansWindow() {
        this.mat = new ColMatrix();
        this.sums = new ArrayList<Integer>();
        this.bwmap = new BssidEntryMap();
    }


    /**
     * Builds one slot per row, defaulting to -100 for sources absent from this scan. Every BSSID
     * must already be registered; an unknown one aborts the whole update, and no column is added.
     */
    public void updateSources(List<String> bssids, List<Integer> strengths) {
        //copy from bssid scan list to a strength frame
        try {
            ArrayList<Integer> frame = new ArrayList<Integer>();
            for (int i = 0; i < mat.rows(); i++) {
                frame.add(-100);
            }

            for (int index = 0; index < bssids.size(); ++index) {
                String bssid = bssids.get(index);
                int entry = bwmap.bssidToEntry(bssid);
                if (entry == -1) {
                    throw (new Exception("Bssid map error"));
                }
                frame.set(entry, strengths.get(index));
            }
            mat.addCol(frame);
            // Once more than HISTORY columns exist, the oldest column is taken out of the sums
            // before it is dropped. Example: the 11th scan evicts column 0.
            if (mat.cols() > HISTORY) {
                List<Integer> removeFrame = mat.getCol(0);
                decreaseSums(removeFrame);
                mat.removeCol(0);
            }
            updateSums(frame);
            validate();
        } catch (Exception e) {

        }
    }

    /**
     * The entry is read before bwmap shifts the indices. The same index is then removed from the
     * matrix rows and from sums (remove(int) removes by position).
     */
    public void removeSource(String bssid) {
        int entry = bwmap.bssidToEntry(bssid);
        bwmap.removeSource(bssid);
        mat.removeRow(entry);
        sums.remove(entry);
        validate();
    }

    public void addSource(String bssid, int strength) {
        if (bwmap.bssidToEntry(bssid) < 0) {
            // The new source gets the next row index, which keeps entries contiguous.
            int entry = mat.rows();
            bwmap.addSource(bssid, entry);
            // appendValue must come first: it backfills the strength into every existing column,
            // then the frame count it produces sets the sum. Example: 4 frames at -70 give a sum
            // of -280; on an empty window this creates 1 frame.
            mat.appendValue(strength);
            sums.add(strength * getNumberOfFrames());
            validate();
        }
    }

    public int getNumberOfFrames() {
        return mat.cols();
    }

    public void reset() {
        bwmap.reset();
        mat.clear();
        sums.clear();
    }

    /**
     * Averages are indexed by entry, in the same order as getAllSources. Returns an empty list
     * when there are no frames.
     */
    public List<Double> calcAverageLevels() {
        List<Double> averages = new ArrayList<Double>();
        if (mat.isEmpty()) {
            return averages;
        }
        int numberOfFrames = mat.cols();
        for (int i = 0; i < sums.size(); ++i) {
            if (numberOfFrames == 0) {
                averages.add(-100.0);
            } else {
                averages.add((double) sums.get(i) / numberOfFrames);
            }
        }
        return averages;
    }

    /**
     * BSSIDs are collected first and removed afterwards, because each removal shifts the entries.
     */
    public void removeUnusedSources() {
        List<String> lowDensityEntries = getLowDensityEntries();
        for (String bssid : lowDensityEntries) {
            removeSource(bssid);
        }
    }

    public boolean hasSource(String bssid) {
        return bwmap.bssidToEntry(bssid) >= 0;
    }

    public List<String> getAllSources(){

        return bwmap.getSources();
    }


    /**
     * Sources are judged only once at least GOOD_WINDOW frames exist. Example: a sum of -920 over
     * 10 frames averages -92, below -90, so the source is removed.
     */
    private List<String> getLowDensityEntries() {
        List<String> lowDensityEntries = new ArrayList<String>();
        if (mat.isEmpty()) {
            return lowDensityEntries;
        }
        int numberOfFrames = mat.cols();
        if (numberOfFrames < GOOD_WINDOW) {
            return lowDensityEntries;
        }
        for (int i = 0; i < sums.size(); ++i) {
            int accumulatedSum = sums.get(i);
            double averageLevel = (double) accumulatedSum / numberOfFrames;
            if (averageLevel < weak_threshold) {
                String bssid = bwmap.entryToBssid(i);
                lowDensityEntries.add(bssid);
            }
        }
        return lowDensityEntries;
    }

    /**
     * Index i of the frame matches index i of sums.
     */
    private void decreaseSums(List<Integer> frame) {
        for (int i = 0; i < frame.size(); ++i) {
            sums.set(i, sums.get(i) - frame.get(i));
        }
    }

    private void updateSums(List<Integer> frame) {
        for (int i = 0; i < frame.size(); ++i) {
            sums.set(i, sums.get(i) + frame.get(i));
        }
    }

    /**
     * Validate internal consistency
     */
    private void validate() {
        // Every failure is caught here, so callers never see it; a sum mismatch only prints a
        // message.
        try {
            if (!mat.validate()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }
            if (bwmap.numberOfSources() != mat.rows()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }
            HashSet<Integer> entriesSet= new HashSet<Integer>();
            for (String bssid : bwmap.getSources()) {
                int entry = bwmap.bssidToEntry(bssid);
                if(entry<0||entry>=mat.rows()){
                    throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
                }
                entriesSet.add(entry);
            }
            if(entriesSet.size()!=mat.rows()){
                throw new Exception("Inconsistency problem in Wifi ScanWindow frames");
            }
            if (sums.size() != mat.rows()) {
                throw new Exception("Inconsistency problem in Wifi ScanWindow sums");
            }
            for (int i = 0; i < mat.rows(); ++i) {
                List<Integer> rowData = mat.getRow(i);
                int sum = 0;
                for (int d : rowData) {
                    sum += d;
                }
                if (sums.get(i) != sum) {
                    System.out.println("Inconsistency problem in Wifi ScanWindow sums");
                }
            }
        } catch (Exception e) {

        }
    }

}
