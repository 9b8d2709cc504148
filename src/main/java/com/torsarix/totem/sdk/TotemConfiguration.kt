package com.torsarix.totem.sdk

import android.content.Context

/** Empty or null fields are filled from AndroidManifest meta-data by [TotemSdk]. */
data class TotemConfiguration(var url: String?, var clientId: String?, var clientSecret: String?)

class TotemContextConfiguration(val context: Context, val configuration: TotemConfiguration)
