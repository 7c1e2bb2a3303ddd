package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * How an LTO's time limits are read: as local wall-clock time or as UTC.
 */
enum class Timezone {
    @SerializedName("local")
    LOCAL,

    /**
     * UTC limits are used as given; only LOCAL limits are shifted.
     */
    @SerializedName("utc")
    UTC
}
