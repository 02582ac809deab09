/*
 * Acts as one front door over four trigger managers (charge, MOT, place and time) and routes each
 * add, remove, end and lookup to the manager that matches the trigger's type. It keeps a map from
 * listener id to ITriggerListener. When a manager reports fired triggers through onTrigger, the
 * inner triggers are turned into public ITrigger objects and handed to the listener stored under
 * the group's id. Lifecycle callbacks from the managers are re-broadcast to every observer
 * registered through registerForTriggerLifeCycle. A listener must be added with addTriggerListener
 * before any trigger can be added under its id.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.charge.ChargeTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.charge.IChargeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.IMotTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.mot.MotTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.place.IPlacesTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceTriggerInner;
import com.intel.wearable.platform.timeiq.triggers.time.ITimeTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.time.TimeTriggerInner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Implements both callback interfaces so that one instance can be handed to each sub-manager as
 * the target of its fired-trigger and lifecycle notifications.
 */
public class TriggersManagerImpl implements ITriggersManagerInner, IManagersListener<ITriggerInner>, ITriggerLifeCycleListener
{
    private static final String TAG = "TSO " + TriggersManagerImpl.class.getSimpleName();

    private final ITimeTriggersManager m_timeTriggersManager;
    private final IMotTriggersManager m_motTriggersManager;
    private final IChargeTriggersManager m_chargeTriggersManager;
    /**
     * Holds the observers that receive every lifecycle event re-broadcast by the onTrigger*
     * callbacks at the end of the class.
     */
    protected ObserverHelper<ITriggerLifeCycleListener> m_triggerLifeCycleListeners= new ObserverHelper<>();
    /**
     * Maps listener id to listener. Because HashMap.put replaces, adding a second listener under
     * an existing id takes the place of the first. addTrigger refuses any id that is not in this
     * map.
     */
    private HashMap<String, ITriggerListener> m_triggerListenerHash;
    private final IPlacesTriggersManager m_placesTriggersManager;
    private final ITSOLogger m_logger;
    private final ITSOTimeUtil m_timeUtil;

