/*
 * Mutable bundle of replay settings: the dump file names to play, the replay mode (REAL_TIME by
 * default) and whether samples are filtered through sensor policies (off by default).
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import java.util.List;

public class SimulateInfoParams {
    List<String> m_fileNames;
    ReplayMode m_replayMode = ReplayMode.REAL_TIME;
    boolean m_applyResourceManager = false;

    public List<String> getFileNames() {
        return m_fileNames;
    }

    /**
     * Stores the list reference as given, with no copy.
     */
    public void setFileNames(List<String> fileNames) {
        this.m_fileNames = fileNames;
    }

    public ReplayMode getReplayMode() {
        return m_replayMode;
    }

    public void setReplayMode(ReplayMode replayMode) {
        this.m_replayMode = replayMode;
    }

    public boolean isApplyResourceManager() {
        return m_applyResourceManager;
    }

    public void setApplyResourceManager(boolean applyResourceManager) {
        this.m_applyResourceManager = applyResourceManager;
    }
}
