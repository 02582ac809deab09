/*
 * Declares an empty public class with no fields or methods.
 */
package com.intel.wearable.platform.timeiq.triggers;

public class TriggersManager {
}
