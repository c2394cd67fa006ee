package lorvabex.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import brokerstub.BrokerServer
import lorvabex.utils.AppSession
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Base of the tests: points the app's session at the stand-in broker server on 127.0.0.1. */
abstract class StubServerTest {
    lateinit var session: AppSession

    @Before
    fun pointAtStub() {
        session = AppSession.getInstance(RuntimeEnvironment.getApplication())
        session.userBrokerDomain = server.domain()
        session.hostingPath = BrokerServer.HOSTING_PATH
        // The snackbar manager is one for the whole run: a snackbar an earlier test left showing
        // never reports its end, and the next one would wait behind it
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Idles the main looper (where Volley answers) until [done] holds, for at most 15 s. */
    fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        if (!done()) throw AssertionError("timed out waiting for the server's answer")
    }

    /** Lets the answers of requests in flight arrive: idles the main looper for [ms] */
    fun settle(ms: Long = 1500) {
        val deadline = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The texts of every snackbar in the activity's window, oldest first. */
    fun snackTexts(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) found.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    fun snackText(activity: Activity): String? = snackTexts(activity).firstOrNull()

    companion object {
        val server: BrokerServer by lazy { BrokerServer().start(0).also { it.trust() } }
    }
}
