/*
 * Pairs each impression data parameter with the string key held in key.
 */
package com.obnenor.gandalf.analytics.model

internal enum class ImpressionDataParam(val key: String) {
    AD_UNIT_ID("adUnitId"),
    NETWORK_NAME("networkName")
}
