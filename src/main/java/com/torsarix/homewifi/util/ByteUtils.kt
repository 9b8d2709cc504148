package com.torsarix.homewifi.util

import java.util.Locale

/**
 * Bit counts (speeds in bit/s) in the largest unit that keeps the number at 1 or more.
 */
object ByteUtils {

    private fun exponent(bits: Long, unit: Int): Int {
        var exponent = 0
        var value = bits.toDouble()
        while (value >= unit && exponent < 6) {
            value /= unit
            exponent++
        }
        return exponent
    }

    /** The number alone, with one decimal and a dot, so toDouble() reads it back: 52300000 -> "52.3". */
    fun humanReadableBitCountNoUnit(bits: Long): String =
            String.format(Locale.US, "%.1f", bits / Math.pow(1000.0, exponent(bits, 1000).toDouble()))

    /** number followed by the unit of bits: "52.3 Mbps" (si, powers of 1000) or "52.3 Mibps". */
    fun addHumanReadableBitCountUnit(bits: Long, si: Boolean, number: String): String {
        val exponent = exponent(bits, if (si) 1000 else 1024)
        val prefix = if (exponent == 0) "" else "kMGTPE"[exponent - 1] + if (si) "" else "i"
        return "$number ${prefix}bps"
    }
}
