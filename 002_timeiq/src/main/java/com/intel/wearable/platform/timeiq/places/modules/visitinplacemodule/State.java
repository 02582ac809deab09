package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

/**
 * Whether a visited place event starts or ends a visit; stored by name.
 */
public enum State {
    START, END
}
