/*
 * Buffers event-audit text messages and hands them to an audit manager under the events SDK label.
 * Messages go into the current AuditObject until writeAudit sends it and starts a fresh, empty
 * buffer. The static sendAudit sends a backend event object under its own label. sendAuditNow asks
 * the manager to flush on a separate thread.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsAudit {
    private AuditObject audit;
    private final IAuditManager auditManager;

    /**
     * Resolves the manager through the process-wide ClassFactory instance.
     */
    public EventsAudit() {
        this(ClassFactory.getInstance());
    }

    public EventsAudit(ClassFactory classFactory) {
        this(classFactory.resolve(IAuditManager.class));
    }

    public EventsAudit(IAuditManager auditManager) {
        this.auditManager = auditManager;
        List<String> messages = new ArrayList<>();
        audit = new AuditObject(messages);
    }

    public void auditMessage(String message) {
        // Appends to the live list of the current buffer, so the message is sent by the next
        // writeAudit.
        final List<String> messages = audit.getAuditObj();
        messages.add(message);
    }

    public void writeAudit() {
        sendOldAudit(audit);
        // Swapping in a new list, rather than clearing the old one, keeps later messages out of
        // the object just handed to the manager.
        audit = new AuditObject(new ArrayList<String>());
    }

    public void sendOldAudit(AuditObject data) {
        auditManager.audit(data, eAuditLabels.EVENTS_SDK_LABEL);
    }

    public static void sendAudit(TSOEventAuditObj tsoEventAuditObj){
        // A null object is skipped, and the manager is resolved on each call because the method is
        // static.
        if(tsoEventAuditObj != null){
            IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
            auditManager.audit(tsoEventAuditObj, eAuditLabels.BE_EVENT_AUDIT);
        }
    }

    public void sendAuditNow() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                auditManager.flush();
            }
        };

        // The caller returns without waiting for the flush to finish.
        new Thread(r).start();
    }

    class AuditObject implements IMappable {
        private List<String> auditObj;

        AuditObject(List<String> auditObj) {
            this.auditObj = auditObj;
        }

        public List<String> getAuditObj() {
            return auditObj;
        }

        public void addAuditObj(String message) {
            auditObj.add(message);
        }

        public void initObjectFromMap(Map<String, Object> stringObjectMap) {
            // If the key is missing, the list becomes null.
            auditObj = (List<String>) stringObjectMap.get("auditBeMessages");
        }

        public Map<String, Object> objectToMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("auditBeMessages", auditObj);
            return map;
        }
    }

}
