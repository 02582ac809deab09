/*
 * Maps each supported DaoType constant to the stored-object class that holds it, and maps those
 * classes back to their constants. The two methods list the same eight pairs, so a new type needs
 * a branch in both, or the direction that lacks it throws NoSuchElementException.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBRefPoint;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.NoSuchElementException;

public class DaoTypeToClassConvertor {
    /**
     * The bounded return type means every listed class must implement ITSOBaseDBObject for this to
     * compile. Because this is a switch on an enum, a null type throws NullPointerException before
     * any case is checked.
     */
    public static Class<? extends ITSOBaseDBObject> getDaoClassByDaoType(DaoType type) {
        switch (type) {
            case DETECTED_PLACE:
                return DetectedPlace.class;
            case MANUAL_PLACE:
                return ManualPlace.class;
            case MOT:
                return MotInfo.class;
            case POLICY_HISTORY:
                return DBPolicyHistoryInfo.class;
            case REF_POINT:
                return DBRefPoint.class;
            case SEMANTIC_DETECTED_PLACE:
                return SemanticDetectedPlace.class;
            case USER_PLACE_INTERACTION:
                return UserPlaceInteraction.class;
            case VISIT:
                return DBVisit.class;
            default:
                // Thrown for any DaoType constant without a case above, and the message carries
                // that constant's name.
                throw new NoSuchElementException(type.name() + " is not supported! a case should be added to handle this enum!");
        }
    }

    /**
     * Matches exact classes with equals, so a subclass of a listed class is not recognized. Any
     * class without a branch here throws NoSuchElementException.
     */
    public static DaoType getDaoTypeByDaoClass(Class<?> deserializeClass) {
        // Calls equals on the argument, so a null class throws NullPointerException rather than
        // the NoSuchElementException at the end.
        if (deserializeClass.equals(DetectedPlace.class)) {
            return DaoType.DETECTED_PLACE;
        } else if (deserializeClass.equals(ManualPlace.class)) {
            return DaoType.MANUAL_PLACE;
        } else if (deserializeClass.equals(MotInfo.class)) {
            return DaoType.MOT;
        } else if (deserializeClass.equals(DBVisit.class)) {
            return DaoType.VISIT;
        } else if (deserializeClass.equals(DBRefPoint.class)) {
            return DaoType.REF_POINT;
        } else if (deserializeClass.equals(DBPolicyHistoryInfo.class)) {
            return DaoType.POLICY_HISTORY;
        } else if (deserializeClass.equals(SemanticDetectedPlace.class)) {
            return DaoType.SEMANTIC_DETECTED_PLACE;
        } else if (deserializeClass.equals(UserPlaceInteraction.class)) {
            return DaoType.USER_PLACE_INTERACTION;
        }

        // Reached only when none of the eight equality checks matched.
        throw new NoSuchElementException(deserializeClass.getName() + " is not supported! a case should be added to handle this class!");
    }
}
