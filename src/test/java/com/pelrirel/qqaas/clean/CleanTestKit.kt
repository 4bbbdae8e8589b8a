package com.pelrirel.qqaas.clean

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** For answers of the stand-in server, which come on other threads. */
fun waitFor(done: () -> Boolean) {
    repeat(400) { if (done()) return; Thread.sleep(25); idle(25) }
    fail("timed out")
}

fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

fun Intent.opens(cls: Class<*>) = also { assertEquals(cls.name, component!!.className) }
