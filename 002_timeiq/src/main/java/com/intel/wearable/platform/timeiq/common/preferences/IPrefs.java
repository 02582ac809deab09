/*
 * Defines a typed key-value preference store: values are read by string key through per-type
 * getters and written through per-type setters that report their outcome as a Result, and
 * listeners can register for change notification.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

import java.util.List;
import java.util.Map;

public interface IPrefs {

    public void init();

    /**
     * Register and unregister take the same listener object, so a caller keeps its reference in
     * order to remove it later.
     */
    public void registerForChange(IPrefsChangedListener prefsChangedListener);

    public void unregisterForChange(IPrefsChangedListener prefsChangedListener);

    //getters

    public boolean contains(String key);

    public int getInt(String key);

    public long getLong(String key);

    public float getFloat(String key);

    public double getDouble(String key);

    public boolean getBoolean(String key);

    public String getString(String key);

    public List<String> getStringArray(String key);

    /**
     * Returns a raw Map, so the compiler does not check its key and value types.
     */
    public Map getMap(String key);

    //setters
    public Result setInt(String key,
                         int value);

    public Result setLong(String key,
                          long value);

    public Result setFloat(String key,
                           float value);

    public Result setDouble(String key,
                            double value);

    public Result setBoolean(String key,
                             boolean value);

    public Result setString(String key,
                            String value);

    public Result setStringArray(String key,
                                 List<String> value);

    public Result setMap(String key,
                         Map value);
}
