/*
 * Gson-mapped cache payload holding LtoInfo entries under the state key, empty by default.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

data class LtoCacheModel(
    @SerializedName("state")
    val ltoState: List<LtoInfo> = listOf()
)
