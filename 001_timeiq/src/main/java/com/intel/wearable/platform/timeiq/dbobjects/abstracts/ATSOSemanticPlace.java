/*
 * Extends a place with a free-text description and a SemanticKey, and getPlaceID and the home and
 * work checks read that key. Constructors that take a key throw IllegalStateException when it is
 * null or its identifier is null. initObjectFromMap does not fail for a missing key: it derives
 * one from the normalized description or a stored semantic tag, and otherwise generates one. A
 * lowercased form of the description with its punctuation removed is cached in transient fields.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.dbobjects.places.semantic.SemanticKey;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSemanticPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.SemanticTag;

import java.util.Map;
import java.util.UUID;

public class ATSOSemanticPlace extends ATSOPlace implements ITSOSemanticPlace {

    private final static String PLACE_DESCRIPTION_FIELD = "placeDescription";
    protected String placeDescription;
    /**
     * Being transient, this is dropped by Java serialization, and the flag below then forces
     * getNormalizedPlaceDescription to compute it again.
     */
    private transient String normalizedPlaceDescription;
    /**
     * Set only by setNormalizedPlaceDescription, because constructors and setters store the cached
     * value without it, so the first getter call still recomputes from placeDescription.
     */
    private transient boolean isNormalizedDescriptionSet;

    private static final String SEMANTIC_KEY = "semanticKey";
    protected SemanticKey semanticKey;

    /**
     * Key read only by initObjectFromMap, as a SemanticTag name that is used when there is no
     * usable description; objectToMap never writes it.
     */
    private static final String BC_SEMANTIC_TAG = "detectedSemanticTag";

    public ATSOSemanticPlace() {
        super();
    }

    //Shallow-copy-ctor
    public ATSOSemanticPlace(ATSOSemanticPlace other) {
        super(other);
        this.placeDescription = other.placeDescription;
        // The cached text is copied but its flag is not, so the copy recomputes the text on first
        // access, and the SemanticKey object is shared with the source.
        this.normalizedPlaceDescription = other.normalizedPlaceDescription;
        this.semanticKey = other.semanticKey;
        //Validation
        validate();
    }

    public ATSOSemanticPlace(String userId, Coord center, String address, String placeDescription, SemanticKey semanticKey) {
        super(userId, center, address);
        setMembersAndValidate(placeDescription, semanticKey);
    }

    public ATSOSemanticPlace(String objectId, String userId, Coord center, String address, String placeDescription, SemanticKey semanticKey) {
        super(objectId, userId, System.currentTimeMillis(), center, address);
        setMembersAndValidate(placeDescription, semanticKey);
    }

    public ATSOSemanticPlace(String objectId, String userId, long modificationTimeInNano, Coord center, String address, String placeDescription, SemanticKey semanticKey) {
        super(objectId, userId, modificationTimeInNano, center, address);
        setMembersAndValidate(placeDescription, semanticKey);
    }

    private void validate() {
        if (semanticKey == null || semanticKey.getIdentifier() == null) {
            throw new IllegalStateException("Cannot create ATSOSemanticPlace with no semantic key!");
        }
    }

    private void setMembersAndValidate(String placeDescription, SemanticKey semanticKey) {
        this.placeDescription = placeDescription;
        this.normalizedPlaceDescription = clearString(placeDescription);
        this.semanticKey = semanticKey;
        validate();
    }

    public boolean isHome() {
        // Delegates to the key, so it throws NullPointerException when semanticKey was never set,
        // as after the no-argument constructor.
        return semanticKey.isHome();
    }

    public boolean isWork() {
        return semanticKey.isWork();
    }

    @Override
    public SemanticKey getSemanticKey() {
        return semanticKey;
    }

    /**
     * Does not call validate(), so any key, including null, is accepted here.
     */
    public void setSemanticKey(SemanticKey semanticKey) {
        this.semanticKey = semanticKey;
    }

    @Override
    public String getPlaceDescription() {
        return placeDescription;
    }

    public void setPlaceDescription(String placeDescription) {
        this.placeDescription = placeDescription;
        this.normalizedPlaceDescription = clearString(placeDescription);
    }

    @Override
    public String getNormalizedPlaceDescription() {
        // Computes from the current placeDescription until the flag is set, and after that returns
        // the stored value, which setPlaceDescription keeps in step.
        if (!isNormalizedDescriptionSet) {
            setNormalizedPlaceDescription(clearString(placeDescription));
        }
        return normalizedPlaceDescription;
    }

    @Override
    public PlaceID getPlaceID() {
        return new PlaceID(semanticKey);
    }

    protected void setNormalizedPlaceDescription(String normalizedPlaceDescription) {
        isNormalizedDescriptionSet = true;
        this.normalizedPlaceDescription = normalizedPlaceDescription;
    }

    /**
     * A null string yields null, and any other string yields a lowercased, punctuation-free form.
     */
    protected String clearString(String string) {
        String lowerCase = null;
        if (string != null) {
            // Spaces replace the listed punctuation, runs of whitespace collapse to one, and the
            // ends are trimmed, so "Main St., Apt-5 (Rear)" ends up as "main st apt 5 rear".
            String removedPunctuation = string.replaceAll("[ \\-,./\\(\\)\\+;]", " ");
            removedPunctuation = removedPunctuation.replaceAll("\\s+", " ").trim();
            lowerCase = removedPunctuation.toLowerCase();

            lowerCase = lowerCase.trim();

        }
        return lowerCase;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            placeDescription = (String) map.get(PLACE_DESCRIPTION_FIELD);
            // Computed before the key is read, because the fallback below keys on it.
            normalizedPlaceDescription = clearString(placeDescription);
            SemanticTag st = null;
            String semanticTagStr = (String) map.get(BC_SEMANTIC_TAG);
            if (semanticTagStr != null) {
                // valueOf throws IllegalArgumentException for a stored name that is not a
                // SemanticTag constant, which aborts the whole read.
                st = SemanticTag.valueOf(semanticTagStr);
            }
            Map<String, Object> semanticKeyObjMap = (Map<String, Object>) map.get(SEMANTIC_KEY);
            if (semanticKeyObjMap != null) {
                semanticKey = new SemanticKey();
                try {
                    semanticKey.initObjectFromMap(semanticKeyObjMap);
                } catch (IllegalStateException e) {
                    // Only IllegalStateException from the nested read leads to the fallback, and
                    // any other exception propagates.
                    semanticKey = semanticKeyFallbackCreation(normalizedPlaceDescription, st);
                }
            } else {
                semanticKey = semanticKeyFallbackCreation(normalizedPlaceDescription, st);
            }
            // A null key from the fallback (when there is no description and no home or work tag),
            // or a key that fails isValid, is replaced, so semanticKey is non-null after a
            // non-null map has been read.
            if (semanticKey == null || !semanticKey.isValid()) {
                semanticKey =  new SemanticKey("AutoGenerated_"+UUID.randomUUID().toString());
            }
        }
    }

    /**
     * The description takes precedence over the tag, so "Home." normalizes to "home" and maps to
     * SemanticKey.HOME. Only a null or empty description falls through to the tag, and only the
     * work and home tags produce a key.
     */
    private SemanticKey semanticKeyFallbackCreation(String normalizedDescription, SemanticTag semanticTag) {
        SemanticKey sk = null;
        if (normalizedDescription != null && !normalizedDescription.isEmpty()) {
            if (normalizedDescription.equals("home")) {
                sk = SemanticKey.HOME;
            } else if (normalizedDescription.equals("work")) {
                sk = SemanticKey.WORK;
            } else {
                // Any other description becomes a key of its own, for example "main st apt 5
                // rear".
                sk = new SemanticKey(normalizedDescription);
            }
        } else if (semanticTag != null) {
            switch (semanticTag) {
                case PLACE_SEMATIC_WORK:
                    sk = SemanticKey.WORK;
                    break;
                case PLACE_SEMATIC_HOME:
                    sk = SemanticKey.HOME;
                    break;
                default:
                    break;
            }
        }
        return sk;
    }


    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> retMap = super.objectToMap();
        // Written even when null, so the key is always present in the output map.
        retMap.put(PLACE_DESCRIPTION_FIELD, placeDescription);
        // Needs a non-null semanticKey, which the constructors that take a key and
        // initObjectFromMap ensure but the no-argument constructor does not.
        retMap.put(SEMANTIC_KEY,semanticKey.objectToMap());
        return retMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ATSOSemanticPlace)) return false;
        if (!super.equals(o)) return false;

        ATSOSemanticPlace that = (ATSOSemanticPlace) o;

        if (placeDescription != null ? !placeDescription.equals(that.placeDescription) : that.placeDescription != null)
            return false;
        // Calls equals on this object's key, so semanticKey must be non-null here, whereas
        // hashCode below tolerates a null key.
        return semanticKey.equals(that.semanticKey);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (placeDescription != null ? placeDescription.hashCode() : 0);
        result = 31 * result + (semanticKey != null ? semanticKey.hashCode() : 0);
        return result;
    }
}
