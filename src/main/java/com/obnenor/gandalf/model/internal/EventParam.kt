/*
 * Describes one condition on an event parameter, filled in by Gson, and tests it against an input
 * map. match looks up the named input and dispatches on the declared type to a typed matcher,
 * which casts both the input and the expected value before applying the operation. A missing key,
 * a failed cast, or an unknown type or operation yields false rather than an error.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

class EventParam {
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("operation")
    lateinit var operation: String

    @SerializedName("value")
    var value: Any? = null
}

/**
 * matchDate renders numeric epoch-millisecond inputs with this formatter as yyyy-MM-dd text, using
 * the JVM default time zone.
 */
internal val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

/**
 * An absent or null input counts as no match, so even isnot, notin and != conditions fail when the
 * key is missing.
 */
internal fun EventParam.match(input: Map<String, Any?>): Boolean {
    val rawInput = input[name] ?: return false

    return when (type) {
        "choice" -> matchChoice(rawInput)
        "string" -> matchString(rawInput)
        "int" -> matchInt(rawInput)
        "bool" -> matchBool(rawInput)
        "date" -> matchDate(rawInput)
        "float" -> matchFloat(rawInput)
        "datetime" -> matchDateTime(rawInput)
        else -> false
    }
}

private fun EventParam.matchBool(rawInput: Any): Boolean {
    val input = rawInput as? Boolean ?: return false
    val value = value as? Boolean ?: return false

    return when (operation) {
        "is" -> value == input
        "isnot" -> value != input
        else -> false
    }
}

private fun EventParam.matchChoice(rawInput: Any): Boolean {
    val input = rawInput as? String ?: return false
    val value = value as? List<*> ?: return false

    return when (operation) {
        "in" -> value.contains(input)
        "notin" -> !value.contains(input)
        else -> false
    }
}

/**
 * Dates are compared as strings, which orders them by date only because year, month and day are
 * fixed-width and in that order. String inputs are used as given, so they must already be in that
 * format.
 */
private fun EventParam.matchDate(rawInput: Any): Boolean {
    val value = value as? String ?: return false
    val input = when (rawInput) {
        is Number -> dateFormatter.format(rawInput.toLong())
        is String -> rawInput
        else -> return false
    }

    return when (operation) {
        "=" -> input == value
        "!=" -> input != value
        ">" -> input > value
        "<" -> input < value
        ">=" -> input >= value
        "<=" -> input <= value
        else -> false
    }
}

/**
 * The expected value is in seconds, while the input is read as milliseconds and divided by 1000
 * with truncation, so an input of 1500 compares as 1.
 */
private fun EventParam.matchDateTime(rawInput: Any): Boolean {
    val value = (value as? Number)?.toLong() ?: return false
    val input = (rawInput as? Number)?.toLong()?.div(1000) ?: return false

    return when (operation) {
        "=" -> input == value
        "!=" -> input != value
        ">" -> input > value
        "<" -> input < value
        ">=" -> input >= value
        "<=" -> input <= value
        else -> false
    }
}

private fun EventParam.matchFloat(rawInput: Any): Boolean {
    val input = (rawInput as? Number)?.toFloat() ?: return false
    val value = (value as? Number)?.toFloat() ?: return false

    return when (operation) {
        "=" -> input == value
        "!=" -> input != value
        ">" -> input > value
        "<" -> input < value
        ">=" -> input >= value
        "<=" -> input <= value
        else -> false
    }
}

/**
 * toInt truncates both sides toward zero, so 3.9 and 3 compare equal.
 */
private fun EventParam.matchInt(rawInput: Any): Boolean {
    val input = (rawInput as? Number)?.toInt() ?: return false
    val value = (value as? Number)?.toInt() ?: return false

    return when (operation) {
        "=" -> input == value
        "!=" -> input != value
        ">" -> input > value
        "<" -> input < value
        ">=" -> input >= value
        "<=" -> input <= value
        else -> false
    }
}

/**
 * For match, the expected value is compiled as a regex and succeeds if it occurs anywhere in the
 * input, not only when it matches the whole string.
 */
private fun EventParam.matchString(rawInput: Any): Boolean {
    val input = rawInput as? String ?: return false
    val value = value as? String ?: return false

    return when (operation) {
        "=" -> input == value
        "!=" -> input != value
        "match" -> value.toRegex().containsMatchIn(input)
        else -> false
    }
}
