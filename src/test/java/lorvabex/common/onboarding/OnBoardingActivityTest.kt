/*
 * Holds the shared on-boarding fixtures and tests the host activity's final submits and request
 * errors. signIn registers a user on the server, optionally with one saved application, and writes
 * the session token and exchange. startOnBoarding opens the host as its starters do, step reads
 * the fragment on screen, and stored returns the saved application. The tests call the host's
 * call* methods directly, then check the next screen, the dialog, and what the server kept.
 */
package lorvabex.common.onboarding

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tvs.moneycount.R

/** Signs [email] in on the stand-in for [exchange]; with [record], the user has that saved application. */
fun StubServerTest.signIn(email: String, exchange: String, record: JSONObject? = null) {
    StubServerTest.server.users[email] = JSONObject().put("email", email).put("uid", "u-$email")
    // The record is stored under the value of the first of "iinid", "uccid" or "canid" that it
    // has. first throws NoSuchElementException if it has none. For example, the unverified record
    // has its iinid removed, so it is keyed by "UCC990002".
    if (record != null) StubServerTest.server.users[email]!!.put("onboarding", JSONObject().put(record.optString(listOf("iinid", "uccid", "canid").first { record.has(it) }), record))
    session.serverToken = StubServerTest.server.newSession(email)
    session.serverTokenID = "ux"
    session.hasLoging = true
    session.exchangeNseBseMfu = exchange
    // Empties the session's name, email and mobile, so each test starts without values left in the
    // session by an earlier one.
    session.personName = ""
    session.email = ""
    session.userMob = ""
}

/** Opens the host as its starters do: "domain_name" and, for a saved application, "result". */
fun StubServerTest.startOnBoarding(record: JSONObject? = null): OnBoardingActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity::class.java).putExtra("domain_name", StubServerTest.server.domain())
    if (record != null) intent.putExtra("result", record.toString())
    val a = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
    // Idling the main looper lets the host place its first fragment before the caller reads
    // step().
    shadowOf(Looper.getMainLooper()).idle()
    return a
}

fun OnBoardingActivity.step(): Fragment? = supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container)

/**
 * Returns the value under the first key of the user's "onboarding" object, which is the only entry
 * when a single application was saved. getJSONObject throws if none was saved.
 */
fun StubServerTest.stored(email: String): JSONObject {
    val all = StubServerTest.server.users[email]!!.getJSONObject("onboarding")
    return all.getJSONObject(all.keys().next())
}

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest : StubServerTest() {

    /**
     * A template application at step 4 with kycStatus "0". Tests copy it through toString before
     * changing it, because put changes a JSONObject in place.
     */
    private val verified = JSONObject().put("iinid", "5099990001").put("appid", "APP990001").put("stepNo", 4)
        .put("investorName", "Asha Rao").put("email", "asha@example.in").put("mobileNo", "9876500001").put("kycStatus", "0")

    @Test
    fun lastStepOpensTheDocumentsForAKycVerifiedInvestor() {
        signIn("host1@example.in", "1", JSONObject(verified.toString()))
        val a = startOnBoarding(verified)
        assertTrue(a.step() is Step1PanKycFragment)
        // Even for a record at step 4 the host first shows the PAN and KYC fragment, and
        // session.stepNo takes the record's 4.
        assertEquals(4, session.stepNo)
        // Calls the final NSE submit directly. The server stores the application as "submitted"
        // with the place of birth under "fatca", and a KYC-verified investor is sent on to
        // DocSubmitActivity with the iinid.
        a.callSubmitNseApi("5099990001", "1", "Mumbai", "IN", "31", "N", "Asha Rao", "ABCDE1234F", "1990-05-14", "asha@example.in", "N", JSONObject())
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals("lorvabex.common.onboarding.DocSubmitActivity", next.component!!.className)
        assertEquals("5099990001", next.getStringExtra("iinid"))
        // the documents screen lists what the application needs
        val docs = Robolectric.buildActivity(DocSubmitActivity::class.java, next).setup().get().findViewById<RecyclerView>(R.id.rv_docs)
        // The documents list has as many rows as the server's docs-documents.json data.
        assertEquals(brokerstub.BrokerServer.dataArray("docs-documents.json").length(), docs.adapter!!.itemCount)
        assertEquals("submitted", stored("host1@example.in").getString("status"))
        assertEquals("Mumbai", stored("host1@example.in").getJSONObject("fatca").getString("placeOfBirth"))
    }

    @Test
    fun lastStepOffersTheVideoKycToAnInvestorNotVerified() {
        // kycStatus "-1" marks the investor as not verified, and the iinid is replaced by a uccid
        // so signIn stores the record under "UCC990002".
        val record = JSONObject(verified.toString()).put("kycStatus", "-1").put("uccid", "UCC990002").put("appid", "APP990002")
        record.remove("iinid")
        signIn("host2@example.in", "2", JSONObject(record.toString()))
        val a = startOnBoarding(record)
        a.callSubmitBseApi("UCC990002", "1", "Mumbai", "IN", "31", "N", "Asha Rao", "ABCDE1234F", "01", "N", "02", JSONObject())
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.on_boarding_kyc_title), shadowOf(dialog).title)
        // Accepting the KYC dialog opens an ACTION_VIEW page on the server domain with the appid
        // in its path. The server records videoKyc as "requested".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val page = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://${server.domain()}/videokyc/APP990002", page.dataString)
        assertEquals("requested", stored("host2@example.in").getString("videoKyc"))
    }

    @Test
    fun theThirtyFirstMfuRequestShowsSessionExpired() {
        signIn("host3@example.in", "3")
        val a = startOnBoarding()
        // Setting mRequestCount to 30 makes the next request the thirty-first. It ends in the
        // session-expired dialog, and nothing is saved for the user.
        a.mRequestCount = 30
        a.callCreateCanStepOneApi(1, "1990-05-14", "Asha Rao", "asha@example.in", "ABCDE1234F", "9876500001", "0")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(a.getString(R.string.txt_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(server.users["host3@example.in"]!!.optJSONObject("onboarding") == null)
    }

    @Test
    fun expiredSessionAndNoConnection() {
        signIn("host4@example.in", "1")
        // An unknown token on a request also ends in the session-expired dialog.
        session.serverToken = "unknown-session"
        val a = startOnBoarding()
        a.callCreateIiNStepApi(1, "1990-05-14", "Asha Rao", "asha@example.in", "ABCDE1234F", "9876500001", "0")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(a.getString(R.string.txt_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // nothing listens on the broker's port any more
        val closed = java.net.ServerSocket(0).use { it.localPort }
        session.userBrokerDomain = "127.0.0.1:$closed"
        // A host built with no Intent extras still sends the request to the session's broker
        // address.
        val b = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        b.callCreateIiNStepApi(1, "1990-05-14", "Asha Rao", "asha@example.in", "ABCDE1234F", "9876500001", "0")
        waitUntil { snackText(b) != null }
        assertEquals(b.getString(R.string.no_internet), snackText(b))
    }
}
