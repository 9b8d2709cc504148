/*
 * Builds and shows a dialog with a QR code for the given SSID and password, plus share and cancel
 * buttons. The share button's click is handled by ShareWifiDialogShareListener, which receives the
 * view, this object and the dialog.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.torsarix.homewifi.R
import com.torsarix.homewifi.util.Utils

class ShareWifiDialog(private val context: Context, val ssid: String, val password: String) {

    private val view: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_share_main_wifi, null)
    }

    fun show() {
        val dialog = MaterialDialog.Builder(context)
                .customView(view, true)
                .build()

        // Converts 120 dp to pixels at the current density, so the QR bitmap is square and the
        // same physical size on every screen; for example, density 3.0 gives 360 px, and toInt
        // drops any fraction.
        val dimensionInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120F, view.resources.displayMetrics)

        val contents = Utils.getQR(ssid, password)
        view.findViewById<ImageView>(R.id.shareMainWifiDialogQr).setImageBitmap(Utils.encodeAsBitmap(contents, dimensionInDp.toInt(), dimensionInDp.toInt()))

        view.findViewById<Button>(R.id.shareMainWifiDialogShareButton).setOnClickListener(ShareWifiDialogShareListener(view, this, dialog))

        view.findViewById<Button>(R.id.shareMainWifiDialogShareButtonCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
