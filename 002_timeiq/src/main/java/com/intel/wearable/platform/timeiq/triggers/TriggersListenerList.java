/*
 * Collects the triggers that belong to a single listener id. getList returns the backing list
 * itself, so later add calls show up in it and callers can change it directly.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a listener of types of {@link ITriggerInner}
 *
 */
public class TriggersListenerList<TriggerType extends ITriggerInner> {

	private Collection<TriggerType> list = new ArrayList<>();
	private final String m_listenerId;

	public TriggersListenerList(String listenerId) {
		m_listenerId = listenerId;
	}

	public String getListenerId() {
		return m_listenerId;
	}

	public void add(TriggerType trigger) {
		list.add( trigger);
	}

	public Collection<TriggerType> getList() {
		return list;
	}
}
