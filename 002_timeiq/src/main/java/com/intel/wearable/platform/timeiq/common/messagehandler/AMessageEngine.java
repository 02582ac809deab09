/*
 * Queues messages and delivers them, in queue order, to registered listeners on one background
 * worker thread. Producers call addMessage from any thread; the queue's own monitor guards the
 * queue and the init flag, and wait/notify wakes the worker. Messages may be queued before init
 * but are delivered only after init starts the worker, and init drops them if no listener is
 * registered yet. After all listeners get a message, the worker calls its optional sent-validation
 * listener. dispose stops the worker after its current message.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AMessageEngine implements IMessageHandler {
    protected static final String TAG = "TSO " + AMessageEngine.class.getSimpleName();

    /**
     * Listeners are notified on the worker thread, not the producer's.
     */
    protected final ObserverHelper<IMessageListener> m_listeners = new ObserverHelper<>();
    protected final ITSOLogger m_logger;
    /**
     * Every access is synchronized on this object, which is also the monitor the worker waits on.
     */
    private final Queue<MessageWithValidation> m_sendMessageQueue;

    /**
     * Set once by init; a second init throws.
     */
    private boolean m_isInitialized = false;

    /**
     * True from init until dispose; the worker loop exits once it turns false.
     */
    private boolean running = false;
    private WorkerThread m_workerThread;

    public AMessageEngine() {
        this(ClassFactory.getInstance());
    }

    public AMessageEngine(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(IApiUsageUtil.class));
    }

    public AMessageEngine(ITSOLogger logger, IApiUsageUtil apiUsageUtil) {
        m_logger = logger;
        m_sendMessageQueue = new LinkedList<>();
    }

    private class WorkerThread extends Thread {
        @Override
        public void run() {

            while (running) {
                MessageWithValidation messageWithValidation;

                synchronized (m_sendMessageQueue) {
                    // wait for the init() is called and there is message to send
                    while (running && (!m_isInitialized || m_sendMessageQueue.isEmpty())) {
                        // An interrupt is ignored and the condition above is tested again, which
                        // also covers spurious wakeups.
                        try {
                            m_sendMessageQueue.wait();
                        } catch (InterruptedException e) {
                        }
                    }

                    // woken up by dispose()
                    if (!running) {
                        break;
                    }

                    // Polled under the lock but delivered outside it, so producers can keep
                    // queueing while listeners run.
                    messageWithValidation = m_sendMessageQueue.poll();

                }

                final MessageWithValidation finalMessageWithValidation = messageWithValidation;
                m_listeners.notifyObservers(new ObserverHelper.IObserverNotifier<IMessageListener>() {
                    @Override
                    public void notify(IMessageListener observer) {
                        observer.onReceive(finalMessageWithValidation.getMessage());
                    }
                });

                // Called only after all listeners were notified; a null listener means the message
                // was queued without one.
                final ISentValidationListener validationListener = finalMessageWithValidation.getSentValidationListener();
                if (validationListener != null) {
                    validationListener.onMessageSent(finalMessageWithValidation.getMessage());
                }
            }
        }
    }

    @Override
    public void init() {
        synchronized (m_sendMessageQueue) {
            if (m_isInitialized) {
                // Rejects a second call instead of starting another worker.
                throw new RuntimeException("init must be called only once !!!");
            }
            m_isInitialized = true;
            running = true;
            m_workerThread = new WorkerThread();
            m_workerThread.start();

            // got listeners and message to send
            if (m_listeners != null && m_listeners.size() > 0) {
                // messages waiting for listener so we notify to handle them
                if (!m_sendMessageQueue.isEmpty()) {
                    // The new worker needs this lock to start, so it sees the messages queued
                    // before init as soon as init releases it.
                    m_sendMessageQueue.notify();
                }
            }
            // no listeners so no one will read the messages...
            else {
                // clear the message queue
                m_sendMessageQueue.clear();
            }
        }
    }

    @Override
    public void dispose() {
        synchronized (m_sendMessageQueue) {
            if (m_isInitialized) {
                // Without a prior init there is no worker and nothing changes; messages still
                // queued are not delivered.
                running = false;
                m_sendMessageQueue.notify();
            }
        }
    }

    @Override
    public void register(IMessageListener listener) {
        m_listeners.register(listener);
    }

    @Override
    public void unRegister(IMessageListener listener) {
        m_listeners.unregister(listener);
    }

    /**
     * Leaves the worker and queue running, so later messages reach no listener until one
     * registers.
     */
    public void removeAllListeners() {
        m_listeners.unregisterAll();
    }

    public void addMessage(MessageWithValidation messageWithValidation) {
        addToQueue(messageWithValidation);
    }

    // add message to the queue.
    // notify waiting thread using sendMessageQueue object wait/ notify mechanism
    private void addToQueue(MessageWithValidation messageWithValidation) {
        m_logger.addToLog(false, TAG, "+addToQueue");
        synchronized (m_sendMessageQueue) {

            // Before init the message just waits here; notify happens only once a worker exists.
            m_sendMessageQueue.add(messageWithValidation);
            // notify only if init() already called
            // this will release the thread to handle new message
            if (m_isInitialized) {
                m_sendMessageQueue.notify(); // only one will wake up
            }
        }
        m_logger.addToLog(false, TAG, "-addToQueue");
    }

    protected void addMessage(IMessage msg, ISentValidationListener sentValidationListener) {
        // Rebuilds the message from its type and data, so listeners receive a MessageImpl whatever
        // IMessage the caller passed.
        MessageWithValidation messageWithOutValidation = new MessageWithValidation<>(
                msg.getType(), msg.getData(), sentValidationListener);
        addMessage(messageWithOutValidation);
    }

    protected void addMessage(IMessage msg) {
        // Queued with no validation listener, so the worker skips the sent callback.
        MessageWithValidation messageWithOutValidation = new MessageWithValidation<>(
                msg.getType(), msg.getData(), null);
        addMessage(messageWithOutValidation);
    }
}
