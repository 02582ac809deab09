/*
 * Reads typed values out of string-keyed maps built from stored objects, widening or narrowing
 * whichever numeric box is present. The readers that take a default return it for a missing key or
 * an unhandled type. Among the numeric readers, only getDouble without a default throws, and it
 * does so on a non-numeric value; getOrDefault and getEnumOrDefault cover generic and enum fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

import java.util.Map;

public class MapConversionUtils {
    public static Double getDouble(Map<String, Object> map, String key) {
        // A missing key and a key mapped to null both return null.
        Object oValue = map.get(key);
        if (oValue == null) {
            return null;
        }
        Double doubleValue = getaDoubleInternal(oValue);
        if (doubleValue != null) {
            return doubleValue;
        }
        throw new IllegalStateException("expected a Double but was a " + oValue.getClass().getSimpleName());
    }

    /**
     * Accepts the six boxed number types, while anything else, such as a String or a BigDecimal,
     * returns null so that each caller chooses between throwing and defaulting.
     */
    private static Double getaDoubleInternal(Object oValue) {
        if (oValue instanceof Double) {
            return (Double) oValue;
        } else if (oValue instanceof Long) {
            return new Double((Long) oValue);
        } else if (oValue instanceof Integer) {
            return new Double((Integer) oValue);
        }else if (oValue instanceof Float) {
            return new Double((Float) oValue);
        }else if (oValue instanceof Short) {
            return new Double((Short) oValue);
        }else if (oValue instanceof Byte) {
            return new Double((Byte) oValue);
        }
        return null;
    }

    public static double getDouble(Map<String, Object> map, String key, double defaultValue) {
        Object oValue = map.get(key);
        if (oValue == null) {
            return defaultValue;
        }
        Double doubleValue = getaDoubleInternal(oValue);
        // Unlike the two-argument overload, a non-numeric value such as the String "3.5" yields
        // defaultValue without an exception.
        return doubleValue != null ? doubleValue : defaultValue;
    }

    public static  long getLongValueFromMap(Map<String, Object> map, String key, long defaultValue) {
        Object oValue = map.get(key);
        if (oValue == null) {
            return defaultValue;
        }
        if (oValue instanceof Long) {
            return (Long) oValue;
        } else if (oValue instanceof Double) {
            // Truncates toward zero, so 12.9 becomes 12.
            return ((Double) oValue).longValue();
        } else if (oValue instanceof Integer) {
            return (Integer) oValue;
        }
        // Float, Short, Byte and non-numeric values all fall through to the default.
        return defaultValue;
    }

    public static int getIntValueFromMap(Map<String, Object> map, String key, int defaultValue) {
        Object oValue = map.get(key);
        if (oValue == null) {
            return defaultValue;
        }
        if (oValue instanceof Integer) {
            return (Integer) oValue;
        } else if (oValue instanceof Long) {
            // Keeps only the low 32 bits, so 4294967297L (2^32 + 1) becomes 1.
            return ((Long) oValue).intValue();
        } else if (oValue instanceof Double) {
            // The cast truncates toward zero, so 7.9 becomes 7 and -7.9 becomes -7, and NaN
            // becomes 0.
            return (int) ((Double) oValue).doubleValue();
        }
        return defaultValue;
    }

    public static <T> T getOrDefault(Map<String, Object> map, String key, T defaultValue) {
        // Uses containsKey, so a key that is present with a null value returns null, not
        // defaultValue. The cast is unchecked, so a wrong type surfaces as ClassCastException only
        // where the caller uses the result.
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        return defaultValue;
    }

    public static <T extends Enum<T>> T getEnumOrDefault(Map<String, Object> map, String key, T defaultValue, Class<T> clazz) {
        if (map.containsKey(key)) {
            // An unknown constant name, a null value or a non-String value all throw inside the
            // try, and each yields defaultValue after the stack trace is printed.
            try {
                return Enum.valueOf(clazz,(String) map.get(key));
            }catch (Exception e){
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