    /**
     * Resolves every collaborator from the ClassFactory singleton and the common logger pool, then
     * runs the full constructor.
     */
    public TriggersManagerImpl() {

        this(ClassFactory.getInstance().resolve(IChargeTriggersManager.class),
                ClassFactory.getInstance().resolve(IMotTriggersManager.class),
                ClassFactory.getInstance().resolve(IPlacesTriggersManager.class),
                ClassFactory.getInstance().resolve(ITimeTriggersManager.class),
                ClassFactory.getInstance().resolve(ITriggerLifeCycleAuditManager.class),
                CommonClassPool.getTSOLogger(),
                ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    public TriggersManagerImpl(IChargeTriggersManager chargeTriggersManager,
                               IMotTriggersManager motTriggersManager,
                               IPlacesTriggersManager placesTriggersManager,
                               ITimeTriggersManager timeTriggersManager,
                               ITriggerLifeCycleAuditManager triggerLifeCycleAuditManager,
                               ITSOLogger logger,
                               ITSOTimeUtil timeUtil) {

        m_chargeTriggersManager = chargeTriggersManager;
        m_motTriggersManager = motTriggersManager;
        m_placesTriggersManager = placesTriggersManager;
        m_timeTriggersManager = timeTriggersManager;
        m_logger = logger;
        m_timeUtil = timeUtil;
        // The map is created before the managers are started below, so a callback into onTrigger
        // during start finds a map and not null.
        m_triggerListenerHash = new HashMap<>();

        // Hands this manager to the audit manager before any sub-manager is started.
        triggerLifeCycleAuditManager.startAudit(this);

        // Each sub-manager is started with this instance in both arguments, so its fired triggers
        // and lifecycle events come back through this class. The order of the four starts is the
        // order in which they run.
        m_placesTriggersManager.start(this,this);
        m_timeTriggersManager.start(this,this);
        m_motTriggersManager.start(this,this);
        m_chargeTriggersManager.start(this,this);
    }

    @Override
    public void addTriggerListener(String listenerId, ITriggerListener triggerListener) {
        // A null or repeated id is stored as given, and a repeated id overwrites the earlier
        // listener.
        m_triggerListenerHash.put(listenerId, triggerListener);
    }

    @Override
    public void registerForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener){
        m_triggerLifeCycleListeners.register(triggerLifeCycleListener);
    }

    @Override
    public void unregisterForTriggerLifeCycle(ITriggerLifeCycleListener triggerLifeCycleListener){
        m_triggerLifeCycleListeners.unregister(triggerLifeCycleListener);
    }

    /**
     * Finds the trigger by id across all managers and asks the manager that owns its type to
     * delete it. An unknown id or a null type returns false without logging. Only a trigger that
     * is found but then not removed by its manager is logged.
     */
    @Override
    public boolean removeTrigger(String triggerId) {

        boolean success = false;

        ITriggerInner trigger = getTriggerInner(triggerId);

        if (trigger!=null && trigger.getType()!=null)
        {
            // A type missing from these cases leaves success false, so it is logged as a failed
            // removal.
            switch (trigger.getType())
            {
                case CHARGE:
                    success = m_chargeTriggersManager.removeTrigger((ChargeTriggerInner)trigger);
                    break;
                case MOT:
                    success = m_motTriggersManager.removeTrigger((MotTriggerInner)trigger);
                    break;
                case PLACE:
                    success = m_placesTriggersManager.removeTrigger((PlaceTriggerInner)trigger);
                    break;
                case TIME:
                    success = m_timeTriggersManager.removeTrigger((TimeTriggerInner)trigger);
                    break;
            }

            if (!success)
                m_logger.addToLog(true,TAG, "removeTrigger: could not remove trigger from the specific manager !");
        }

        return success;
    }

    @Override
    public boolean endTrigger(String triggerId) {
        boolean success = false;

        ITriggerInner trigger = getTriggerInner(triggerId);

        if (trigger!=null && trigger.getType()!=null)
        {
            switch (trigger.getType())
            {
                case CHARGE:
                    success = m_chargeTriggersManager.setTriggerAsEnded((ChargeTriggerInner)trigger);
                    break;
                case MOT:
                    success = m_motTriggersManager.setTriggerAsEnded((MotTriggerInner)trigger);
                    break;
                case PLACE:
                    success = m_placesTriggersManager.setTriggerAsEnded((PlaceTriggerInner)trigger);
                    break;
                case TIME:
                    success = m_timeTriggersManager.setTriggerAsEnded((TimeTriggerInner)trigger);
                    break;
            }

            if (!success)
                m_logger.addToLog(true,TAG, "endTrigger: could not end trigger from the specific manager !");
        }

        return success;
    }

    /**
     * Queries the managers in the fixed order charge, MOT, place, time and stops at the first hit.
     * If the same id were held by two managers, the earlier one in this order would win. Returns
     * null when no manager knows the id.
     */
    private ITriggerInner getTriggerInner(String triggerId) {
        ITriggerInner trigger = m_chargeTriggersManager.getTrigger(triggerId);

        if (trigger==null)
            trigger = m_motTriggersManager.getTrigger(triggerId);

        if (trigger==null)
            trigger = m_placesTriggersManager.getTrigger(triggerId);

        if (trigger==null)
            trigger = m_timeTriggersManager.getTrigger(triggerId);
        return trigger;
    }

    @Override
    public ITrigger getTrigger(String triggerId) {
        // For an unknown id this is null, and getTriggerDataFromInner then returns null instead of
        // throwing.
        ITriggerInner triggerInner = getTriggerInner(triggerId);
        ITrigger triggerData = getTriggerDataFromInner(triggerInner);

        return triggerData;
    }

    @Override
    public Collection<ITrigger> getTriggers(String listenerId, EnumSet<TriggerStatus> triggerStatuses) {
        Collection<ITriggerInner> allInnerTriggers = new ArrayList<>();

        Collection<ChargeTriggerInner> chargeTriggers = m_chargeTriggersManager.getTriggers(listenerId, triggerStatuses);
        Collection<MotTriggerInner> motTriggers = m_motTriggersManager.getTriggers(listenerId, triggerStatuses);
        Collection<PlaceTriggerInner> placeTriggers = m_placesTriggersManager.getTriggers(listenerId, triggerStatuses);
        Collection<TimeTriggerInner> timeTriggers = m_timeTriggersManager.getTriggers(listenerId, triggerStatuses);

        if (chargeTriggers!=null)
            allInnerTriggers.addAll(chargeTriggers);

        if (motTriggers!=null)
            allInnerTriggers.addAll(motTriggers);

        if (placeTriggers!=null)
            allInnerTriggers.addAll(placeTriggers);

        if (timeTriggers!=null)
            allInnerTriggers.addAll(timeTriggers);

        Collection<ITrigger> allTriggers = null;
        allTriggers = getAllTriggersDataFromInner(allInnerTriggers);


        return allTriggers;
    }

    /**
     * Same gathering as getTriggers but with no status filter; visible only within this package.
     */
    Collection<ITrigger> getAllTriggers(String listenerId) {

        Collection<ITriggerInner> allInnerTriggers = new ArrayList<>();

        Collection<ChargeTriggerInner> chargeTriggers = m_chargeTriggersManager.getAllTriggers(listenerId);
        Collection<MotTriggerInner> motTriggers = m_motTriggersManager.getAllTriggers(listenerId);
        Collection<PlaceTriggerInner> placeTriggers = m_placesTriggersManager.getAllTriggers(listenerId);
        Collection<TimeTriggerInner> timeTriggers = m_timeTriggersManager.getAllTriggers(listenerId);

        if (chargeTriggers!=null)
            allInnerTriggers.addAll(chargeTriggers);

        if (motTriggers!=null)
            allInnerTriggers.addAll(motTriggers);

        if (placeTriggers!=null)
            allInnerTriggers.addAll(placeTriggers);

        if (timeTriggers!=null)
            allInnerTriggers.addAll(timeTriggers);

        Collection<ITrigger> allTriggers = null;
        allTriggers = getAllTriggersDataFromInner(allInnerTriggers);

        return allTriggers;
    }

    /**
     * Converts each inner trigger with createTrigger and drops any that yields null, so the
     * returned list may be shorter than the input. An empty input gives an empty list.
     */
    private Collection<ITrigger> getAllTriggersDataFromInner(Collection<ITriggerInner> innerTriggers) {
        Collection<ITrigger> allTriggers = new ArrayList<>();

        for (ITriggerInner triggerInner : innerTriggers)
        {
            ITrigger trigger = getTriggerDataFromInner(triggerInner);
            if (trigger != null)
                allTriggers.add(trigger);
        }
        return allTriggers;
    }

    /**
     * A null inner trigger maps to null. Otherwise the result is whatever the inner trigger builds
     * in createTrigger.
     */
    private ITrigger getTriggerDataFromInner(ITriggerInner triggerInner) {
        ITrigger trigger = null;
        if (triggerInner!=null)
            trigger = triggerInner.createTrigger();
        return trigger;
    }

    /**
     * Only the managers' triggers for this id are cleared. The listener stays in
     * m_triggerListenerHash, so new triggers can still be added under the same id.
     */
    @Override
    public void removeAllTriggers(String listenerId) {

        m_chargeTriggersManager.removeAllTriggers(listenerId);
        m_motTriggersManager.removeAllTriggers(listenerId);
        m_placesTriggersManager.removeAllTriggers(listenerId);
        m_timeTriggersManager.removeAllTriggers(listenerId);
    }

    @Override
    public void onDestroy()
    {
        m_chargeTriggersManager.onDestroy();
        m_motTriggersManager.onDestroy();
        m_placesTriggersManager.onDestroy();
        m_timeTriggersManager.onDestroy();

        removeAllListeners();
    }

    /**
     * Clears only the id-to-listener map. After this, addTrigger fails for every id until
     * listeners are added again.
     */
    public void removeAllListeners(){
        m_triggerListenerHash.clear();
    }

    @Override
    public synchronized Result addTrigger(ITrigger trigger, String listenerId)
    {
        Result res;
        if (trigger == null)
        {
            res = new Result(ResultCode.GENERAL_NULL_ERROR, "Trigger is null");
        }
        else if(!trigger.getStatus().equals(TriggerStatus.NA)) {
            res = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add trigger with status that is not NA");
        }
        else if(trigger.getTriggeredTime() != -1){
            res = new Result(ResultCode.COULD_NOT_ADD_REMINDER, "Can't add trigger with triggered time != -1");
        }
        else if (getTriggerInner(trigger.getId()) != null){
            res = new Result(ResultCode.TRIGGER_ALREADY_ADDED, "This trigger was already added. can't add same trigger twice!");
        }
        else
        {

            // The inner copy is built before the listener checks, so a listener failure still
            // costs one conversion but changes no manager state.
            BaseTriggerInner baseTriggerInner = createInnerTrigger(trigger);

            if (listenerId==null) {
                res = new Result(ResultCode.GENERAL_NULL_ERROR, "Trying to add a trigger without a listener");
            }
            else if (!m_triggerListenerHash.containsKey(listenerId)) {
                res = new Result(ResultCode.TRIGGERS_LISTENER_NOT_REGISTERED, "Trying to add a trigger with a listener that was not set");
            }
            else if (baseTriggerInner.getListenerId() != null) {
                res = new Result(ResultCode.ADD_TRIGGER_WITH_LISTENER, "Trying to add a trigger that already has a listenerId");
            }
            else {

                // The listener id is set before the trigger reaches the manager, so the manager
                // files it under this listener and later reports it in that listener's group to
                // onTrigger.
                baseTriggerInner.setListenerId(listenerId);
                com.intel.wearable.platform.timeiq.api.triggers.TriggerType triggerType = baseTriggerInner.getType();
                boolean success = false;

                switch (triggerType)
                {
                    case CHARGE:
                        success = m_chargeTriggersManager.addTrigger((ChargeTriggerInner)baseTriggerInner);
                        break;
                    case MOT:
                        success = m_motTriggersManager.addTrigger((MotTriggerInner)baseTriggerInner);
                        break;
                    case PLACE:
                        success = m_placesTriggersManager.addTrigger((PlaceTriggerInner)baseTriggerInner);
                        break;
                    case TIME:
                        success = m_timeTriggersManager.addTrigger((TimeTriggerInner)baseTriggerInner);
                        break;
                }

                if (success)
                    res = Result.SUCCESS;
                else
                {
                    res = new Result(ResultCode.COULD_NOT_ADD_TRIGGER, "Could not add trigger with this specific type");
                    m_logger.addToLog(true,TAG, "addTrigger: could not add trigger to the specific manager !");
                }

            }
        }


        return res;
    }

    /**
     * Wraps the public trigger in the inner class for its type. Each cast assumes the concrete
     * class of the trigger matches what getTriggerType reports.
     */
    private BaseTriggerInner createInnerTrigger(ITrigger trigger) {

        BaseTriggerInner triggerInner = null;

        switch (trigger.getTriggerType())
        {
            case CHARGE:
                triggerInner = new ChargeTriggerInner((ChargeTrigger)trigger);
                break;
            case MOT:
                triggerInner = new MotTriggerInner((MotTrigger)trigger);
                break;
            case PLACE:
                triggerInner = new PlaceTriggerInner((PlaceTrigger)trigger);
                break;
            case TIME:
                triggerInner = new TimeTriggerInner((TimeTrigger)trigger);
                break;
        }

        return triggerInner;
    }

    /**
     * this function is called by a source of triggers when the triggers fires.
     * the source will send a collection of triggers with their listener id.
     */
    @Override
    public void onTrigger(Collection<TriggersListenerList<ITriggerInner>> triggers) {

        for (TriggersListenerList<ITriggerInner> triggersListenerList : triggers)
        {
            ITriggerListener listener = m_triggerListenerHash.get(triggersListenerList.getListenerId());


            if (listener!=null) {


                Collection<ITrigger> list = null;
                // Inner triggers whose createTrigger returns null are left out of what the
                // listener receives.
                list = getAllTriggersDataFromInner(triggersListenerList.getList());
                if (list!=null)
                    listener.onTrigger(list);
            }
            else
            {
                m_logger.addToLog(true,TAG, "onTrigger group " + triggersListenerList.getListenerId() + " has no listener");
            }
        }

    }

    @Override
    public void onTriggerRegistered(final ITriggerInner trigger){
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener observer) {
                observer.onTriggerRegistered(trigger);
            }
        });
    }

    @Override
    public void onTriggerTriggered(final ITriggerInner trigger){
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
             @Override
             public void notify(ITriggerLifeCycleListener observer) {
                 observer.onTriggerTriggered(trigger);
             }
        });
    }

    @Override
    public void onTriggerEnded(final ITriggerInner trigger){
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener observer) {
                observer.onTriggerEnded(trigger);
            }
        });
    }

    @Override
    public void onTriggerRemoved(final ITriggerInner trigger){
        m_triggerLifeCycleListeners.notifyObservers(new ObserverHelper.IObserverNotifier<ITriggerLifeCycleListener>() {
            @Override
            public void notify(ITriggerLifeCycleListener observer) {
                observer.onTriggerRemoved(trigger);
            }
        });
    }
}
