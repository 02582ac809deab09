/*
 * Turns extended-event templates into live instances, registers each instance's BE event and
 * reminders with the events engine and the reminders manager, and routes triggered messages from
 * those engines back to a host handler. addAndRegister creates an instance, stores a clone of the
 * template or updates the stored one, then registers the instance's parts and records their ids on
 * it. Reminder triggers are tagged with the instance id and the BE event id is kept on the
 * instance, so onReceive can map each triggered reminder or event back to its instance. The
 * singleton is built when the class loads and registers itself for messages then. The handler and
 * logger stay null until registerTsoEventsHandler runs, so that call is needed before triggered
 * messages arrive or the templates are printed.
 */
package com.intel.wearable.platform.timeiq.extended_events;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeConversionUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.extended_events.templates.AReminderTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.BeEventTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.DoAtTimeBeforeTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.DoAtTimeOfDayTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.ExtendedEventTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.NotifyAtTimeOfDayTemplate;
import com.intel.wearable.platform.timeiq.extended_events.templates.eDayOfReminder;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ***************************************************************************************
 * the manager is responsible for:
 * 1. keeping templates and instances representing the "live" data
 * 2. creating the instances based on templates
 * 3. registering the extended event traces (minus action trigger of course) with the relevant modules
 *
 * ***************************************************************************************
 */
public class ExtendedEventsManager implements IMessageListener {
    /**
     * Every BE event built by createBeEvent is flagged to be added to the calendar.
     */
    private static final boolean ADD_TO_CALENDAR = true;
    private final IEventsEngineModule mEventsEngine;
    private final IRemindersManagerModule mRemindersManager;
    /**
     * Instances are appended by createAndAddInstance and removed only by deleteInstance; every
     * lookup is a linear scan that returns the first match.
     */
    private ArrayList<ExtendedEventInstance> mInstances = new ArrayList<>();
    /**
     * Holds clones, never the caller's objects; a matching template id is updated in place, any
     * other id appends a new clone.
     */
    private ArrayList<ExtendedEventTemplate> mTemplates = new ArrayList<>();

    //singleton
    private static ExtendedEventsManager sInstance = new ExtendedEventsManager();

    /**
     * Returns the instance created eagerly by the static initializer, which means the
     * constructor's engine lookups run at class load.
     */
    public static ExtendedEventsManager getInstance() {
        return sInstance;
    }

    private IExtendedEventsHandler mTsoEventsHandler;
    private ITSOLogger mLogger;

    /**
     * Besides the callback target, this is the only place the logger is fetched, so
     * printTemplatesToLog depends on this call having run.
     */
    public void registerTsoEventsHandler(IExtendedEventsHandler tsoEventsHandler) {
        mTsoEventsHandler = tsoEventsHandler;
        mLogger = CommonClassPool.getTSOLogger();
    }

    //messages
    private IExternalMessageEngine messageHandler = ClassFactory.getInstance().resolve(IExternalMessageEngine.class);


    /**
     * Field initializers run before this body, so messageHandler is already resolved when register
     * and init are called; ClassFactory must be able to resolve IExternalMessageEngine by the time
     * the class loads.
     */
    public ExtendedEventsManager() {
        messageHandler.register(this); //register for messages
        messageHandler.init();
        //init engines
        mEventsEngine = EventsClassPool.getEventsEngine();
        mRemindersManager = RemindersManagerFactory.getRemindersManager();
    }

    /**
     * Each step runs only if the previous one succeeded; with the helpers shown, every step
     * reports success, so this returns true unless an exception escapes.
     */
    public boolean addAndRegister(ExtendedEventTemplate extendedEventTemplate) {
        boolean isSuccess;

        ExtendedEventInstance instance = createAndAddInstance(extendedEventTemplate);
        isSuccess = instance != null;
        if (isSuccess) {
            isSuccess = addOrUpdateTemplate(extendedEventTemplate);
            if(isSuccess){
                isSuccess = registerInstance(instance);
            }
        }

        return isSuccess;
    }

