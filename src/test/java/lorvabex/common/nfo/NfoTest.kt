/*
 * Walks the NFO flow inside ClientActivity against the stub server: the scheme list, then the NSE
 * or BSE profile chooser chosen by the session's exchange code, then the order. signIn stores a
 * client and sets the session fields the screens read. open starts ClientActivity on a named
 * screen through the navigateTo extra, and list lays a RecyclerView out so its rows can be found
 * and tapped. The other tests leave screens before their answers arrive, and cover empty views,
 * server messages and the no-connection case.
 */
package lorvabex.common.nfo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.help.HelpHostFragment
import lorvabex.common.nfo.fragment.ChooseNfoBseProfileFragment
import lorvabex.common.nfo.fragment.ChooseNfoNseProfileFragment
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class NfoTest : StubServerTest() {

    /**
     * The appid is put on the user only when one is given. The empty-view test passes null so that
     * no profile belongs to this investor.
     */
    private fun signIn(uid: String, appId: String?, exchange: String) {
        val email = "$uid@example.com"
        server.users[email] = JSONObject().put("email", email).put("uid", uid).put("name", "Investor $uid")
            .put("levelNo", "5").put("userType", "client").also { if (appId != null) it.put("appid", appId) }
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.loginType = "client"
        session.uid = uid
        session.levelNo = "5"
        session.exchangeNseBseMfu = exchange
    }

    private fun open(screen: String) =
        Robolectric.buildActivity(ClientActivity::class.java, Intent().putExtra("navigateTo", screen)).setup().get()

    /**
     * Measures and lays out at a fixed 1080 by 1920, which creates the visible rows' view holders
     * so rows can be looked up by position.
     */
    private fun list(a: ClientActivity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Idling the main looper after the click lets the fragment change or activity start it
     * triggers happen before the next check.
     */
    private fun tapRow(a: ClientActivity, id: Int, position: Int) {
        list(a, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rowText(a: ClientActivity, id: Int, position: Int, text: Int) =
        list(a, id).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(text).text.toString()

    @Test
    fun nfoSchemeThenNseProfileOpensTheNseOrder() {
        signIn("c1001", "APP-1001", "1")
        val client = open("nfo")
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo).adapter!!.itemCount == 3 }
        assertEquals("NFO", client.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals("Alder Nifty Midcap 150 Index Fund", rowText(client, R.id.rv_nfo, 0, R.id.tv_nfo_scheme_name))
        assertEquals(View.GONE, client.findViewById<View>(R.id.ll_no_nfo_data).visibility)

        tapRow(client, R.id.rv_nfo, 0)
        val chooser = client.supportFragmentManager.findFragmentById(R.id.frame_client)
        assertTrue(chooser is ChooseNfoNseProfileFragment)
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo_nse_profile).adapter!!.itemCount == 2 }
        // Choosing a scheme copies the user's appid into the session before the profiles load.
        assertEquals("APP-1001", session.appId)
        assertEquals(View.GONE, client.findViewById<View>(R.id.shimmer_view_container_nfo_profile).visibility)
        assertEquals("IIN 5011223399", rowText(client, R.id.rv_nfo_nse_profile, 1, R.id.tv_nfo_profile_code))

        tapRow(client, R.id.rv_nfo_nse_profile, 1)
        val order = shadowOf(client).nextStartedActivity
        assertEquals(OnBoardNewNseTransactionActivity::class.java.name, order.component!!.className)
        assertEquals("5011223399", JSONObject(order.getStringExtra("dataNse")!!).getString("nseid"))
        assertEquals("9102", JSONObject(order.getStringExtra("dataNfoScheme")!!).getString("schemeid"))
        // profileSected is read with the spelling the screen uses for the extra.
        assertTrue(order.getBooleanExtra("profileSected", false))
    }

    @Test
    fun nfoSchemeThenBseProfileIsChosen() {
        signIn("c1002", "APP-1002", "2")
        val client = open("nfo")
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo).adapter!!.itemCount == 3 }
        tapRow(client, R.id.rv_nfo, 2)
        assertTrue(client.supportFragmentManager.findFragmentById(R.id.frame_client) is ChooseNfoBseProfileFragment)
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo_bse_profile).adapter!!.itemCount == 2 }
        assertEquals("Meera Iyer (HUF)", rowText(client, R.id.rv_nfo_bse_profile, 1, R.id.tv_nfo_profile_name))
        tapRow(client, R.id.rv_nfo_bse_profile, 1)
        // Choosing a BSE profile only shows this toast and starts no order screen.
        assertEquals("BSE order for UCC MI1003: not available in this app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheNfoScreensBeforeTheirAnswersKeepsTheApp() {
        signIn("c1004", "APP-1001", "1")
        val client = open("nfo")
        // Leaves for help, then opens the NSE profile chooser and pops back at once, so the
        // chooser's request answers after its fragment is gone. settle lets those answers run, and
        // the activity must still show help.
        client.displayViewOther(ClientActivity.SCREEN_HELP, android.os.Bundle())
        client.supportFragmentManager.executePendingTransactions()
        client.displayViewOther(ClientActivity.SCREEN_NFO_NSE_PROFILE, android.os.Bundle())
        client.supportFragmentManager.executePendingTransactions()
        client.supportFragmentManager.popBackStackImmediate()
        settle()
        assertTrue(client.supportFragmentManager.findFragmentById(R.id.frame_client) is HelpHostFragment)
    }

    @Test
    fun nfoScreensShowTheirEmptyAndErrorViews() {
        // no IIN and no UCC for this investor's app id: the empty views, and the server's message for BSE
        signIn("c1003", null, "1")
        var client = open("nfo")
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo).adapter!!.itemCount == 3 }
        tapRow(client, R.id.rv_nfo, 0)
        waitUntil { client.findViewById<View>(R.id.ll_no_nfo_data_profile).visibility == View.VISIBLE }
        // With the exchange switched to BSE, reopening the list and tapping the same scheme brings
        // up the BSE chooser instead.
        session.exchangeNseBseMfu = "2"
        client = open("nfo")
        waitUntil { client.findViewById<RecyclerView>(R.id.rv_nfo).adapter!!.itemCount == 3 }
        tapRow(client, R.id.rv_nfo, 0)
        waitUntil { client.findViewById<View>(R.id.ll_no_nfo_data_bse_profile).visibility == View.VISIBLE }
        assertEquals("No UCC registered for this investor", snackText(client))

        // an investor the server does not know: its message, and the loader stops
        session.uid = "nobody"
        client.displayViewOther(ClientActivity.SCREEN_NFO_NSE_PROFILE, android.os.Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { snackText(client) == "Investor not found" }
        assertEquals(View.GONE, client.findViewById<View>(R.id.shimmer_view_container_nfo_profile).visibility)

        // an HTTP error with a body: the no-data view and the server's error
        session.hostingPath = "/api/old/"
        client = open("nfo")
        // the earlier screen's snackbar has to leave before this one shows: wait for this one
        waitUntil { snackText(client) == "No such path: GET old/nfo/schemes" }
        assertEquals(View.VISIBLE, client.findViewById<View>(R.id.ll_no_nfo_data).visibility)
        assertEquals(View.GONE, client.findViewById<View>(R.id.shimmer_view_container_nfo).visibility)

        // no connection
        session.hostingPath = "/api/"
        session.userBrokerDomain = "127.0.0.1:1"
        client = open("nfo")
        waitUntil { snackText(client) == "No internet connection" }
    }
}
