/*
 * Tests InvestProfileActivity, which loads the signed-in user's investment profiles from the
 * broker host into a list with a shimmer placeholder. Tapping a complete profile's row starts
 * ClientActivity, which in turn starts OnBoardingActivity for that profile. The proceed link of an
 * incomplete profile starts IncompleteProfileActivity. The other tests cover an empty list with
 * its typed-out message and three failures: a refusal from the server, an unknown session, and no
 * listener at the broker's address.
 */
package lorvabex.common.onboarding

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.client.activity.ClientActivity
import lorvabex.testing.StubServerTest
import lorvabex.utils.TypeWriter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.os.Looper
import tvs.moneycount.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InvestProfileActivityTest : StubServerTest() {

    private fun open() = Robolectric.buildActivity(InvestProfileActivity::class.java).setup().get()

    private fun list(a: InvestProfileActivity) = a.findViewById<RecyclerView>(R.id.rv_invest_profile)

    private fun row(a: InvestProfileActivity, i: Int): View {
        list(a).measure(0, 0); list(a).layout(0, 0, 1080, 1920)
        return list(a).findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun listsProfilesAndOpensClientHomeOrIncompleteProfile() {
        val user = signInInvestor(profile("IIN1", "Asha Rao", signature = "sig.png", chequeFile = "c1.png"), profile("IIN2", "Ravi Rao", stepNo = 2))
        val a = open()
        // The load is asynchronous, so the test waits for both rows. By then the user's appid is
        // in session.appId and the shimmer is hidden.
        waitUntil { list(a).adapter!!.itemCount == 2 }
        assertEquals(user.getString("appid"), session.appId)
        assertEquals(View.GONE, a.findViewById<View>(R.id.shimmer_view_container).visibility)

        row(a, 0).performClick()
        val home = shadowOf(a).nextStartedActivity
        assertEquals(ClientActivity::class.java.name, home.component!!.className)
        assertEquals("IIN1", home.getStringExtra("nseid"))
        assertEquals("Asha Rao", home.getStringExtra("investorName"))
        // These are the extras the home receives. Building ClientActivity from the same Intent
        // below shows that it goes on to start OnBoardingActivity.
        assertEquals(0, home.getIntExtra("step", -1))
        assertEquals("profile", home.getStringExtra("navigateTo"))
        assertTrue(home.getBooleanExtra("profileSected", false))
        // the home opens the tapped profile's steps, not the signed-in user's
        session.personName = "Kavya Nair"
        val client = Robolectric.buildActivity(ClientActivity::class.java, home).setup().get()
        val steps = Robolectric.buildActivity(OnBoardingActivity::class.java, shadowOf(client).nextStartedActivity).setup().get()
        // Idling the main looper lets the step fragment fill its fields before et_name is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Asha Rao", steps.findViewById<TextView>(R.id.et_name).text.toString())

        // On the incomplete row the proceed link is clicked, not the row itself. Its Intent
        // carries the profile JSON under "result" and the domain.
        row(a, 1).findViewById<View>(R.id.tv_profile_proceed).performClick()
        val incomplete = shadowOf(a).nextStartedActivity
        assertEquals(IncompleteProfileActivity::class.java.name, incomplete.component!!.className)
        assertEquals("IIN2", JSONObject(incomplete.getStringExtra("result")!!).getString("nseid"))
        assertEquals(server.domain(), incomplete.getStringExtra("domain_name"))
    }

    @Test
    fun noProfilesTypesTheEmptyMessage() {
        signInInvestor()
        val a = open()
        // group_no_date becomes visible when the list is empty. TypeWriter types its text out over
        // time, so the looper is advanced five seconds before the full string is compared.
        waitUntil { a.findViewById<View>(R.id.group_no_date).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(a.getString(R.string.no_investment_profiles_found), a.findViewById<TypeWriter>(R.id.textView7).text.toString())
    }

    @Test
    fun refusalsSessionExpiryAndNoConnectionAreShown() {
        // An unknown investor: the server's message, and the shimmer stops
        signInInvestor()
        // An unknown uid makes the server refuse, and the activity shows the server's message as
        // is.
        session.uid = "nobody"
        var a = open()
        waitUntil { snackText(a) != null }
        assertEquals("Investor not found", snackText(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.shimmer_view_container).visibility)

        // An unknown session: the session-expired dialog, once, and the request is not resent
        session.serverToken = "gone"
        a = open()
        waitUntil { snackText(a) != null }
        assertEquals("Session expired", snackText(a))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The snackbar and the dialog both appear. The dialog takes its title from the app's
        // txt_session_expired string.
        assertEquals(a.getString(R.string.txt_session_expired), shadowOf(dialog).title.toString())
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size)

        // Nothing listening at the broker's address
        session.userBrokerDomain = "127.0.0.1:1"
        a = open()
        waitUntil { snackText(a) != null }
        // A failed connection is reported with the no_internet string instead of a server message.
        assertEquals(a.getString(R.string.no_internet), snackText(a))
    }
}
