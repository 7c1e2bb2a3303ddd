/*
 * Holds an Lto record that Gson fills from JSON keys and turns its optional campaign context into
 * display data: getBadgeCreative merges badge fields with tag fallbacks, and endTimeMillis derives
 * the end time.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BadgeCreative
import com.google.gson.annotations.SerializedName

data class LtoInfo(
    @SerializedName("campaign")
    val campaignName: String,

    @SerializedName("spot")
    val spot: String,

    @SerializedName("spotImage")
    internal val defaultSpotImage: String?,

    @SerializedName("startTime")
    internal val startTimeMillis: Long,

    @SerializedName("campaignInfo")
    internal val campaign: LtoCampaign?,

    @SerializedName("endTime")
    internal val offerEndTime: Long?
) {
    private val hasTimer get() = !(campaign?.ltoContext?.tag?.isTimerHidden ?: false)

    private val textLabel get() = campaign?.ltoContext?.tag?.text ?: ""

    private val type get() = campaign?.ltoContext?.tag?.name ?: ""

    /**
     * Each badge field wins when present, or else the tag name, the tag text or an empty string
     * fills in. hasTimer is false only when the chosen hidden flag is true: a null badge flag with
     * a true tag flag gives false.
     */
    fun getBadgeCreative(): BadgeCreative {
        val badge = campaign?.ltoContext?.badge
        return BadgeCreative(
            tag = badge?.tag ?: type,
            title = badge?.title ?: "",
            labelText = badge?.labelText ?: textLabel,
            image = badge?.image,
            placeholder = defaultSpotImage,
            hasTimer = (badge?.isTimerHidden ?: campaign?.ltoContext?.tag?.isTimerHidden) != true,
            lastMinutesTimer = badge?.lastMinutesTimer,
            attributes = badge?.attributes ?: emptyMap()
        )
    }

    /**
     * An explicit end time wins. Otherwise the context duration is added to the start, so a start
     * of 1000 with a duration of 500 gives 1500, and with no campaign the result is the start
     * itself.
     */
    val endTimeMillis get() = offerEndTime ?: (startTimeMillis + (campaign?.ltoContext?.duration ?: 0))
}
