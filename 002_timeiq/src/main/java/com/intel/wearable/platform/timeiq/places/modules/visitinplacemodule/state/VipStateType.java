/*
 * Visit-in-place phases; forceState acts only on Start and End.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

public enum VipStateType {
    Unkown,    
    StartSuspend,
    Start,
    InProgress,
    EndSuspend,
    End,
}
