/*
 * Gson-filled positioning that holds a fixed position list plus start, end and period values, any
 * of which may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class Positioning {
    @SerializedName("in_list")
    var fixedPositions: Array<Int>? = null
    @SerializedName("from_value") var startPosition: Int? = null
    @SerializedName("to_value") var endPosition: Int? = null
    @SerializedName("period") var period: Int? = null
}
