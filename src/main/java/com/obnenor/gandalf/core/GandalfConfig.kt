/*
 * Bundles application, user and device data with a GeoIP flag; the Device is built once from the
 * Context, while country and language are read from the Context again on every access.
 */
package com.obnenor.gandalf.core

import android.content.Context
import com.obnenor.gandalf.model.config.Application
import com.obnenor.gandalf.model.config.Device
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.utils.extensions.getCountryCode
import com.obnenor.gandalf.utils.extensions.getLanguageWithRegion

data class GandalfConfig(private val context: Context,
                                  val application: Application,
                                  val user: User,
                                 var turnOffGeoIP:Boolean? ) {
    val device: Device = Device(context)
    val country: String
        get() = context.getCountryCode()
    val language: String
        get() = context.getLanguageWithRegion()
}
