/*
 * Builds a combined UserState from two state data providers, visited places and mode of transport,
 * and publishes it. It sets itself as the change listener on each provider; whenever either
 * reports new data, onDataChanged rebuilds the whole state from both providers' latest data and
 * hands it to onNewState, which publishes it only if it differs from the stored state.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

public class UserStateMonitor extends BaseUserStateChangeProvider
        implements IUserStateMonitor, IStateDataChangeListener {
    private final static String        TAG = "TSO " + UserStateMonitor.class.getSimpleName();
    protected final ITSOLogger         m_logger;
    protected final ITSOTimeUtil       m_timeUtil;
    protected final IVipStateDataProvider m_vipDataProvider;
    protected final IMotStateDataProvider m_motDataProvider;

    private UserStateMonitor() {
        this(ClassFactory.getInstance());
    }

    private UserStateMonitor(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOTimeUtil.class),
            classFactory.resolve(ITSOLogger.class),
            classFactory.resolve(IVipStateDataProvider.class),
            classFactory.resolve(IMotStateDataProvider.class));
    }

    public UserStateMonitor(ITSOTimeUtil timeUtil,
                            ITSOLogger logger,
                            IVipStateDataProvider vipDataProvider,
                            IMotStateDataProvider motDataProvider) {
        m_timeUtil = timeUtil;
        m_logger = logger;
        m_vipDataProvider = vipDataProvider;
        m_motDataProvider = motDataProvider;
        // For providers built on AStateDataProvider this replaces any listener set earlier, since
        // they hold only one.
        if (m_vipDataProvider != null)
            m_vipDataProvider.setStateDataChangeListener(this);
        if (m_motDataProvider != null)
            m_motDataProvider.setStateDataChangeListener(this);
        // The initial state is assigned directly, not through onNewState, so no listener is
        // notified and none can be registered yet.
        m_currentState = createNewState();
    }

    protected UserState createNewState() {
        UserStateData<VisitedPlaces> visitsData = null;
        if (m_vipDataProvider != null) {
            // The unchecked cast assumes the VIP provider's data holds VisitedPlaces; a null
            // result passes through as missing visits data.
            visitsData = (UserStateData<VisitedPlaces>) m_vipDataProvider.getData();
        }
        UserStateData<MotType> motData = null;
        if (m_motDataProvider != null) {
            motData = (UserStateData<MotType>) m_motDataProvider.getData();
        }
        // Stamped with the time of building; the last argument is passed as null.
        UserState newState = new UserState(visitsData, motData, m_timeUtil.getCurrentTimeMillis(), null);
        m_logger.addToLog(false, TAG, "new state:\n" + newState);
        return newState;
    }

    @Override
    public void onDataChanged() {
        // A change from either provider rebuilds from both, so each published state pairs the
        // latest data of each provider.
        onNewState(createNewState());
    }
}
