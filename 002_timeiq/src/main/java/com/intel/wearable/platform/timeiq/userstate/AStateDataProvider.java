/*
 * Base for providers that cache one piece of user state data in m_data and notify a single
 * listener, set by setter, when it changes; subclasses implement updateData to refresh it.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

public abstract class AStateDataProvider implements IStateDataProvider {

    protected IStateDataChangeListener m_listener;
    protected UserStateData<?>         m_data;

    @Override
    public void setStateDataChangeListener(IStateDataChangeListener listener) {
        m_listener = listener;
    }

    @Override
    public UserStateData<?> getData() {
        return m_data;
    }

    protected void notifyListener() {
        if (m_listener != null) {
            m_listener.onDataChanged();
        }
    }

    /**
     * Refreshes before notifying so a listener calling getData sees the new value.
     */
    protected void onDataChanged() {
        updateData();
        notifyListener();
    }

    protected abstract void updateData();
}
