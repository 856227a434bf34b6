/*
 * Runs the app once under Robolectric with native rendering, so the PNG holds real pixels rather
 * than blank canvas output. The Intent is assembled only from the properties that are set. After
 * the main looper has run for a second, the test reports what filled the content view.
 */
package com.dravonia.zhihuitou

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.dravonia.zhihuitou.base.ModuleActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start: Robolectric hosts ModuleActivity with the extras given as -DfragmentName=… and
 * -Dprecipitation2h=v1,v2,…, then prints the fragment shown and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ModuleActivity::class.java)
        System.getProperty("fragmentName")?.let { intent.putExtra("fragmentName", it) }
        // Blank pieces are dropped and the rest are trimmed, so "1, 2,,3," gives [1.0, 2.0, 3.0];
        // any non-numeric piece throws NumberFormatException and fails the run.
        System.getProperty("precipitation2h")?.let { values ->
            intent.putExtra("precipitation2h", values.split(',').filter { it.isNotBlank() }.map { it.trim().toDouble() }.toDoubleArray())
        }
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        // The main looper is paused under Robolectric, so tasks posted during setup, such as the
        // chart's setData, run only here, along with anything due within the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("shown: ${activity.fragmentManager.findFragmentById(android.R.id.content)?.javaClass?.name ?: "no fragment"}")
        val decor = activity.window.decorView
        // The decor size comes from layout; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The target directory must already exist or FileOutputStream throws; PNG is lossless, so
        // the quality argument of 100 has no effect.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screen.png (${bitmap.width}x${bitmap.height})")
    }
}
