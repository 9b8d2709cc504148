/*
 * Builds the Wi-Fi join text for a network and draws any text as a black-on-white QR bitmap sized
 * by the ZXing matrix.
 */
package com.torsarix.homewifi.util

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object Utils {

    /**
     * Prefixes each backslash, semicolon, comma, colon and double quote with a backslash, so a;b
     * becomes a\;b.
     */
    private fun escape(value: String) = value.replace(Regex("([\\\\;,:\"])"), "\\\\$1")

    /** The standard Wi-Fi network QR text, which phone cameras offer to join. */
    fun getQR(ssid: String, password: String) = "WIFI:T:WPA;S:${escape(ssid)};P:${escape(password)};;"

    fun encodeAsBitmap(contents: String, width: Int, height: Int): Bitmap {
        val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height)
        // Row-major fill: on a width-5 matrix, index 7 reads column 2, row 1.
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
