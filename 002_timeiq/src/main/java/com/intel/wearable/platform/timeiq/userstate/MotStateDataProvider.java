/*
 * Supplies the current mode of transport as state data, read from the places engine, and refreshes
 * it whenever the engine reports a MOT change. The engine callback onMotChange runs
 * AStateDataProvider.onDataChanged, which rereads the MOT through updateData and then notifies the
 * listener.
 */
package com.intel.wearable.platform.timeiq.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;

public class MotStateDataProvider extends AStateDataProvider implements IMotStateDataProvider, IMotChangeListener {
    private final static String  TAG = "TSO " + MotStateDataProvider.class.getSimpleName();
    protected final ITSOLogger   m_logger;
    protected final ITSOTimeUtil m_timeUtil;
    protected final IPlacesEngine	m_placesEngine;

    private MotStateDataProvider() {
        this(ClassFactory.getInstance());
    }

    private MotStateDataProvider(ClassFactory classFactory) {
        // Resolves the time and logger services from the factory and uses the places engine
        // singleton.
        this(classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class), TSOPlacesEngine.getInstance());
    }

    public MotStateDataProvider(ITSOTimeUtil timeUtil, ITSOLogger tsoLogger, IPlacesEngine placesEngine) {
        m_timeUtil = timeUtil;
        m_logger = tsoLogger;
        m_placesEngine = placesEngine;
		// With a null engine nothing is registered and updateData leaves m_data null, so getData
		// returns null.
		if (m_placesEngine != null) {
			m_placesEngine.registerMotListener(this);
		}
        // Fills m_data at construction so getData has a value before any MOT change arrives; no
        // listener is set yet, so nothing is notified.
        updateData();
    }

    @Override
    protected void updateData() {
        if (m_placesEngine != null) {
	        ResultData<MotType> motResult = m_placesEngine.getCurrentMOT();
	        // When the engine has no MOT, m_data is cleared rather than keeping a stale value; the
	        // timestamp records when the MOT was read, not when it changed.
	        if (motResult.getData() != null) {
	            m_data = new UserStateData<MotType>(motResult.getData(), m_timeUtil.getCurrentTimeMillis());
	        } else {
	            m_data = null;
	        }
        }
    }

	@Override
	public void onMotChange(MotInfo newMot) {
        // The MotInfo argument is ignored; the new value is read back from the engine by
        // updateData.
        onDataChanged();
	}

}
