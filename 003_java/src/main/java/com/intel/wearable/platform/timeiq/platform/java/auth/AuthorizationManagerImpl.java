/*
 * Holds the signed-in user's info and credentials so they can be looked up later. init stores both
 * values as given and replaces any earlier ones. The two getters return them unchanged, so both
 * return null until init has been called. The constructors chain from the no-argument form,
 * through the ClassFactory form that resolves an ITSOLogger, to the one that stores the logger.
 */
package com.intel.wearable.platform.timeiq.platform.java.auth;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;

/**
 * Authorization manager implementation.
 * <p/>
 */
public class AuthorizationManagerImpl implements IAuthorizationManager {
    ///members
    private static final String TAG = "TSO " + AuthorizationManagerImpl.class.getName();

    ///members
    private final ITSOLogger m_logger;

    private TSOUserInfo m_userInfo;
    private Object m_credentials;

    /**
     * Initialize a new instance of the AuthorizationManagerImpl class
     */
    public AuthorizationManagerImpl() {
        this(ClassFactory.getInstance());
    }

    public AuthorizationManagerImpl(ClassFactory classFactory) {
        this(classFactory.<ITSOLogger>resolve(ITSOLogger.class));
    }

    public AuthorizationManagerImpl(ITSOLogger logger) {
        ///members init
        m_logger = logger;

    }

    @Override
    public void init(TSOUserInfo userInfo, Object credentials) {
        // No copy or check is made, so null values are stored as they are.
        m_userInfo = userInfo;
        m_credentials = credentials;
    }

    @Override
    public TSOUserInfo getUserInfo() {
        return m_userInfo;
    }

    @Override
    public Object getCredentials() {
        return m_credentials;
    }
}
