package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

public class NativeElementParam {
    /**
     * Reading this before deserialization assigns it throws UninitializedPropertyAccessException.
     */
    @SerializedName("name")
    public lateinit var name: String
    @SerializedName("type")
    public lateinit var type: String
    @SerializedName("choices")
    public var choices: List<String>? = null
}
