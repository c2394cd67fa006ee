/*
 * Robolectric tests that drive the NSE and NFO purchase screens against an in-process stub server,
 * then check what the server recorded and which screen opens next. `signIn` seeds one user with
 * one bank, one NSE mandate capped at 2000 and one folio, opens a server session, and sets the
 * session to a single exchange "1". The tests then adjust session fields and call `start`, so
 * anything set before `start` is already in place when the screen builds. Lists fill
 * asynchronously, so every step polls with `waitUntil` before picking spinner entries by their
 * text and clicking purchase.
 */
package lorvabex.common.onboarding.transaction

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import lorvabex.activity.AppApplication
import lorvabex.common.nfo.transaction.NfoNseTransactionActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import lorvabex.testing.StubServerTest
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class OnBoardNewNseTransactionActivityTest : StubServerTest() {

    /**
     * Builds a JSONObject from alternating key and value strings; `row("a", "1", "b", "2")` gives
     * `{"a":"1","b":"2"}`, and an odd count throws at `kv[i + 1]`.
     */
    private fun row(vararg kv: String) = JSONObject().also { for (i in kv.indices step 2) it.put(kv[i], kv[i + 1]) }

    private fun signIn(email: String): JSONObject {
        val user = JSONObject().put("email", email).put("uid", "u-$email")
            .put("banks", JSONArray().put(row("bankName", "Canara Bank", "accountNo", "50100012344321", "ifscCode", "CNRB0001234")))
            .put("mandates", JSONArray().put(row("exchange", "1", "iinMandateId", "NM1", "amount", "2000")))
            .put("folios", JSONArray().put(row("folio", "12/77", "fundid", "12", "nseid", "I1")))
        // The same object is returned to the caller, so tests can check for the `orders` array
        // that appears on it once a purchase is placed.
        server.users[email] = user
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.hasMultiExchange = false
        session.exchangeNseBseMfu = "1"
        return user
    }

    private fun <T : android.app.Activity> start(cls: Class<T>, scheme: String? = null): T {
        // Every screen gets `nseid` I1, which matches the seeded folio's `nseid` and the `nseid`
        // expected on the placed order.
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("dataNse", JSONObject().put("nseid", "I1").toString())
        if (scheme != null) intent.putExtra("dataNfoScheme", scheme)
        // `setup()` takes the activity through create, start and resume, so its startup loading
        // has already begun when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun spinner(a: android.app.Activity, id: Int) = a.findViewById<Spinner>(id)
    /**
     * Returns 0 while no adapter is set, so `waitUntil` conditions stay false instead of throwing
     * before the lists load.
     */
    private fun count(a: android.app.Activity, id: Int) = spinner(a, id).adapter?.count ?: 0
    private fun pick(a: android.app.Activity, id: Int, text: String) {
        val s = spinner(a, id)
        // Selects the first entry equal to `text`; `first` throws `NoSuchElementException` when no
        // entry matches.
        s.setSelection((0 until s.adapter.count).first { s.adapter.getItem(it) == text })
    }

    @Test
    fun nfoSchemeIsBoughtAndTheStatusScreenShowsTheOrder() {
        val user = signIn("buyer@example.in")
        // a user on several exchanges, BSE chosen last
        session.hasMultiExchange = true
        // The assertions below still expect the order to reach NSE under this BSE-chosen setting.
        AppApplication.sExchangeType = "2"
        val a = start(NfoNseTransactionActivity::class.java, JSONObject().put("schemeid", "9101").put("fundid", "12").toString())
        // Only one bank is seeded, and the wait holds until the bank spinner has moved to position
        // 1.
        waitUntil { count(a, R.id.sp_investment_type) == 3 && spinner(a, R.id.sp_bank).selectedItemPosition == 1 }
        pick(a, R.id.sp_investment_type, "Lumpsum")
        // the handed-in scheme chooses its AMC and itself; its details and the AMC's folios load
        waitUntil { a.findViewById<TextView>(R.id.tv_scheme_details).text.isNotEmpty() && count(a, R.id.sp_folio) == 2 }
        assertEquals("Northstar Mutual Fund", spinner(a, R.id.sp_fund).selectedItem)
        assertEquals("Northstar Balanced Advantage Fund - Regular Growth", spinner(a, R.id.sp_scheme).selectedItem)
        // Minimum lumpsum is 5000, so the 6000 entered below passes the amount check.
        assertEquals("Hybrid (NFO), NAV ₹10.00\nMinimum ₹5000 lumpsum, ₹0 SIP", a.findViewById<TextView>(R.id.tv_scheme_details).text.toString())
        pick(a, R.id.sp_folio, "12/77")
        a.findViewById<EditText>(R.id.et_amount).setText("6000")
        a.findViewById<View>(R.id.btn_purchase).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }

        val order = user.getJSONArray("orders").getJSONObject(0)
        // Lumpsum is recorded as `txnType` "NRP", and the chosen scheme, folio and bank account
        // all reach the stored order.
        assertEquals(listOf("I1", "NRP", "9101", "6000", "12/77", "50100012344321", "success"),
            listOf("nseid", "txnType", "schemeid", "amount", "folio", "accountNo", "status").map { order.getString(it) })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OrderStatusActivity::class.java.name, next.component!!.className)
        // The status screen receives the server's order number through the `resultObject` JSON
        // extra.
        assertEquals(order.getString("orderNo"), JSONObject(next.getStringExtra("resultObject")!!).getString("orderNo"))

        // Building the status screen from the captured intent checks what that screen renders for
        // this exact order.
        val status = Robolectric.buildActivity(OrderStatusActivity::class.java, next).setup().get()
        assertEquals("Order placed successfully\nto NSE", status.findViewById<TextView>(R.id.tvNseBse).text.toString())
        assertEquals("Order No: " + order.getString("orderNo"), status.findViewById<TextView>(R.id.order_number).text.toString())
        assertEquals("Northstar Balanced Advantage Fund - Regular Growth", status.findViewById<TextView>(R.id.scheme_name_).text.toString())
        assertEquals("Lumpsum", status.findViewById<TextView>(R.id.tvOrderType).text.toString())
    }

    @Test
    fun sipNeedsAMandateAndFailsOverItsLimit() {
        val user = signIn("sip@example.in")
        val a = start(OnBoardNewNseTransactionActivity::class.java)
        waitUntil { count(a, R.id.sp_investment_type) == 3 && count(a, R.id.sp_mandate) == 2 }
        // Each click idles the main looper so that posted UI work runs, then returns the snackbar
        // text; the checks below show validation order: type, scheme, minimum amount, mandate.
        val click = { a.findViewById<View>(R.id.btn_purchase).performClick(); shadowOf(android.os.Looper.getMainLooper()).idle(); snackText(a) }
        assertEquals(a.getString(R.string.purchase_select_type), click())
        pick(a, R.id.sp_investment_type, "SIP")
        waitUntil { count(a, R.id.sp_fund) == 4 }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_mandate).visibility)
        assertEquals(a.getString(R.string.purchase_select_scheme), click())
        // SIP lists only the schemes open to SIP
        pick(a, R.id.sp_fund, "Asha Mutual Fund")
        waitUntil { count(a, R.id.sp_scheme) == 3 }
        pick(a, R.id.sp_scheme, "Asha Bluechip Fund - Growth")
        waitUntil { a.findViewById<TextView>(R.id.tv_scheme_details).text.isNotEmpty() }
        a.findViewById<EditText>(R.id.et_amount).setText("400")
        // 400 is below the ₹500 SIP minimum, so the click is rejected before the mandate is
        // checked.
        assertEquals("Enter an amount of at least ₹500", click())
        a.findViewById<EditText>(R.id.et_amount).setText("2500")
        assertEquals(a.getString(R.string.purchase_select_mandate), click())
        // None of the rejected clicks reached the server.
        assertTrue(!user.has("orders"))

        // Mandate NM1 is capped at 2000 while 2500 is entered, so the order is placed but recorded
        // and reported as failed.
        pick(a, R.id.sp_mandate, "NM1")
        a.findViewById<View>(R.id.btn_purchase).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val result = JSONObject(shadowOf(a).nextStartedActivity.getStringExtra("resultObject")!!)
        assertEquals("failed", result.getString("status"))
        assertEquals("failed", user.getJSONArray("orders").getJSONObject(0).getString("status"))
    }

    @Test
    fun expiredSessionAndNoConnection() {
        signIn("gone@example.in")
        // A token the server does not know makes the first load answer with the login-again
        // dialog.
        session.serverToken = "no-such-session"
        val a = start(OnBoardNewNseTransactionActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(a.getString(R.string.txt_please_login_again_for_continue), shadowOf(dialog).message.toString())

        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so requests fail to connect and the no-internet message shows.
        val port = java.net.ServerSocket(0).use { it.localPort }
        session.userBrokerDomain = "127.0.0.1:$port"
        val b = start(OnBoardNewNseTransactionActivity::class.java)
        waitUntil { snackText(b) != null }
        assertEquals(b.getString(R.string.no_internet), snackText(b))
        // A failed connection opens no other screen.
        assertNull(shadowOf(b).nextStartedActivity)
    }
}
