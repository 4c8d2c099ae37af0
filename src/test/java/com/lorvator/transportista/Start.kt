/*
 * Runs MainActivity through Robolectric with native graphics, draws its window into a bitmap and
 * writes it as a PNG. main gives the class to JUnitCore so that Robolectric's runner builds the
 * activity, prints any failure traces and exits with 0 on success, 1 otherwise.
 */
package com.lorvator.transportista

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Not a test: `main` starts MainActivity under Robolectric and saves what it shows to a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the backend's answers time to arrive (version, saved session).
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        // The bitmap takes the decor view's size; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The start.out system property sets the output file, with target/start.png as the
        // default.
        val out = File(System.getProperty("start.out", "target/start.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity iniciada: ${view.width}x${view.height}, imagen en $out")
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
}
