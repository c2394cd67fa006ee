package lorvabex.client.fragments

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lorvabex.testing.StubServerTest
import org.robolectric.Shadows.shadowOf
import java.time.Duration

private fun texts(v: View, id: Int): List<String> = if (v.id == id && v is TextView) listOf(v.text.toString())
    else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) } else emptyList()

/**
 * The newest snackbar's text once [done] holds. Moves the clock on 100 ms a round, so a queued
 * snackbar gets to replace the one shown.
 */
fun StubServerTest.snack(a: Activity, done: (String?) -> Boolean): String {
    val last = { texts(a.window.decorView, com.google.android.material.R.id.snackbar_text).lastOrNull() }
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done(last()) }
    return last()!!
}
