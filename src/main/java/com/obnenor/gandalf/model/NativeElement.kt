/*
 * Gson-filled element. Reading name before it is set throws, while type and params may stay null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class NativeElement {
    @SerializedName("name")
    lateinit var name: String
    @SerializedName("type")
    var type: String? = null
    @SerializedName("params")
    var params: List<NativeElementParam>? = null
}
