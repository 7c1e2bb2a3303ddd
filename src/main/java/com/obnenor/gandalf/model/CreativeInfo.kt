/*
 * Gson-mapped texts, images, buttons and attributes of a creative; every field is nullable, so
 * absent JSON keys leave null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class CreativeInfo {

    /**
     * Creative key
     */
    @SerializedName("key")
    var id: String? = null

    /**
     * Title text
     */
    @SerializedName("title")
    var title: String? = null

    /**
     * Filled from the JSON body key.
     */
    @SerializedName("body")
    var message: String? = null

    @SerializedName("portrait")
    var portrait: String? = null

    @SerializedName("landscape")
    var landscape: String? = null

    @SerializedName("close_btn")
    var closeBtn: String? = null

    @SerializedName("action_btn")
    var actionBtn: String? = null

    /**
     * Integer from close_button_show_timeout; null when absent.
     */
    @SerializedName("close_button_show_timeout")
    var showButtonTimeout: Int? = null

    @SerializedName("url")
    var pageUrl: String? = null

    @SerializedName("lang")
    var language: String? = null

    /**
     * Filled from the value key; under Gson's default object mapping, JSON numbers arrive here as
     * Double.
     */
    @SerializedName("value")
    var attributes: Map<String, Any>? = null

    @SerializedName("customs")
    var customAttributes: Map<String, Any>? = null
}
