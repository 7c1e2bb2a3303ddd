/*
 * Describes a weekly window from a start weekday and time to an end weekday and time, deserialized
 * by Gson through the serialized names below. The startTimeMillis and endTimeMillis getters place
 * that window relative to the current moment. They use periodDays to decide whether today is
 * inside it, then use adjustDateTime to set the time of day.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

data class ActivationPeriod(
        @SerializedName(START_DAY_PARAM) var startDay: WeekDay,
        @SerializedName(START_TIME_PARAM) var startTime: String,
        @SerializedName(END_DAY_PARAM) var endDay: WeekDay,
        @SerializedName(END_TIME_PARAM) var endTime: String,
        @SerializedName(FORCE_STOP_PARAM) var forceStop: Boolean,
        @SerializedName(ACTIVATION_LIMIT_PARAM) var activationLimit: Int? = null
) {
    /**
     * Parsing in UTC makes the parsed epoch value equal seconds since midnight, e.g. "13:45:30"
     * gives 49530, so hour 13, minute 45, second 30. The calendar's milliseconds keep their
     * current value, and malformed input makes parse throw.
     */
    private fun adjustDateTime(calendar: Calendar, time: String): Calendar {
        val format = SimpleDateFormat("HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone("UTC")
        val seconds = (format.parse(time).time / 1000).toInt()
        return calendar.apply {
            set(Calendar.HOUR_OF_DAY,seconds / 3600)
            set(Calendar.MINUTE, seconds % 3600 / 60)
            set(Calendar.SECOND, seconds % 60)
        }
    }

    val startTimeMillis: Long
        get() {
            val currentDateTime = Calendar.getInstance()

            val startDayDateTimeCalendar = currentDateTime.clone() as Calendar
            startDayDateTimeCalendar.set(Calendar.DAY_OF_WEEK, getDayIndex(startDay))

            // The comparison uses the current clock time before the start time is applied. If
            // today lies in the period and startDay falls later this week, the start moves back
            // seven days so it lies in the past. If today is outside the period and startDay has
            // passed, it moves forward seven days.
            if (periodDays.contains(getCurrentDayOfWeek())) {
                if (startDayDateTimeCalendar.timeInMillis > currentDateTime.timeInMillis) {
                    startDayDateTimeCalendar.add(Calendar.DAY_OF_WEEK, -7)
                }
            } else {
                if (startDayDateTimeCalendar.timeInMillis < currentDateTime.timeInMillis) {
                    startDayDateTimeCalendar.add(Calendar.DAY_OF_WEEK, 7)
                }
            }

            return adjustDateTime(startDayDateTimeCalendar, startTime).timeInMillis
        }

    val endTimeMillis: Long
        get() {
            val currentDateTime = Calendar.getInstance()
            val endDayDateTimeCalendar = (currentDateTime.clone() as Calendar).apply {
                set(Calendar.DAY_OF_WEEK, getDayIndex(endDay))
                // When endDay is today, the calendar equals now and is not shifted. After
                // adjustDateTime, the end can therefore fall earlier today than the current
                // moment.
                if (timeInMillis < currentDateTime.timeInMillis) {
                    add(Calendar.DAY_OF_WEEK, 7)
                }
            }
            return adjustDateTime(endDayDateTimeCalendar, endTime).timeInMillis
        }

    // Days of the week covered by the period; wraps past the end of the week when endDay precedes startDay
    internal val periodDays: Set<WeekDay>
        get() {
            val dates = arrayListOf<WeekDay>()
            WeekDay.values().forEach { date ->
                val lastDate = getDayIndex(endDay)
                val firstDate = getDayIndex(startDay)
                var include = true
                // If the end index is not below the start index, the range is contiguous: a day is
                // dropped when it lies before the start or after the end.
                if (lastDate >= firstDate) {
                    if (getDayIndex(date) < getDayIndex(startDay)
                            || getDayIndex(date) > getDayIndex(endDay)) {
                        include = false
                    }
                } else {
                    // If the period wraps, only days strictly between the end and the start are
                    // dropped, e.g. start index 5 and end index 1 keep indices 5 and up plus 1 and
                    // below.
                    if (getDayIndex(date) < getDayIndex(startDay)
                            && getDayIndex(date) > getDayIndex(endDay)) {
                        include = false
                    }
                }
                if (include) {
                    dates.add(date)
                }
            }
            return dates.toSet()
        }
}

const val START_DAY_PARAM = "start_weekday"
const val START_TIME_PARAM = "start_time"
const val END_DAY_PARAM = "end_weekday"
const val END_TIME_PARAM = "end_time"
const val FORCE_STOP_PARAM = "is_force_stop"
const val ACTIVATION_LIMIT_PARAM = "activation_period_limit"
