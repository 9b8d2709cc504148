/*
 * Robolectric tests of ShareWifiActivity against the TotemApiRule server: the offline layout, the
 * main Wi-Fi page with its QR dialog and share text, and the guest tab. open passes the page to
 * show as an intent extra. decode reads the QR bitmap back with ZXing, so the tests check the
 * encoded text rather than the pixels.
 */
package com.torsarix.homewifi

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.torsarix.homewifi.ui.share_wifi.ShareWifiActivity
import com.torsarix.homewifi.util.SettingsManager

import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareWifiActivityTest {

    @get:Rule
    val api = TotemApiRule()

    private fun open(page: Int = 0) = Robolectric.buildActivity(ShareWifiActivity::class.java,
            Intent().putExtra(ShareWifiActivity.SELECTED_PAGE, page)).setup().get()

    private fun ShareWifiActivity.texts() = window.decorView.visibleTexts()

    /**
     * getPixels fills one ARGB int per pixel, row by row, in the form RGBLuminanceSource takes;
     * QRCodeReader throws if it finds no code.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun offlineShowsOnlyTheOfflineLayout() {
        signIn()
        // This must come after signIn, which sets the flag back to online, and before open, so the
        // activity starts offline.
        SettingsManager(org.robolectric.RuntimeEnvironment.getApplication()).isTotemOnline = false
        val share = open()
        // drop(1) skips the first visible text, which must leave exactly the offline message.
        assertEquals(listOf(share.getString(R.string.share_wifi_offline)), share.texts().drop(1))
        assertEquals(View.GONE, share.findViewById<View>(R.id.fragment_container).visibility)
    }

    @Test
    fun mainWifiSharesItsNameAndPasswordAsQrAndText() {
        signIn()
        val share = open()
        waitUntil { share.texts().containsAll(listOf("Main Wi-Fi", "Guest Wi-Fi", "Ruiz-Home", "sunflower-88")) }
        share.findViewById<View>(R.id.shareWifiButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val qr = dialog.customView!!.findViewById<ImageView>(R.id.shareMainWifiDialogQr).drawable as BitmapDrawable
        // The payload follows the WIFI:T:<type>;S:<ssid>;P:<password>;; form of Wi-Fi QR codes.
        assertEquals("WIFI:T:WPA;S:Ruiz-Home;P:sunflower-88;;", decode(qr.bitmap))

        dialog.customView!!.findViewById<View>(R.id.shareMainWifiDialogShareButton).performClick()
        // The chooser wraps the intent to share under EXTRA_INTENT. Its text puts the name and the
        // password on two lines, and the dialog must be closed afterwards.
        val chooser = shadowOf(share).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Wi-Fi: Ruiz-Home\nPassword: sunflower-88", chooser.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun guestTabShowsTheFirstGuestWifiOrSaysThereIsNone() {
        signIn()
        val share = open(1)
        // Page 1 in the extra must select the second tab.
        assertEquals(1, share.getTabLayout().selectedTabPosition)
        waitUntil { share.texts().containsAll(listOf("Ruiz-Guest", "welcome-1")) }

        // This account's network is expected to have no guest Wi-Fi, so the page must say so.
        signIn("ben@example.com", "ben-pass-2", "AA:BB:CC:00:00:02")
        val none = open(1)
        waitUntil { none.texts().containsAll(listOf("Okafor", none.getString(R.string.share_wifi_no_guest_wifi))) }
    }
}
