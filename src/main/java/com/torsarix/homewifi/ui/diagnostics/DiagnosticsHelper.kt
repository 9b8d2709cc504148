package com.torsarix.homewifi.ui.diagnostics

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.DiagnosticEntity

/**
 * Coverage comes from the devices the diagnostic rated fair or poor; 5 GHz interference from the
 * share of airtime taken by other networks.
 */
object DiagnosticsHelper {

    private const val INTERFERENCE_MEDIUM = 30
    private const val INTERFERENCE_HIGH = 60

    fun getUnstableInternetLabel(download: Double, limit: Double) =
            if (download < limit) R.string.diagnostics_unstable_internet else R.string.diagnostics_stable_internet

    fun getCoverageLabel(item: DiagnosticEntity) = when {
        item.serviceQualityPoorDevices.isNotEmpty() -> "Poor coverage: ${item.serviceQualityPoorDevices.size} devices"
        item.serviceQualityFairDevices.isNotEmpty() -> "Fair coverage: ${item.serviceQualityFairDevices.size} devices"
        else -> "Good coverage"
    }

    fun getCoverageIcon(item: DiagnosticEntity) = when {
        item.serviceQualityPoorDevices.isNotEmpty() -> R.drawable.ic_quality_poor
        item.serviceQualityFairDevices.isNotEmpty() -> R.drawable.ic_quality_fair
        else -> R.drawable.ic_quality_good
    }

    fun getInterference5GhzLabel(item: DiagnosticEntity) = when {
        item.interference5Ghz >= INTERFERENCE_HIGH -> "High 5 GHz interference (${item.interference5Ghz}%)"
        item.interference5Ghz >= INTERFERENCE_MEDIUM -> "Medium 5 GHz interference (${item.interference5Ghz}%)"
        else -> "Low 5 GHz interference (${item.interference5Ghz}%)"
    }

    fun getInterference5GhzIcon(item: DiagnosticEntity) = when {
        item.interference5Ghz >= INTERFERENCE_HIGH -> R.drawable.ic_quality_poor
        item.interference5Ghz >= INTERFERENCE_MEDIUM -> R.drawable.ic_quality_fair
        else -> R.drawable.ic_quality_good
    }
}
