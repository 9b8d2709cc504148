/*
 * Click listener for the share dialog. It builds a plain-text send intent with the name and
 * password held by ShareWifiDialog, shows the system chooser, then closes the dialog.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.torsarix.homewifi.R

/**
 * Hands the network's name and password to Android's share sheet, then closes the dialog.
 */
class ShareWifiDialogShareListener(private val view: View, private val shareWifiDialog: ShareWifiDialog,
                                   private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(clicked: View) {
        // The context comes from the constructor's view, not from the clicked view.
        val context = view.context
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_wifi_text, shareWifiDialog.ssid, shareWifiDialog.password))
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_wifi_share)))
        // The dialog closes right after the chooser starts, not after the user picks a target.
        dialog.dismiss()
    }
}
