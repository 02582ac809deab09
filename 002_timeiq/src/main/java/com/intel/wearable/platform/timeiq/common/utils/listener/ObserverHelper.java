/*
 * Keeps a set of observers and runs a caller-supplied callback on each of them, either on the
 * calling thread or as one task handed to an Executor. IObserverNotifier visits every observer,
 * while IBreakableObserverNotifier stops the pass once its notify returns true. The backing
 * CopyOnWriteArraySet ignores duplicate registrations and iterates over a snapshot, so observers
 * may be added or removed while a pass is running.
 */
package com.intel.wearable.platform.timeiq.common.utils.listener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

public class ObserverHelper<E> {

    /**
     * Iteration follows insertion order, and changes made during a pass only appear in later
     * passes.
     */
    private CopyOnWriteArraySet<E> observerSet;

    public interface IObserverNotifier<E> {

        void notify(E observer);

    }

    public interface IBreakableObserverNotifier<E> {

        boolean notify(E observer);

    }

    public ObserverHelper() {
        observerSet = new CopyOnWriteArraySet<>();
    }

    public void register(E observer) throws IllegalArgumentException {
        if (observer == null) {
            throw new IllegalArgumentException("observer cannot be null");
        }
        observerSet.add(observer);
    }

    public void registerAll(Collection<E> observers) throws IllegalArgumentException {
        if (observers == null) {
            throw new IllegalArgumentException("observers cannot be null");
        }
        // Every element is checked before anything is added, so a single null rejects the whole
        // collection and leaves the set unchanged.
        for (E observer : observers) {
            if (observer == null) {
                throw new IllegalArgumentException("observers cannot be null");
            }
        }
        observerSet.addAll(observers);
    }

    public void unregister(E observer) {
        observerSet.remove(observer);
    }

    public void unregisterAll() {
        observerSet.clear();
    }

    public int size(){
        return observerSet.size();
    }

    public void notifyObservers(IObserverNotifier<E> observerNotifier) {
        for (E observer : observerSet) {
            observerNotifier.notify(observer);
        }
    }

    public void notifyObservers(Executor executor, final IObserverNotifier<E> observerNotifier) {
        // The set is read when the executor runs the task, not when this method is called, so
        // observers registered in between are included.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (E observer : observerSet) {
                    observerNotifier.notify(observer);
                }
            }
        });
    }

    public void notifyObservers(IBreakableObserverNotifier<E> breakableObserverNotifier) {
        for (E observer : observerSet) {
            // Returning true ends the pass, and observers later in the order are not called.
            if (breakableObserverNotifier.notify(observer)) {
                break;
            }
        }
    }

    public void notifyObservers(Executor executor, final IBreakableObserverNotifier<E> breakableObserverNotifier) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (E observer : observerSet) {
                    if (breakableObserverNotifier.notify(observer)) {
                        break;
                    }
                }
            }
        });
    }
}
