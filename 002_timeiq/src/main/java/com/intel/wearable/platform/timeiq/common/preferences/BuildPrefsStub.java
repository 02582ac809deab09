/*
 * Gives a build-preferences object that holds nothing: lifecycle and listener calls do nothing,
 * every getter returns false, zero or null whatever the key, and every setter stores nothing and
 * returns a null Result.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

import java.util.List;
import java.util.Map;

public class BuildPrefsStub implements IBuildPrefs {

    @Override
    public void init() {

    }



    @Override
    public void registerForChange(IPrefsChangedListener prefsChangedListener) {

    }

    @Override
    public void unregisterForChange(IPrefsChangedListener prefsChangedListener) {

    }

    /**
     * Reports false for every key, so callers that check contains before reading never reach the
     * getters' zero defaults.
     */
    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public int getInt(String key) {
        return 0;
    }

    @Override
    public long getLong(String key) {
        return 0;
    }

    @Override
    public float getFloat(String key) {
        return 0;
    }

    @Override
    public double getDouble(String key) {
        return 0;
    }

    @Override
    public boolean getBoolean(String key) {
        return false;
    }

    /**
     * Reference-typed getters return null rather than empty values, so callers must null-check
     * strings, lists and maps.
     */
    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public List<String> getStringArray(String key) {
        return null;
    }

    @Override
    public Map getMap(String key) {
        return null;
    }

    /**
     * Each setter returns null instead of a Result, so a caller that reads the result code without
     * a null check gets a NullPointerException.
     */
    @Override
    public Result setInt(String key, int value) {
        return null;
    }

    @Override
    public Result setLong(String key, long value) {
        return null;
    }

    @Override
    public Result setFloat(String key, float value) {
        return null;
    }

    @Override
    public Result setDouble(String key, double value) {
        return null;
    }

    @Override
    public Result setBoolean(String key, boolean value) {
        return null;
    }

    @Override
    public Result setString(String key, String value) {
        return null;
    }

    @Override
    public Result setStringArray(String key, List<String> value) {
        return null;
    }

    @Override
    public Result setMap(String key, Map value) {
        return null;
    }
}
