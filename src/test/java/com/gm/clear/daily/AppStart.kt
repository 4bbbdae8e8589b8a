/*
 * Drives the app's launch under Robolectric against StandInServer, which is stopped in finally
 * whatever fails. The splash activity is built first, and an AgreementDialog is agreed to only if
 * one is showing. The activity the splash asked to start is then built into MainActivity. After
 * the looper and background threads have run, the visible texts of its window are printed and the
 * window is drawn to a bitmap.
 */
package com.gm.clear.daily

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.agreement.AgreementDialog
import com.gm.clear.daily.ui.splash.SplashActivityZs
import com.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The app's start, not a test (the test command leaves it out): runs the launcher under Robolectric with
 * the stand-in server up, agrees, then prints what the main screen shows and writes target/main-screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Walks depth first in layout order; a hidden group drops its whole subtree, and blank
     * TextViews are skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        StandInServer.start()
        try {
            val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
            // Runs posted main-thread work so the splash can show its dialog or request the next
            // activity.
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AgreementDialog?)?.let {
                println("consent dialog: " + texts(it.window!!.decorView).joinToString(" | "))
                it.findViewById<View>(R.id.tv_agree).performClick()
            }
            // Robolectric only records the start; building MainActivity from that same intent
            // keeps its extras.
            val opened = shadowOf(splash).nextStartedActivity
            println("the launcher opened " + opened.component!!.className)
            val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
            // Twenty rounds move the looper clock 5 s in all, while about 2 s of real sleep lets
            // network threads answer.
            for (i in 1..20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
                Thread.sleep(100)
            }
            val screen = main.window.decorView
            println("main screen (" + main.javaClass.simpleName + "), splash closed: " + splash.isFinishing)
            texts(screen).forEach { println("  " + it) }
            // The decor view must already be laid out, since createBitmap throws on a zero width
            // or height.
            val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(picture))
            // Relative to the working directory; the target folder must exist or opening the
            // stream fails.
            val file = File("target/main-screen.png")
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: " + file.absolutePath)
        } finally {
            StandInServer.stop()
        }
    }
}
