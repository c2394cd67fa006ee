package lorvabex.client.fragments

import android.app.Activity
import android.os.Looper
import lorvabex.testing.StubServerTest
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The newest snackbar's text once [done] holds. Moves the clock on 100 ms a round, so a queued
 * snackbar gets to replace the one shown.
 */
fun StubServerTest.snack(activity: Activity, done: (String?) -> Boolean): String {
    val last = { snackTexts(activity).lastOrNull() }
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done(last()) }
    return last()!!
}
