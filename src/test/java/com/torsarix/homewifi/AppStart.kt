package com.torsarix.homewifi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas

import java.io.File

import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command. Launches the app's launcher activity in Robolectric
 * against the Totem API the manifest names, prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val view = Robolectric.buildActivity(screen, launcher).setup().get().window.decorView
        println("${screen.simpleName} shows:\n" + view.visibleTexts().joinToString("\n"))
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/app-start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/app-start.png")
    }
}
