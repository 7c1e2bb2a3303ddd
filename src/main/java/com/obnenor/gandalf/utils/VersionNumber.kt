/*
 * Parses dotted version strings into lists of integers and compares them numerically. The
 * constructor strips whitespace, keeps the leading digits of each dot-separated part, and drops
 * trailing zeros. Every comparison goes through compareSubversionNumbers, which treats missing
 * parts as zero. String overloads parse the other side first, and compareTo, equals and hashCode
 * rest on the same trimmed list.
 */
package com.obnenor.gandalf.utils

/**
 * Pads the shorter list with zeros. For example, [1,2] against [1,2,0,1] ties up to index 2, then
 * 0 < 1 at index 3, so the result is -1.
 */
fun compareSubversionNumbers(subversionsA: List<Int>, subversionsB: List<Int>): Int {
    val subversionsALength: Int = subversionsA.size
    val subversionsBLength: Int = subversionsB.size
    val subversionsMaxLength: Int = subversionsALength.coerceAtLeast(subversionsBLength)

    for (i in 0 until subversionsMaxLength) {
        if ((if (i < subversionsALength) subversionsA[i] else 0) > (if (i < subversionsBLength) subversionsB[i] else 0))
            return 1
        else if ((if (i < subversionsALength) subversionsA[i] else 0) < (if (i < subversionsBLength) subversionsB[i] else 0))
            return -1
    }

    return 0
}

/**
 * An empty sequence returns false, so an empty part such as the one from "1..2" goes to the prefix
 * branch.
 */
fun isNumeric(cs: CharSequence): Boolean {
    val sz: Int = cs.length
    if (sz > 0) {
        for (i in 0 until sz) {
            if (Character.isDigit(cs[i]) == false)
                return false
        }

        return true
    } else {
        return false
    }
}

/**
 * Keeps only the first nine characters, so the value always fits in an Int. For example,
 * "12345678901" becomes 123456789.
 */
fun safeParseInt(numbers: String): Int {
    return if (numbers.length > 9)
        numbers.substring(0, 9).toInt()
    else
        numbers.toInt()
}

class VersionNumber(private val versionString: String) : Comparable<VersionNumber> {
    private val subversionNumbers = mutableListOf<Int>()

    init {
        initVersion()
    }

    private fun initVersion() {
        val versionNumbersString: List<String> = versionString.replace("\\s".toRegex(), "").split(".")
        val versionNumbersInt = mutableListOf<Int>()

        for (number in versionNumbersString) {
            when {
                isNumeric(number) ->
                    versionNumbersInt.add(safeParseInt(number))
                else -> {
                    // Keeps the leading digits of a mixed part, so "3beta" adds 3. A part with no
                    // leading digit, such as "rc1", adds nothing, which moves every later part one
                    // position earlier.
                    for (i in number.indices) {
                        if (!Character.isDigit(number[i])) {
                            if (i > 0)
                                versionNumbersInt.add(safeParseInt(number.substring(0, i)))
                            break
                        }
                    }
                }
            }
        }

        subversionNumbers.addAll(versionNumbersInt)

        while (subversionNumbers.isNotEmpty() && subversionNumbers.lastIndexOf(0) == subversionNumbers.size - 1)
            subversionNumbers.removeAt(subversionNumbers.lastIndexOf(0))
    }

    fun isEqual(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) == 0
    }

    fun isEqual(otherVersion: String): Boolean {
        return isEqual(VersionNumber(otherVersion))
    }

    fun isAtLeast(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) >= 0
    }

    fun isAtLeast(otherVersion: String): Boolean {
        return isAtLeast(VersionNumber(otherVersion))
    }

    fun isLowerThan(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) < 0
    }

    fun isLowerThan(otherVersion: String): Boolean {
        return isLowerThan(VersionNumber(otherVersion))
    }

    fun isNotMore(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) <= 0
    }

    fun isNotMore(otherVersion: String): Boolean {
        return isNotMore(VersionNumber(otherVersion))
    }

    fun isHigherThan(otherVersion: VersionNumber): Boolean {
        return compareSubversionNumbers(this.subversionNumbers, otherVersion.subversionNumbers) > 0
    }

    fun isHigherThan(otherVersion: String): Boolean {
        return isHigherThan(VersionNumber(otherVersion))
    }

    override fun toString(): String {
        return versionString
    }

    override fun compareTo(other: VersionNumber): Int {
        return if (isEqual(other)) 0 else if (isLowerThan(other)) -1 else 1
    }

    /**
     * Versions that compare as unequal fall back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is VersionNumber && isEqual(other))
            true
        else
            super.equals(other)
    }

    /**
     * Equal versions always have identical trimmed lists, so hashCode agrees with equals.
     */
    override fun hashCode(): Int {
        return 31 + subversionNumbers.hashCode()
    }
}
