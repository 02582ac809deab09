package com.intel.wearable.platform.timeiq.sensors.datatypes.userinput;

/**
 * Kind of user input carried by UserInputData. Stored by constant name; the code names no
 * constant yet.
 */
public enum UserInputType {
}
