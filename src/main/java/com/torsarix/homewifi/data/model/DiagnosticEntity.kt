/*
 * Flattens an SDK Diagnostic into a snapshot with no nullable fields, so the display code never
 * has to null-check the end date or the device lists.
 */
package com.torsarix.homewifi.data.model

import com.torsarix.totem.sdk.api.models.Diagnostic

/** Speeds in kbit/s; interference5Ghz in percent of the airtime. */
data class DiagnosticEntity(val id: String, val endDate: String, val speedTestDownload: Long, val speedTestUpload: Long,
                            val interference5Ghz: Int, val serviceQualityFairDevices: List<String>,
                            val serviceQualityPoorDevices: List<String>) {

    /**
     * A null end_date becomes "" and null device lists become empty lists. Speeds and interference
     * are passed on as given.
     */
    constructor(diagnostic: Diagnostic) : this(diagnostic.id, diagnostic.end_date ?: "", diagnostic.speed_test_download,
            diagnostic.speed_test_upload, diagnostic.interference_5ghz, diagnostic.service_quality_fair_devices ?: emptyList(),
            diagnostic.service_quality_poor_devices ?: emptyList())
}
