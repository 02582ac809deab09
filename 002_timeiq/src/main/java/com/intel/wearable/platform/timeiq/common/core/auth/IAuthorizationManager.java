/*
 * Contract for storing a user's info together with opaque credentials and reading both back.
 */
package com.intel.wearable.platform.timeiq.common.core.auth;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;

public interface IAuthorizationManager {

    void init(TSOUserInfo userInfo, Object credentials);

    TSOUserInfo getUserInfo();

    Object getCredentials();
}
