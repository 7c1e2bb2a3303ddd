package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * All fields stay null when their keys are absent from the JSON, so callers must check each one.
 */
public class Positioning {
    @SerializedName("in_list")
    public var fixedPositions: Array<Int>? = null
    @SerializedName("from_value") public var startPosition: Int? = null
    @SerializedName("to_value") public var endPosition: Int? = null
    @SerializedName("period") public var period: Int? = null
}
