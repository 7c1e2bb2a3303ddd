/*
 * Builds the JSON-RPC payloads that the network client sends. Each function fixes the method name,
 * wraps its arguments in the matching params model and uses request id "1" unless the caller
 * passes another. The token request takes all of its fields from the SDK configuration.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.network.model.ApplicationParams
import com.obnenor.gandalf.network.model.ContextParams
import com.obnenor.gandalf.network.model.DeviceParams
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.SegmentationParams
import com.obnenor.gandalf.network.model.StoreParams
import com.obnenor.gandalf.network.model.TokenParams

/**
 * This is the id every builder below uses when the caller passes none.
 */
internal const val DEFAULT_REQUEST_ID = "1"

internal fun contextRequestPayload(
    id: String = DEFAULT_REQUEST_ID,
    disabledCampaignTypes: Set<String>
): JSONRPCPayload {
    return JSONRPCPayload(
        id = id,
        method = "getContext",
        params = ContextParams(disabledCampaignTypes)
    )
}

internal fun storeRequestPayload(
    model: String,
    objects: List<Any>,
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    return JSONRPCPayload(
        id = id,
        method = "store",
        params = StoreParams(model = model, objects = objects)
    )
}

/**
 * Leaves params unset, and the caller sends the token in the Authorization header.
 */
internal fun tokenReissueRequestPayload(id: String = DEFAULT_REQUEST_ID): JSONRPCPayload =
    JSONRPCPayload(
        id = id,
        method = "reissueToken"
    )

internal fun tokenRequestPayload(
    config: GandalfConfig,
    id: String = DEFAULT_REQUEST_ID
): JSONRPCPayload {
    val application = ApplicationParams(
        name = config.application.name,
        version = config.application.version
    )

    val device = DeviceParams(
        name = config.device.name,
        version = config.device.version
    )

    // Locale comes from the top-level config, while launch data and orientation come from the
    // application section. The orientation is sent through its value property.
    val segmentation = SegmentationParams(
        lang = config.language,
        country = config.country,
        launchDate = config.application.firstLaunchDate,
        launchAt = config.application.firstLaunchInSeconds,
        newUser = config.user.isNewUser,
        orientation = config.application.supportedOrientation.value
    )

    // isGeoIP is false only when turnOffGeoIP is true. Both false and null give null, so
    // turnOffGeoIP = null yields isGeoIP = null.
    return JSONRPCPayload(
        id = id,
        method = "getToken",
        params =
        TokenParams(
            clientId = config.user.id,
            application = application,
            device = device,
            segmentation = segmentation,
            isGeoIP = if (config.turnOffGeoIP == true) false else null
        )
    )
}
