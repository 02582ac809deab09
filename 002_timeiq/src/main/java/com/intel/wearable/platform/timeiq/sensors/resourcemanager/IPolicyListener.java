/*
 * Callbacks fired when the active power policy changes or high-accuracy location sampling toggles.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;

public interface IPolicyListener {

    void onPolicyChange(PolicyChangeInfo policyChangeInfo);

    void onLocationSampleChange(boolean isHighAccuracySampling);
}
