// Stand-in for the game toolbox's feature list (com.ssy185.sdk.common.base.inerface.GmtFeature).
package com.ssy185.sdk.common.base.inerface;

public enum GmtFeature {
    SPEED,
    SIMULATE_CLICK,
    PIP,
    SCREEN_RECORD
}
