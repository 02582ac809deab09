/*
 * Fires place triggers when the user's visited places change. As with MOT triggers, the manager
 * subscribes to the user-state manager only while its storage holds triggers and drops the
 * subscription once it empties or the manager is destroyed. On a VISIT change it splits old and
 * new visits into places arrived at and places left, queries storage for ARRIVE triggers in the
 * first set and LEAVE triggers in the second, marks the matches triggered and hands each group to
 * the managers listener.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Collection;

/**
 * PlacesTriggersManager manages place triggers. Triggers are fired by listening to visit changes of the User State,
 * comparing the new visited places to the old ones to find places that were arrived at or left.
 */
public class PlacesTriggersManager extends ABaseTriggersManager<IPlacesTriggersStorage, PlaceTriggerInner>
        implements IPlacesTriggersManager, IUserStateChangeListener {

    /**
     * Supplies the visit data and the state-change callbacks.
     */
    private IUserStateManagerModule m_userStateManager;
    /**
     * Whether this instance is currently subscribed to state changes.
     */
    private boolean m_isRegistered = false;
    /**
     * Static, so one lock is shared by every PlacesTriggersManager instance; it is a separate
     * object from the lock in MotTriggersManager.
     */
    private static Object m_lock = new Object();


    public PlacesTriggersManager() {
        this(ClassFactory.getInstance().resolve(IPlacesTriggersStorage.class),
                ClassFactory.getInstance().resolve(IUserStateManagerModule.class));
    }

    public PlacesTriggersManager(IPlacesTriggersStorage placesTriggersStorage, IUserStateManagerModule userStateManager) {
        super(placesTriggersStorage);
        m_userStateManager = userStateManager;
    }



    @Override
    public void start(IManagersListener triggerListener, ITriggerLifeCycleListener triggerLifeCycleListener) {
        // The subscription check runs after the base start, so triggers already in storage receive
        // visit changes.
        super.start(triggerListener, triggerLifeCycleListener);
        //we might have data in the storage, check if registration is needed:
        registerUserStateIfNeeded();
    }

    @Override
    protected boolean onTriggerAdded(PlaceTriggerInner placeTriggerInner) {
        // Always accepts the trigger; only the subscription is updated here.
        registerUserStateIfNeeded();
        return true;
    }

    @Override
    public void cancelTrigger(PlaceTriggerInner placeTriggerInner) {
        // Only re-checks the subscription, dropping it when storage has become empty.
        unRegisterUserStateIfNeeded();
    }

    @Override
    protected void onTriggerSetAsTriggered(PlaceTriggerInner placeTriggerInner) {
        unRegisterUserStateIfNeeded();
    }



    private void registerUserStateIfNeeded() {
        synchronized (m_lock) {
            // Both checks run inside the lock, so concurrent callers cannot both subscribe.
            if (!m_isRegistered && !m_triggerStorage.isEmpty()) {
                register();
            }
        }
    }

    private void register() {
        m_userStateManager.registerForStateChanges(this);
        m_isRegistered = true;
    }

    private void unRegisterUserStateIfNeeded() {
        synchronized (m_lock) {
            // Unsubscribes only once storage is empty, e.g. after the last remaining trigger
            // fires.
            if (m_isRegistered && m_triggerStorage.isEmpty()) {
                unregister();
            }
        }
    }

    private void unregister() {
        m_userStateManager.unregisterForStateChanges(this);
        m_isRegistered = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes whatever m_isRegistered holds.
        unregister();
    }


    @Override
    public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
        // State changes that do not touch visits are ignored.
        if (changes.isChanged(UserStateType.VISIT)) {
            UserStateData<VisitedPlaces> newStateResult = newState == null ? null : newState.getVisits();
            UserStateData<VisitedPlaces> oldStateResult = oldState == null ? null : oldState.getVisits();
            VisitedPlaces newStateVisits = newStateResult == null ? null : newStateResult.getData();
            VisitedPlaces oldStateVisits = oldStateResult == null ? null : oldStateResult.getData();


            // Both lists start empty, so each onVisitOrLeaveChange call below always gets a
            // non-null list.
            VisitedPlaces arrivedList = new VisitedPlaces();
            VisitedPlaces leftList = new VisitedPlaces();

            if (newStateVisits != null) {
                // Fills arrivedList and leftList by comparing the new visits against the old ones,
                // which may be null here.
                newStateVisits.getMutualSemanticDiff(oldStateVisits, arrivedList, leftList);

            } else if (oldStateVisits != null) {
                // With no new visit data, every old visit counts as left; e.g. two old places give
                // two LEAVE candidates and no ARRIVE ones.
                leftList.addAll(oldStateVisits);

            }

            // Arrivals are handled before departures, so within one event the listener hears
            // ARRIVE triggers first.
            onVisitOrLeaveChange(arrivedList, PlaceTriggerType.ARRIVE);
            onVisitOrLeaveChange(leftList, PlaceTriggerType.LEAVE);

        }
    }

    private void onVisitOrLeaveChange(VisitedPlaces visitedPlaces, PlaceTriggerType type) {
        if (visitedPlaces != null) {
            // Storage returns active triggers of this type whose place the list semantically
            // contains, grouped by listener.
            Collection<TriggersListenerList<PlaceTriggerInner>> toTrigger = m_triggerStorage.getTriggersWithTypeAndPlace(type, visitedPlaces);

            // Nothing is marked or reported when no trigger matches, e.g. for an empty arrived
            // list.
            if (toTrigger != null && !toTrigger.isEmpty()) {
                // The listener receives the collection returned by setAsTriggered, not the storage
                // query result.
                toTrigger = super.setAsTriggered(toTrigger);
                m_triggerListener.onTrigger(toTrigger);
            }
        }
    }


    /**
     * Package-private view of the subscription flag.
     */
    boolean isRegistered() {
        return m_isRegistered;
    }
}
