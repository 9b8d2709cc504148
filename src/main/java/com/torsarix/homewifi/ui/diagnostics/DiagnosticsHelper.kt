/*
 * Rates a diagnostic on two levels from 0 to 2, coverage and 5 GHz interference, and maps each
 * level to a shared icon or an English label. It also picks the stable or unstable Internet label
 * from a download speed and a limit.
 */
package com.torsarix.homewifi.ui.diagnostics

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.DiagnosticEntity

/**
 * Coverage comes from the devices the diagnostic rated fair or poor; 5 GHz interference from the
 * share of airtime taken by other networks. Levels: 0 good, 1 fair, 2 poor.
 */
object DiagnosticsHelper {

    /**
     * Indexed by level, so the order good, fair, poor must match the numbers 0, 1, 2.
     */
    private val icons = listOf(R.drawable.ic_quality_good, R.drawable.ic_quality_fair, R.drawable.ic_quality_poor)

    /**
     * The comparison is strict, so a download equal to the limit counts as stable. For example,
     * 9.9 against a limit of 10 is unstable.
     */
    fun getUnstableInternetLabel(download: Double, limit: Double) =
            if (download < limit) R.string.diagnostics_unstable_internet else R.string.diagnostics_stable_internet

    /**
     * Poor wins over fair: a diagnostic with both poor and fair devices counts as poor.
     */
    private fun coverage(item: DiagnosticEntity) = when {
        item.serviceQualityPoorDevices.isNotEmpty() -> 2
        item.serviceQualityFairDevices.isNotEmpty() -> 1
        else -> 0
    }

    /**
     * For example, 29 gives 0, 30 and 59 give 1, and 60 gives 2.
     */
    private fun interference(item: DiagnosticEntity) = when {
        item.interference5Ghz >= 60 -> 2
        item.interference5Ghz >= 30 -> 1
        else -> 0
    }

    fun getCoverageLabel(item: DiagnosticEntity) = when (coverage(item)) {
        // Counts only the devices of the chosen level, so fair devices go unmentioned whenever any
        // device is poor.
        2 -> "Poor coverage: ${item.serviceQualityPoorDevices.size} devices"
        1 -> "Fair coverage: ${item.serviceQualityFairDevices.size} devices"
        else -> "Good coverage"
    }

    fun getCoverageIcon(item: DiagnosticEntity) = icons[coverage(item)]

    /**
     * For example, 45 gives "Medium 5 GHz interference (45%)".
     */
    fun getInterference5GhzLabel(item: DiagnosticEntity) =
            "${listOf("Low", "Medium", "High")[interference(item)]} 5 GHz interference (${item.interference5Ghz}%)"

    fun getInterference5GhzIcon(item: DiagnosticEntity) = icons[interference(item)]
}
