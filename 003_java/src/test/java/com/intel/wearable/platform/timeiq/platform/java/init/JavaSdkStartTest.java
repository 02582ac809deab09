package com.intel.wearable.platform.timeiq.platform.java.init;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.reminders.RemindersManager;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class JavaSdkStartTest {

    @Test
    public void dueTimeTriggeredDoReminderReachesTheListener() throws Exception {
        final BlockingQueue<IMessage> triggered = new LinkedBlockingQueue<>();
        JavaSdkStart.start(new TSOUserInfo("test-user", "Test User"), null, JavaSdkStart.Daos.MEMORY, null, new IMessageListener() {
            @Override
            public void onReceive(IMessage message) {
                if (message.getType() == MessageType.ON_REMINDERS_TRIGGERED) {
                    triggered.add(message);
                }
            }
        });

        DoReminder reminder = new DoReminder.DoReminderBuilder(
                new TimeTrigger.TimeTriggerBuilder(System.currentTimeMillis() + 1000).build(), "smoke").build();
        Result added = new RemindersManager().addReminder(reminder);
        assertTrue(added.getMessage(), added.isSuccess());

        IMessage message = triggered.poll(30, TimeUnit.SECONDS);
        assertNotNull("no ON_REMINDERS_TRIGGERED within 30 s", message);
        IReminder received = ((RemindersResult) message.getData()).getResult().iterator().next();
        assertEquals(reminder.getId(), received.getId());
    }
}
