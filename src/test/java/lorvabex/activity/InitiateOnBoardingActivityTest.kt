package lorvabex.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class InitiateOnBoardingActivityTest : StubServerTest() {

    private fun user(email: String, type: String) = JSONObject().put("email", email).put("username", email)
        .put("phone", "9000000000").put("name", "Meera Iyer").put("password", "Secret@12").put("uid", "uid-$email")
        .put("userType", type).put("levelNo", "5").also { server.users[email] = it }

    /** Starts the screen with the extras the sign-up flow puts. */
    private fun start(email: String, pass: String = "Secret@12", domain: String = server.domain()): InitiateOnBoardingActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InitiateOnBoardingActivity::class.java)
            .putExtra("domain_name", domain).putExtra("result", JSONObject().put("username", email).toString())
            .putExtra("logoPath", "").putExtra("pass", pass)
        return Robolectric.buildActivity(InitiateOnBoardingActivity::class.java, intent).setup().get()
    }

    @Test
    fun startOnBoardingLogsInFillsTheSessionAndFetchesAllowedFeatures() {
        user("meera@example.in", "client")
        val a = start("meera@example.in")
        a.findViewById<View>(R.id.btn_ini_on_board).performClick()
        waitUntil { session.allowedFeatures.isNotEmpty() }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, next.component!!.className)
        assertEquals(server.domain(), next.getStringExtra("domain_name"))
        assertTrue(session.hasLoging)
        assertEquals("uid-meera@example.in", session.uid)
        assertEquals("Meera Iyer", session.personName)
        assertEquals("meera@example.in", server.sessions[session.serverToken])
        assertTrue(session.serverTokenID.isNotEmpty())
        assertEquals("feature1017", JSONObject(session.allowedFeatures).getJSONArray("data").getJSONObject(0).keys().next())
    }

    @Test
    fun skipRoutesByUserType() {
        val homes = mapOf("client" to ClientActivity::class.java, "broker" to BrokerActivity::class.java, "admin" to AdminActivity::class.java)
        for ((type, home) in homes) {
            user("$type@example.in", type)
            val a = start("$type@example.in")
            a.findViewById<View>(R.id.tv_request_video_kyc).performClick()
            waitUntil { shadowOf(a).peekNextStartedActivity() != null }
            assertEquals(home.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals(type, session.loginType)
        }
    }

    @Test
    fun aResultWithATokenOpensOtpVerification() {
        user("otp@example.in", "client").put("verifyByOtp", true)
        val a = start("otp@example.in")
        a.findViewById<View>(R.id.btn_ini_on_board).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OTPVerificationActivity::class.java.name, next.component!!.className)
        assertEquals(server.users["otp@example.in"]!!.getString("loginToken"), next.getStringExtra("token"))
        assertEquals("9000000000", next.getStringExtra("mobile"))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndRestoresTheButton() {
        user("ravi@example.in", "client")
        val a = start("ravi@example.in", pass = "Wrong@123")
        a.findViewById<View>(R.id.btn_ini_on_board).performClick()
        waitUntil { snackText(a) != null }
        assertEquals("Invalid username or password", snackText(a))
        assertEquals(a.getString(R.string.otp_success_footer_btn_txt), a.findViewById<TextView>(R.id.btn_ini_on_board).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.pb_ini_onb).visibility)
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(!session.hasLoging)
    }

    @Test
    fun noConnectionShowsItsMessage() {
        user("asha@example.in", "client")
        val a = start("asha@example.in", domain = "127.0.0.1:1")
        a.findViewById<View>(R.id.tv_request_video_kyc).performClick()
        waitUntil { snackText(a) != null }
        assertEquals(a.getString(R.string.no_internet), snackText(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_request_video_kyc).visibility)
    }
}
