/*
 * SDK default preferences stored under their own class, whose setters may only change keys already
 * present; setting an unknown key throws UnsupportedOperationException instead of returning a
 * failed Result.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

/**
 * This class represents the SDK Default Preferences. Only keys that already exist may be set.
 */
public final class SdkDefaultPrefs extends APrefs implements ISdkDefaultPrefs {

    @Override
    public void init() {
        super.init(PrefsFileType.SdkDefaultPrefs);
    }

    @Override
    protected PrefsStorage createAndReturnStorage() {
        return new PrefsStorage<>(this, SdkDefaultPrefs.class);
    }

    @Override
    protected Result set(String key, Object value) {
        if(!contains(key)){
            throw new UnsupportedOperationException("The set operation is not supported for unknown keys for the SDK default preferences");
        }
        return super.set(key, value);
    }

    /**
     * The id is the fully qualified class name, so every instance of this class uses the same id.
     */
    @Override
    public String getObjectId() {
        return SdkDefaultPrefs.class.getName();
    }
}
