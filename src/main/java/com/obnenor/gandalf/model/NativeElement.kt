package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

public class NativeElement {
    /**
     * Reading this before deserialization assigns it throws UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    public lateinit var name: String
    @SerializedName("type")
    public var type: String? = null
    @SerializedName("params")
    public var params: List<NativeElementParam>? = null
}
