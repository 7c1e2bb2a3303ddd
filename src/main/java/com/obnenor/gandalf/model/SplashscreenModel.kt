/*
 * Gson model pairing a splash screen type string with its timing context.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class SplashscreenModel {
    @SerializedName(value = "context")
    lateinit var context: SplashscreenContext

    @SerializedName(value = "type")
    lateinit var type: String
}
