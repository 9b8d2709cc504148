// Stand-in for the FinestWebView library (not served by any registry): the page opens in the
// device's browser instead of an in-app web view.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri

class FinestWebView {

    class Builder(private val activity: Activity) {

        fun show(url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
