package com.obnenor.gandalf.model.config

/**
 * Screen orientation the host app supports; value is what requests send.
 */
enum class Orientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    BOTH("both"),
    /**
     * These strings go out in requests, so changing one changes what the server receives.
     */
    UNKNOWN("unknown")
}
