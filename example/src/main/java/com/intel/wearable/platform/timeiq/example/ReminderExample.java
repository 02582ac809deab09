/*
 * Runs a one-shot demonstration of a time reminder. It registers a message listener at SDK start,
 * adds a do-reminder due 3 seconds later, and blocks on a latch. The listener prints each
 * triggered reminder and releases the latch. The main thread then chooses the exit code.
 */
package com.intel.wearable.platform.timeiq.example;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.platform.java.init.JavaSdkStart;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK (memory daos, no cloud), adds a do-reminder due in 3 seconds and prints the
 * ON_REMINDERS_TRIGGERED message. Exits 0 when it arrives, 1 if nothing arrives within 30 s.
 */
public class ReminderExample {

    public static void main(String[] args) throws Exception {
        // Released by the listener. A count of 1 means the first ON_REMINDERS_TRIGGERED message
        // ends the wait.
        final CountDownLatch triggered = new CountDownLatch(1);
        IMessageListener listener = new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                // Other message types pass by untouched.
                if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                    // The cast assumes every triggered reminder is a DoReminder, which holds here
                    // because the only reminder added is one.
                    for (IReminder reminder : ((RemindersResult) message.getData()).getResult()) {
                        System.out.println("ON_REMINDERS_TRIGGERED: " + ((DoReminder) reminder).getDoAction()
                                + " (reminder " + reminder.getId() + ", status " + reminder.getStatus() + ")");
                    }
                    // Counts down once per triggered message. Further counts after the first have
                    // no effect on a latch already at zero.
                    triggered.countDown();
                }
            }
        };
        // Memory daos, no cloud host; the returned IMessageHandler takes more listeners later.
        JavaSdkStart.start(new TSOUserInfo("example-user", "Example User"), null, JavaSdkStart.Daos.MEMORY, null, listener);

        TimeTrigger inThreeSeconds = new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 3000).build();
        // No id is set, so the builder or manager supplies one; the printout shows it.
        Result added = new RemindersManager().addReminder(new DoReminder.DoReminderBuilder(inThreeSeconds, "Water the plants").build());
        System.out.println("addReminder: " + added.getResultCode());

        // If the add failed, there is no wait at all. Otherwise the wait lasts up to 30 s for the
        // latch.
        boolean received = added.isSuccess() && triggered.await(30, TimeUnit.SECONDS);
        if (!received) {
            System.out.println("No ON_REMINDERS_TRIGGERED message within 30 s");
        }
        // The SDK's timer threads keep running, so leave explicitly.
        System.exit(received ? 0 : 1);
    }
}
