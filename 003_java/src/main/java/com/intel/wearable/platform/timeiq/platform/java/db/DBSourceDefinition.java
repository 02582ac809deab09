/*
 * Describes the database layout to the db layer: which object classes are persisted, which
 * collection each class is stored in, and a MASTER, SLAVE or NA control value per class. The
 * constructor fills the class set once, and getDaoClasses returns it. Collection names are derived
 * from the class's simple name. Control values come from a fixed chain of class comparisons.
 */
package com.intel.wearable.platform.timeiq.platform.java.db;

import com.intel.wearable.platform.timeiq.common.audit.AuditSendTime;
import com.intel.wearable.platform.timeiq.common.preferences.BuildPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.SdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.UserPrefs;
import com.intel.wearable.platform.timeiq.common.timer.ScheduledTaskPersistence;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.DataBaseControl;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IDBSourceDefinition;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SemanticDetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.DBPolicyHistoryInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.semantic.UserPlaceInteraction;
import com.intel.wearable.platform.timeiq.dbobjects.places.visit.DBVisit;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.DBRefPoint;
import com.intel.wearable.platform.timeiq.events.EventIdInfo;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.events.RecurrencePersistenceData;
import com.intel.wearable.platform.timeiq.events.TSOBeEvent;
import com.intel.wearable.platform.timeiq.events.TSOCalendarEventCache;
import com.intel.wearable.platform.timeiq.events.TSOEvent;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.reminders.doReminder.DoReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder.CallReminderInner;
import com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.notificationReminder.NotificationReminderInner;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;
import com.intel.wearable.platform.timeiq.userstate.audit.UserStateHistory;

import java.util.HashSet;
import java.util.Set;

public class DBSourceDefinition implements IDBSourceDefinition {

    /**
     * The registered persistable classes, held in a HashSet, so adding a class twice has no effect
     * and iteration order is unspecified.
     */
    private Set<Class<? extends ITSOBaseDBObject>> m_classes = new HashSet<Class<? extends ITSOBaseDBObject>>();


    /**
     * Registers each persisted type, covering places, visits, Wi-Fi reference points, reminders,
     * triggers, events, preferences, sync state, scheduled tasks, sensor samples, audit and
     * user-state history. A class not added here is absent from getDaoClasses.
     */
    public DBSourceDefinition(){
        m_classes.add(DetectedPlace.class);
        m_classes.add(ManualPlace.class);
        m_classes.add(DBVisit.class);
        m_classes.add(DBRefPoint.class);
        m_classes.add(SemanticDetectedPlace.class);
        m_classes.add(MotInfo.class);
        m_classes.add(UserPlaceInteraction.class);
        m_classes.add(VisitedPlace.class);
        m_classes.add(DBPolicyHistoryInfo.class);
        m_classes.add(CallReminderInner.class);
        m_classes.add(NotificationReminderInner.class);
        m_classes.add(DoReminderInner.class);
        m_classes.add(ChargeTriggerInner.class);
        m_classes.add(MotTriggerInner.class);
        m_classes.add(PlaceTriggerInner.class);
        m_classes.add(TimeTriggerInner.class);
        m_classes.add(TSOBeEvent.class);
        m_classes.add(TSOCalendarEventCache.class);
        m_classes.add(RecurrencePersistenceData.class);
        m_classes.add(TSOEvent.class);
        m_classes.add(EventIdInfo.class);
        // This is a nested class of EventsManager, so its simple name, and hence the collection
        // name derived from it, is just TriggeredEventDBObject.
        m_classes.add(EventsManager.TriggeredEventDBObject.class);
        m_classes.add(BuildPrefs.class);
        m_classes.add(SdkDefaultPrefs.class);
        m_classes.add(UserPrefs.class);
        m_classes.add(SyncObject.class);
        m_classes.add(ScheduledTaskPersistence.class);
        m_classes.add(FuseSensorData.class);
        m_classes.add(WifiBaseSensorData.class);
        m_classes.add(AuditSendTime.class);
        m_classes.add(UserStateHistory.class);
    }

    @Override
	public String getDbCollectionName(Class<? extends ITSOBaseDBObject> deserializeClass) {
		// The collection name is the simple class name plus a suffix, so DBVisit maps to
		// DBVisit_DB. The package is dropped, so classes with equal simple names map to the same
		// collection. A null class throws NullPointerException here.
		return deserializeClass.getSimpleName() + "_DB";
	}

    @Override
	public DataBaseControl getDbControl(Class<? extends ITSOBaseDBObject> deserializeClass) {
        // Compares by class equality, so a subclass of a listed class falls through to NA.
        // DetectedPlace and DBRefPoint get SLAVE. ManualPlace, MotInfo, DBVisit,
        // DBPolicyHistoryInfo and SemanticDetectedPlace get MASTER. Any other class, registered or
        // not, gets NA; for example, UserPrefs returns NA.
        if(deserializeClass.equals(DetectedPlace.class))
            return DataBaseControl.SLAVE;
        else if (deserializeClass.equals(ManualPlace.class))
            return DataBaseControl.MASTER;
        else if (deserializeClass.equals(MotInfo.class))
            return DataBaseControl.MASTER;
        else if (deserializeClass.equals(DBVisit.class))
            return DataBaseControl.MASTER;
        else if (deserializeClass.equals(DBRefPoint.class))
            return DataBaseControl.SLAVE;
        else if (deserializeClass.equals(DBPolicyHistoryInfo.class))
            return DataBaseControl.MASTER;
        else if(deserializeClass.equals(SemanticDetectedPlace.class))
            return DataBaseControl.MASTER;
        else
            return DataBaseControl.NA;
    }

    @Override
    public Set<Class<? extends ITSOBaseDBObject>> getDaoClasses() {
        // Returns the live set rather than a copy, so changes a caller makes to it alter this
        // definition.
        return m_classes;
    }

	
}
