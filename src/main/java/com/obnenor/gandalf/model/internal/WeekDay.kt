/*
 * Week days as Gson reads them, in lowercase, mapped to and from java.util.Calendar day numbers so
 * the current day can be compared with configured ones.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName
import java.util.Calendar

enum class WeekDay {
    @SerializedName("monday")
    MONDAY,

    @SerializedName("tuesday")
    TUESDAY,

    @SerializedName("wednesday")
    WEDNESDAY,

    @SerializedName("thursday")
    THURSDAY,

    @SerializedName("friday")
    FRIDAY,

    @SerializedName("saturday")
    SATURDAY,

    @SerializedName("sunday")
    SUNDAY
}

/**
 * The Calendar.DAY_OF_WEEK value of the day (Calendar.SUNDAY is 1).
 */
fun getDayIndex(day: WeekDay): Int = when (day) {
    WeekDay.MONDAY -> Calendar.MONDAY
    WeekDay.TUESDAY -> Calendar.TUESDAY
    WeekDay.WEDNESDAY -> Calendar.WEDNESDAY
    WeekDay.THURSDAY -> Calendar.THURSDAY
    WeekDay.FRIDAY -> Calendar.FRIDAY
    WeekDay.SATURDAY -> Calendar.SATURDAY
    WeekDay.SUNDAY -> Calendar.SUNDAY
}

/**
 * Reads DAY_OF_WEEK in the default time zone. The first call cannot fail, because the seven days
 * cover every Calendar value; on a Wednesday Calendar gives 4, which getDayIndex returns for
 * WEDNESDAY.
 */
fun getCurrentDayOfWeek(): WeekDay {
    val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    return WeekDay.values().first { getDayIndex(it) == today }
}
