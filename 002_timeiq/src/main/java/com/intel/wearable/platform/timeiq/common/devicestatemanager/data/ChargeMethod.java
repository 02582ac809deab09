/*
 * Enum of charging methods, whose only values are NA and AC.
 */
package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

public enum ChargeMethod
{
    NA,
    AC
}
