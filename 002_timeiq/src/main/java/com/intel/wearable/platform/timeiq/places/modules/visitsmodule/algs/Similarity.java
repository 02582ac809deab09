package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

/**
 * How well a wifi scan matches the current window or signature, from none to strong.
 */
public enum Similarity {
    NoSimilarity, WeakSimilarity, ModerateSimilarity, StrongSimilarity
}
