/*
 * Builds the cloud service endpoint URLs by joining the host from SDKPreferences, a context path
 * and a per-service suffix, and keeps them in public static fields that callers read directly. The
 * field initializers run once, when the class loads. updateSettings rebuilds every URL from the
 * current host. setToCachedServer points only the base, audit and resolver URLs at the cache host,
 * or back at the main host.
 */
package com.intel.wearable.platform.timeiq.common.network.http;

import com.intel.wearable.platform.timeiq.common.core.config.SDKPreferences;

public class HttpProviderSettings
{
	public static final String TSO_CLOUD_SERVER_CONTEXT = "/CloudCoreSDK";
	/**
	 * Both contexts hold the same path, so the server and daemon base URLs come out identical.
	 */
	public static final String TSO_CLOUD_DAEMON_SERVER_CONTEXT = "/CloudCoreSDK";

	public static String m_TSOCloudServerURL = SDKPreferences.getCloudServerHost() + TSO_CLOUD_SERVER_CONTEXT;
	public static String m_TSODaemonServerURL = SDKPreferences.getCloudServerHost() + TSO_CLOUD_DAEMON_SERVER_CONTEXT;
	/**
	 * Each service URL is built from the base URL assigned just above it, so a host change reaches
	 * a service URL only when that URL is rebuilt.
	 */
	public static String m_TSOCloudAuditURL = m_TSOCloudServerURL + "/service/runtime/TSOAuditService";
	public static String m_getDBObjectURL = m_TSOCloudServerURL + "/service/runtime/tsoGetDBObjectSync";
	public static String m_clientToMasterSyncURL = m_TSOCloudServerURL + "/service/runtime/tsoClientToMasterSync";
	public static String m_resetAuditURL = m_TSOCloudServerURL + "/service/runtime/resetAuditRunTime";
	public static String m_syncSlaveDBSURLS = m_TSOCloudServerURL + "/service/runtime/tsoSlaveDBSync";
	public static String m_TSOCloudResolverURL = m_TSOCloudServerURL + "/service/runtime/resolver";
	public static String m_TSOCloudRouteTTLURL = m_TSOCloudServerURL + "/service/runtime/TTLService";
	public static String m_TSOCloudRouteETAURL = m_TSOCloudServerURL + "/service/runtime/ETAService";
	public static String m_TSOCloudCheckTokenURL = m_TSOCloudServerURL + "/service/runtime/checkToken";
	public static String m_TSOCloudDaemonPlaceDetectionURL = m_TSODaemonServerURL + "/service/runtime/runOnDemandPlaceDetection";

	/**
	 * Call this after the host preference changes, because the initializers do not run again. Any
	 * URLs set by setToCachedServer are switched back to the main host.
	 */
	public static void updateSettings(){
		// The two base URLs are reassigned first because every line below concatenates onto them.
		m_TSOCloudServerURL = SDKPreferences.getCloudServerHost() + TSO_CLOUD_SERVER_CONTEXT;
		m_TSODaemonServerURL = SDKPreferences.getCloudServerHost() + TSO_CLOUD_DAEMON_SERVER_CONTEXT;
		m_TSOCloudAuditURL = m_TSOCloudServerURL + "/service/runtime/TSOAuditService";
		m_getDBObjectURL = m_TSOCloudServerURL + "/service/runtime/tsoGetDBObjectSync";
		m_clientToMasterSyncURL = m_TSOCloudServerURL + "/service/runtime/tsoClientToMasterSync";
		m_resetAuditURL = m_TSOCloudServerURL + "/service/runtime/resetAuditRunTime";
		m_syncSlaveDBSURLS = m_TSOCloudServerURL + "/service/runtime/tsoSlaveDBSync";
		m_TSOCloudResolverURL = m_TSOCloudServerURL + "/service/runtime/resolver";
		m_TSOCloudRouteTTLURL = m_TSOCloudServerURL + "/service/runtime/TTLService";
		m_TSOCloudRouteETAURL = m_TSOCloudServerURL + "/service/runtime/ETAService";
		m_TSOCloudCheckTokenURL = m_TSOCloudServerURL + "/service/runtime/checkToken";
		m_TSOCloudDaemonPlaceDetectionURL = m_TSODaemonServerURL + "/service/runtime/runOnDemandPlaceDetection";
	}

	/**
	 * The daemon URL and the other service URLs keep whichever host they were last built with. For
	 * example, after setToCachedServer(true) the resolver URL uses the cache host while the ETA
	 * URL still uses the main host.
	 */
	public static void setToCachedServer(boolean toChached){
		String serverHost = toChached ? SDKPreferences.getCloudServerCacheHost() : SDKPreferences.getCloudServerHost();
		m_TSOCloudServerURL = serverHost + TSO_CLOUD_SERVER_CONTEXT;
		m_TSOCloudAuditURL = m_TSOCloudServerURL + "/service/runtime/TSOAuditService";
		m_TSOCloudResolverURL = m_TSOCloudServerURL + "/service/runtime/resolver";
	}
}
