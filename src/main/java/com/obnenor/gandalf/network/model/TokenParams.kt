/*
 * Token request params bundling client id, application, device and segmentation; isGeoIP defaults
 * to null.
 */
package com.obnenor.gandalf.network.model

data class TokenParams(
        val clientId: String,
        val application: ApplicationParams,
        val device: DeviceParams,
        val segmentation: SegmentationParams,
        val isGeoIP: Boolean? = null
): Params {
}
