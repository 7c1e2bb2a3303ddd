/*
 * Tag carrying a name, optional text and a timer-hidden flag that LtoInfo reads.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

data class LtoTag(
    @SerializedName("name") var name: String,
    @SerializedName("is_timer_hidden") var isTimerHidden: Boolean= false,
    @SerializedName("text") var text: String? = null
)
