/*
 * Holds the API endpoint and client credentials, paired with an Android context.
 */
package com.torsarix.totem.sdk

import android.content.Context

data class TotemConfiguration(var url: String?, var clientId: String?, var clientSecret: String?)

class TotemContextConfiguration(val context: Context, val configuration: TotemConfiguration)
