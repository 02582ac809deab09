/*
 * Reports whether a user is logged in and supplies their info and credentials.
 */
package com.intel.wearable.platform.timeiq.api.common.auth;

public interface IAuthCredentialsProvider {
	boolean isUserLoggedIn();

	TSOUserInfo getUserInfo();
	Object getCredentials();
}