    /**
     * The instance is listed before registration, so it can be found by id even if registering its
     * parts throws later.
     */
    private ExtendedEventInstance createAndAddInstance(ExtendedEventTemplate extendedEventTemplate) {
        ExtendedEventInstance instance = new ExtendedEventInstance(extendedEventTemplate);
        mInstances.add(instance);

        return instance;
    }

    /**
     * With a null template id, getTemplate finds no match because equals(null) is false, so a
     * clone with a fresh generated id is appended; repeated adds of id-less templates therefore
     * pile up separate entries.
     */
    public boolean addOrUpdateTemplate(ExtendedEventTemplate extendedEventTemplate) {
        boolean isSuccess = true;

        ExtendedEventTemplate template = getTemplate(extendedEventTemplate.getTemplateId());
        if(template == null){ //create new one
            // Stores a clone under the caller's id, or a fresh id when it has none.
            String templateId = extendedEventTemplate.getTemplateId();
            mTemplates.add(extendedEventTemplate.clone(templateId != null ? templateId : UUIDGenerator.getNewId()));
        } else{ //update existing
            // The stored clone is mutated in place; the caller's object is not kept.
            template.update(extendedEventTemplate);
        }

        return isSuccess;
    }

    /**
     * Registers the BE event first, then every active reminder, and stores each generated id on
     * the instance so deleteInstance can remove them later; it always reports true.
     */
    private boolean registerInstance(ExtendedEventInstance instance) {
        boolean isSuccess = true;

        ExtendedEventTemplate extendedEventTemplate = instance.getExtendedEventTemplate();

        //register BE
        BeEventTemplate beEventTemplate = extendedEventTemplate.getBeEvent();
        // An inactive BE event is neither built nor added, and the instance then keeps no event
        // id.
        if(beEventTemplate.isActive()) {
            BeEvent beEvent = createBeEvent(beEventTemplate);
            //memorize the eventId
            instance.setBeEventId(beEvent.getId());
            //register event
            mEventsEngine.addEvent(beEvent);
        }
         //register Reminders
        Collection<AReminderTemplate> reminderGenerators = extendedEventTemplate.getReminders();
        // The instance id becomes each trigger's tag, which is how onReminder finds the instance
        // when a reminder fires.
        String instanceId = instance.getId();
        for(AReminderTemplate reminderGenerator : reminderGenerators){
            if(reminderGenerator.isActive()) {
                // Reminder times are derived from the BE template's arrival time even when the BE
                // event itself is inactive.
                IReminder reminder = createReminder(reminderGenerator, beEventTemplate.getArrivalTime(), instanceId);
                // A reminder whose trigger or build failed comes back null and is skipped without
                // affecting the result.
                if(reminder != null) {
                    //memorize the reminderId
                    instance.addReminderId(reminder.getId());
                    //register reminder
                    mRemindersManager.addReminder(reminder);
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns null when the trigger or reminder builder throws (the exception is only printed) and
     * for any reminder type the switch has no case for.
     */
    private IReminder createReminder(AReminderTemplate reminderGenerator, long arrivalTime, String instanceId) {
        IReminder reminder = null;
        switch (reminderGenerator.getType()){

            case DO_AT_TIME_OF_DAY: {
                DoAtTimeOfDayTemplate doAtTimeOfDayGenerator = (DoAtTimeOfDayTemplate)reminderGenerator;
                // The time is an offset from the start of the arrival day, or of the day before
                // when the template asks for DAY_BEFORE.
                long reminderTime = getReminderTime(arrivalTime, doAtTimeOfDayGenerator.getDayOfReminder(), doAtTimeOfDayGenerator.getTime());

                //create time trigger
                TimeTrigger trigger = null;
                try {
                    // The instance-id tag is what lets onReminder map this trigger back to its
                    // instance.
                    trigger = new TimeTrigger.TimeTriggerBuilder(reminderTime).tag(instanceId).build();
                } catch (TriggerBuildException e) {
                    e.printStackTrace();
                }
                //create reminder with this trigger
                if(trigger != null) {
                    try {
                        reminder = new DoReminder.DoReminderBuilder(trigger, doAtTimeOfDayGenerator.getDoAction()).build();
                    } catch (ReminderBuildException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

            case DO_AT_TIME_BEFORE_EVENT: {
                DoAtTimeBeforeTemplate doAtTimeBeforeGenerator = (DoAtTimeBeforeTemplate)reminderGenerator;
                // Offset relative to arrival, in the arrival time's unit: arrival at 18:00 with a
                // time of 1,800,000 ms gives a reminder at 17:30.
                long reminderTime = arrivalTime - doAtTimeBeforeGenerator.getTime();

                //create time trigger
                TimeTrigger trigger = null;
                try {
                    trigger = new TimeTrigger.TimeTriggerBuilder(reminderTime).tag(instanceId).build();
                } catch (TriggerBuildException e) {
                    e.printStackTrace();
                }
                //create reminder with this trigger
                if(trigger != null) {
                    try {
                        reminder = new DoReminder.DoReminderBuilder(trigger, doAtTimeBeforeGenerator.getDoAction()).build();
                    } catch (ReminderBuildException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case NOTIFY_AT_TIME_OF_DAY: {
                NotifyAtTimeOfDayTemplate notifyAtTimeOfDayGenerator = (NotifyAtTimeOfDayTemplate) reminderGenerator;
                // Same time-of-day computation as the DO_AT_TIME_OF_DAY case.
                long reminderTime = getReminderTime(arrivalTime, notifyAtTimeOfDayGenerator.getDayOfReminder(), notifyAtTimeOfDayGenerator.getTime());

                //create time trigger
                TimeTrigger trigger = null;
                try {
                    // Tagged with the instance id so onReminder can find the instance that owns
                    // this notification.
                    trigger = new TimeTrigger.TimeTriggerBuilder(reminderTime).tag(instanceId).build();
                } catch (TriggerBuildException ex) {
                    ex.printStackTrace();
                }
                //create reminder with this trigger
                if(trigger != null) {
                    try {
                        Collection<ContactInfo> contacts = notifyAtTimeOfDayGenerator.getContactsToNotify();
                        reminder = new NotificationReminder.NotificationReminderBuilder(trigger,
                                // a NotificationReminder holds one contact: the template's first (none: the builder refuses)
                                contacts == null || contacts.isEmpty() ? null : contacts.iterator().next(),
                                notifyAtTimeOfDayGenerator.getMessage())
                                .build();
                    } catch (ReminderBuildException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }//switch

        return reminder;
    }


    /**
     * Takes the start of the arrival day, subtracts exactly 86,400,000 ms for DAY_BEFORE, and adds
     * the time of day; for example, an arrival at 15:00 with DAY_BEFORE and 32,400,000 ms gives
     * 09:00 on the previous day, while any other value gives 09:00 on the arrival day.
     */
    private long getReminderTime(long arrivalTime, eDayOfReminder dayOfReminder, long timeOfDay) {
        long startOfDay = TimeConversionUtil.getTimeAtStartOfDay(arrivalTime);
        switch (dayOfReminder){
            case DAY_BEFORE:{
                startOfDay -= TimeUnit.DAYS.toMillis(1);
                break;
            }
            default:
                break;
        }

        return startOfDay + timeOfDay;
    }

    //create eventsBE from template
    private BeEvent createBeEvent(BeEventTemplate beEventTemplate) {
        // Location and arrival time are mandatory builder arguments; description, duration,
        // subject and reminder time before TTL are copied straight from the template.
        BeEvent.BeEventBuilder beEventBuilder = new BeEvent.BeEventBuilder(beEventTemplate.getLocation(), beEventTemplate.getArrivalTime());
        beEventBuilder.addToCalendar(ADD_TO_CALENDAR);
        beEventBuilder.description(beEventTemplate.getDescription());
        beEventBuilder.duration(beEventTemplate.getDuration());
        beEventBuilder.subject(beEventTemplate.getSubject());
        beEventBuilder.reminderTimeBeforeTTL(beEventTemplate.getReminderTimeBeforeTTL());

        return beEventBuilder.build();
    }
    //**************** management **************************************

    /*
   * edit instance
   * 1. delete
   * 2. add newInstance
   */
    public boolean editInstance(String instanceIdToEdit, ExtendedEventTemplate newTemplate, boolean editAllRecurring) {
        // The compound &= always evaluates its right side, so the new template is added and
        // registered even when the delete failed; the result is true only if both succeed.
        boolean isSuccess = deleteInstance(instanceIdToEdit, editAllRecurring);
        isSuccess &=  addAndRegister(newTemplate);

        return isSuccess;
    }

/*
 * delete instance - from engines and lists
 */
    public boolean deleteInstance(String instanceIdToEdit, boolean deleteAllRecurring) {
        boolean isSuccess;

        ExtendedEventInstance instanceToDelete = getInstance(instanceIdToEdit);
        isSuccess = instanceToDelete != null;
        if(isSuccess){
            //BE
            String beEventId = instanceToDelete.getBeEventId();
            // The result starts from the event deletion and is ANDed with each reminder removal;
            // &= still calls every removal after a failure.
            isSuccess = mEventsEngine.deleteEvent(beEventId).isSuccess();
            //reminders
            ArrayList<String> reminderIds = instanceToDelete.getReminderIds();
            for(String id : reminderIds){
                // The instance leaves the list whatever the engines returned, and its template
                // stays in mTemplates.
                isSuccess &= mRemindersManager.removeReminder(id).isSuccess();
            }
            //remove
            mInstances.remove(instanceToDelete);
        }

        return isSuccess;
    }

    /**
     * ArrayList.remove uses equals and the list holds clones, so this only removes something if
     * ExtendedEventTemplate's equals matches a clone to the object passed in.
     */
    public void deleteTemplate(ExtendedEventTemplate templateToDelete) {
        mTemplates.remove(templateToDelete);
    }

    /**
     * Linear scan returning the first template whose id equals the argument, or null when none
     * does.
     */
    private ExtendedEventTemplate getTemplate(String templateId) {
        ExtendedEventTemplate template = null;
        for(ExtendedEventTemplate templateIter : mTemplates){
            if(templateIter.getTemplateId().equals(templateId)){
                template = templateIter;
                break;
            }
        }
        return template;
    }

    /**
     * Overloads the static singleton getter; returns the first instance with this id, or null.
     */
    public ExtendedEventInstance getInstance(String instanceId) {
        ExtendedEventInstance instance = null;
        for(ExtendedEventInstance instanceIter : mInstances){
            if(instanceIter.getId().equals(instanceId)){
                instance = instanceIter;
                break;
            }
        }
        return instance;
    }

    //getters

    public ArrayList<ExtendedEventTemplate> getTemplates() {
        // A shallow copy: callers can reorder or drop entries freely, but the template objects
        // inside are the stored ones.
        return new ArrayList<>(mTemplates);
    }

    public int getNumTemplates(){
        return mTemplates.size();
    }

    public ArrayList<ExtendedEventInstance> getInstances() {
        // Returns the live list itself, so a caller's change alters the manager's state directly.
        return mInstances;
    }

    //********************************* message handler ***********************************

    @Override
    public void onReceive(IMessage message) {
        // Only reminder and event triggers are handled; every other message type falls through the
        // switch and is ignored.
        MessageType messageType = (MessageType)message.getType();
        switch (messageType) {
            case ON_REMINDERS_TRIGGERED: {
                onReminder(message);
                break;
            }

            case ON_EVENT_TRIGGERED: {
                onEventTriggered(message);
                break;
            }
        }
    }

    private void onEventTriggered(IMessage message) {
        // Each null or type check silently drops the message: wrong payload type, no event, no id,
        // no matching instance or no route data.
        if (message != null && message.getData() != null && message.getData() instanceof TSOEventTriggeredMsg) {
            TSOEventTriggeredMsg eventTriggeredMsg = (TSOEventTriggeredMsg) message.getData();

            IEvent event = eventTriggeredMsg.getEvent();
            if (event != null) {
                String eventId = event.getId();
                if (eventId != null) {
                    // Matches on the BE event id that registerInstance stored on the instance.
                    ExtendedEventInstance instance = findInstanceByEventId(eventId);
                    if (instance != null) {
                        IRouteData routeData = eventTriggeredMsg.getRouteData();
                        if (routeData != null) {
                            mTsoEventsHandler.onBeEventTriggered(instance, routeData);
                        }
                    }
                }
            }
        }
    }

    /*
    * -------------------------------------- private methods -------------------------------------------------
    * --------------------------------------------------------------------------------------------------------
    */

    private ExtendedEventInstance findInstanceByEventId(String eventId) {
        ExtendedEventInstance instance = null;
        for (ExtendedEventInstance instanceIter : mInstances) {
            //instances without an active BE event have no event id
            if (eventId.equals(instanceIter.getBeEventId())) {
                instance = instanceIter;
                break;
            }
        }
        return instance;
    }


    private void onReminder(IMessage message) {
        // Each reminder in the result is handled on its own, and a null reminder, trigger or tag
        // only skips that one reminder.
        if(message != null && message.getData() != null && message.getData() instanceof RemindersResult){
            RemindersResult reminderResult = (RemindersResult) message.getData();

            Collection<IReminder> reminderCollection = reminderResult.getResult();
            if(reminderCollection != null){
                //handle each reminder
                for(IReminder reminder : reminderCollection) {
                    if (reminder != null) {
                        ITrigger trigger = reminder.getTrigger();
                        if (trigger != null) {
                            String tag = trigger.getTag();
                            if (tag != null) { //tag is instanceId (according to instance trace)
                                // A tag that names no current instance, such as one whose instance
                                // was deleted, is skipped.
                                ExtendedEventInstance instance = getInstance(tag);
                                if (instance != null) {
                                    mTsoEventsHandler.onRemindersTriggered(instance, reminder);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //****************************************** print methods ***************************************************
    public void printTemplatesToLog(boolean error, String tag, String preText) {
        // Relies on mLogger, which is set only by registerTsoEventsHandler.
        if(mTemplates == null || mTemplates.isEmpty()){
            mLogger.addToLog(error, tag, preText+"templates are " + (mTemplates == null ? "null" : "empty"));
        } else {
            int i = 0;
            for(ExtendedEventTemplate template : mTemplates){
                // Indices start at 0 and follow list order, matching the indices getTemplate(int)
                // accepts.
                mLogger.addToLog(error,tag, preText + "  ["+(i++)+"]  "+template.toPrintBasicInfo());
            }
        }
    }

    /**
     * Returns a clone, so edits by the caller do not reach the stored template; an index at or
     * beyond the size gives null.
     */
    public ExtendedEventTemplate getTemplate(int index) {
        ExtendedEventTemplate template = null;
        if(index < mTemplates.size()){
            template = mTemplates.get(index).clone();
        }

        return template;
    }

    /**
     * Descriptions come in stored order, so position n corresponds to getTemplate(n) and to entry
     * [n] in the log listing.
     */
    public List<String> getTemplateDescriptionList() {

        List<String> descriptionList = new ArrayList<>();
        for(ExtendedEventTemplate template : mTemplates){
            descriptionList.add(template.getDescription());
        }

        return descriptionList;
    }

    //********************************* lifecycle **************************************************************

    public void dispose() {
        // Only the message engine is disposed; instances, templates and the registrations made
        // with the events and reminders engines are left as they are.
        messageHandler.dispose();
    }
}
