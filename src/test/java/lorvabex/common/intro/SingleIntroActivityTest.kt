/*
 * Tests the intro screen with no stub server, steering it only through AppSession flags. One test
 * follows the register and login buttons and checks that the screen's own thread ends after the
 * screen is destroyed. The other test checks that skip opens the right home screen for each login
 * type and marks the intro as seen. It then checks that the next launch forwards home at once.
 */
package lorvabex.common.intro

import android.widget.Button
import android.widget.TextView
import lorvabex.activity.LoginActivity
import lorvabex.activity.RegisterActivity
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class SingleIntroActivityTest {
    private val session get() = AppSession.getInstance(RuntimeEnvironment.getApplication())
    /**
     * Counts live threads whose class name starts with SingleIntroActivity's name, meaning classes
     * nested in it, so threads started elsewhere are not counted.
     */
    private fun blinkers() = Thread.getAllStackTraces().keys.count { it.javaClass.name.startsWith(SingleIntroActivity::class.java.name) && it.isAlive }

    @Test
    fun registerAndLoginOpenTheirScreens() {
        val blinkersBefore = blinkers()
        val screen = Robolectric.buildActivity(SingleIntroActivity::class.java).setup()
        val intro = screen.get()
        assertEquals("Retirement", intro.findViewById<TextView>(R.id.textView73).text.toString())
        intro.findViewById<Button>(R.id.imageView41).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        intro.findViewById<Button>(R.id.imageView42).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // the text blinker's thread ends with the screen
        assertEquals(blinkersBefore + 1, blinkers())
        screen.pause().stop().destroy()
        // The thread does not run on Robolectric's looper clock, so only real waiting gives it
        // time to end.
        Thread.sleep(2000)
        assertEquals(blinkersBefore, blinkers())
    }

    @Test
    fun skipRoutesByLoginTypeAndMarksTheIntroSeen() {
        // Not logged in, with a null type, also goes to BrokerActivity. Client comes last in the
        // map, and the final launch below relies on the session it leaves behind.
        val homes = mapOf(null to BrokerActivity::class.java, "broker" to BrokerActivity::class.java,
            "admin" to AdminActivity::class.java, "client" to ClientActivity::class.java)
        for ((type, home) in homes) {
            session.hasFirstTimeAppIntroLaunched = false
            session.hasLoging = type != null
            session.loginType = type
            val intro = Robolectric.buildActivity(SingleIntroActivity::class.java).setup().get()
            intro.findViewById<TextView>(R.id.textView74).performClick()
            assertEquals(home.name, shadowOf(intro).nextStartedActivity.component!!.className)
            assertTrue(intro.isFinishing)
            assertTrue(session.hasFirstTimeAppIntroLaunched)
        }
        // the next start goes straight home without showing the intro
        val again = Robolectric.buildActivity(SingleIntroActivity::class.java).setup().get()
        assertEquals(ClientActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
        assertEquals(null, again.findViewById<TextView>(R.id.textView73))
    }
}
