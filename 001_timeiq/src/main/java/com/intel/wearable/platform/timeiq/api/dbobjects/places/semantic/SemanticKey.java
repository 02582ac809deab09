/*
 * Names a known semantic place by a non-empty string identifier, with shared constants for home,
 * work and their autodetected forms. Equality and hashing depend only on the identifier, so a key
 * rebuilt from a map with identifier home equals HOME and answers true to isHome. The string
 * constructor and initObjectFromMap both reject a null or empty identifier.
 */
package com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * This Holds the identifier of known Semantic places, such as 'Home'
 */
public class SemanticKey implements IMappable {

    public static final SemanticKey HOME = new SemanticKey("home");
    public static final SemanticKey WORK = new SemanticKey("work");

    public static final SemanticKey AUTODETECTED_WORK = new SemanticKey("autodetected-work");
    public static final SemanticKey AUTODETECTED_HOME = new SemanticKey("autodetected-home");


    private static final String IDENTIFIER = "identifier";
    private String identifier;

    /**
     * Skips validation, leaving identifier null until initObjectFromMap sets and checks it.
     */
    public SemanticKey() {
    }

    public SemanticKey(String identifier) {
        this.identifier = identifier;
        validate();
    }

    @Override
    public boolean equals(Object o) {

            if (o == null) return false;

            if (this == o)
                return true;

            // Uses instanceof rather than an exact class check, so a subclass instance can equal a
            // SemanticKey.
            if (!(o instanceof SemanticKey))
                return false;

            SemanticKey that = (SemanticKey) o;

            return identifier.equals(that.identifier);

    }

    @Override
    public String toString() {
            return "SemanticKey{" +
                    "identifier='" + identifier + '\'' +
                    '}';
        }

    @Override
    public int hashCode() {
            return identifier.hashCode();
        }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            identifier = (String) map.get(IDENTIFIER);
        }
        // Runs even when map is null, so a null map on a fresh key throws IllegalStateException.
        validate();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>(2);

        map.put(IDENTIFIER, identifier);

        return map;
    }

    private void validate() {
        if (!isValid()) {
            throw new IllegalStateException("Cannot create a SemanticKey with no identifier!");
        }
    }

    public boolean isValid() {
        return identifier != null && !identifier.isEmpty();
    }

    /**
     * AUTODETECTED_HOME has a different identifier, so it answers false here; isAutodetectedHome
     * covers it.
     */
    public boolean isHome() {
        return equals(HOME);
    }

    public boolean isWork() {
        return equals(WORK);
    }

    public boolean isAutodetectedHome() {
        return equals(AUTODETECTED_HOME);
    }

    public boolean isAutodetectedWork() {
        return equals(AUTODETECTED_WORK);
    }

    public String getIdentifier() {
        return identifier;
    }
}
