/*
 * Drives the top-scheme and fund-picks screens under Robolectric against the broker server that
 * StubServerTest starts, checking what the lists show, how the filter sheet narrows them, and
 * where taps lead. Each test sets session fields, or signs in through TopSchemeTest.signIn, before
 * it builds an activity. It then waits with waitUntil for the server's answers, which arrive on
 * the main looper, before it reads any row. The purchase test follows control across three
 * activities by passing each started intent to the next buildActivity call.
 */
package lorvabex.common.topscheme

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.profile
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.common.orderstatus.OrderStatusActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tvs.moneycount.R
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class TopSchemeActivityTest : TopSchemeTest() {

    /**
     * Builds the given screen type through its whole setup and returns it with its scheme list.
     */
    private fun <T : TopSchemeActivity> start(type: Class<T>): Pair<T, RecyclerView> {
        val a = Robolectric.buildActivity(type).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_top_scheme)
        // Waits for three things at once: a row in the adapter, a fund list holding "data" and a
        // category object holding "result". The filter sheet that later steps open works on these
        // loaded objects.
        waitUntil { rv.adapter!!.itemCount > 0 && a.mFundListObj.has("data") && a.mCategoryObj.has("result") }
        return a to rv
    }

    /**
     * Taps the filter icon, then idles the main looper so that the sheet's fragment transaction
     * commits. Only after that can the sheet be found by its TAG; the !! fails the test if it
     * never appears.
     */
    private fun filterView(a: TopSchemeActivity): View {
        a.findViewById<View>(R.id.iv_top_scheme_filter).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return a.supportFragmentManager.findFragmentByTag(TopSchemeFilter.TAG)!!.requireView()
    }

    @Test
    fun topSchemesBestFirstFilteredByCategoryNameOpensFactsheet() {
        // signed out, on BSE: the schemes with a BSE code
        session.exchangeNseBseMfu = "2"
        val (a, rv) = start(TopSchemeActivity::class.java)
        // The expected order puts the 24.97 % scheme first, the -3.15 % scheme after the others
        // that have a return, and the scheme with no return last.
        assertEquals(listOf("Kaveri Midcap Fund", "Asha Bluechip Fund", "Nilgiri Flexi Cap Fund", "Asha Short Term Debt Fund",
            "Kaveri Global Opportunities Fund", "Nilgiri Gilt Fund"), names(rv))
        val best = row(rv, "Kaveri Midcap Fund").findViewById<TextView>(R.id.tv_top_scheme_return)
        assertEquals("24.97 %", best.text.toString())
        // Positive returns are expected in the verified green and negative ones, below, in the
        // fact-sheet red.
        assertEquals(ContextCompat.getColor(a, R.color.colorVerifiedGreen), best.currentTextColor)
        val worst = row(rv, "Kaveri Global Opportunities Fund").findViewById<TextView>(R.id.tv_top_scheme_return)
        assertEquals("-3.15 %", worst.text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.colorFactSheetRed), worst.currentTextColor)
        // a scheme too new for a 1-year return shows none; signed out, no cart
        assertEquals("", row(rv, "Nilgiri Gilt Fund").findViewById<TextView>(R.id.tv_top_scheme_return).text.toString())
        // INVISIBLE, unlike GONE, keeps the cart's space in the row's layout.
        assertEquals(View.INVISIBLE, rows(rv)[0].findViewById<View>(R.id.ll_top_scheme_cart).visibility)

        val sheet = filterView(a)
        // Choosing "Category" as the filter type shows the category field and hides the fund
        // field.
        pick(sheet.findViewById(R.id.tv_select_filter), "Category")
        assertEquals(View.VISIBLE, sheet.findViewById<TextInputLayout>(R.id.til_select_cat).visibility)
        assertEquals(View.GONE, sheet.findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility)
        pick(sheet.findViewById(R.id.tv_top_category), "Debt")
        sheet.findViewById<View>(R.id.tv_apply_filter).performClick()
        // Waits on the count instead of asserting at once, because the filtered list may show only
        // after the click has returned.
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Asha Short Term Debt Fund", "Nilgiri Gilt Fund"), names(rv))
        // the row the list reused keeps no other scheme's return
        assertEquals("", row(rv, "Nilgiri Gilt Fund").findViewById<TextView>(R.id.tv_top_scheme_return).text.toString())

        // Tapping a scheme's name starts the fact sheet. The scheme id, the name with " - Growth"
        // and the scheme's JSON are passed as string extras.
        row(rv, "Asha Short Term Debt Fund").findViewById<View>(R.id.tv_top_scheme_name).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(FactSheetActivity::class.java.name, next.component!!.className)
        assertEquals("S102", next.getStringExtra("schemeId"))
        assertEquals("Asha Short Term Debt Fund - Growth", next.getStringExtra("SchemeName"))
        assertEquals("F1", JSONObject(next.getStringExtra("dataNfoScheme")!!).getString("fundid"))
    }

    @Test
    fun filterSheetsShownOverARotationStillFilter() {
        signIn("ravi@example.in", listOf("S101", "S202"))
        // Runs the same steps for both screens, each with the tag its own filter sheet is
        // registered under.
        for ((type, tag) in listOf(TopSchemeActivity::class.java to TopSchemeFilter.TAG, FundPicksActivity::class.java to FundPickSchemeFilter.TAG)) {
            val screen = Robolectric.buildActivity(type).setup()
            waitUntil { screen.get().mFundListObj.has("data") && screen.get().mCategoryObj.has("result") }
            filterView(screen.get())
            // recreate destroys and rebuilds the activity as a rotation does. The sheet is then
            // looked up again by its tag in the new activity's fragment manager, and its controls
            // must still filter the new list.
            screen.recreate()
            val a = screen.get()
            val rv = a.findViewById<RecyclerView>(R.id.rv_top_scheme)
            waitUntil { rv.adapter!!.itemCount > 0 }
            val sheet = a.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
            pick(sheet.findViewById(R.id.tv_select_filter), "Fund")
            pick(sheet.findViewById(R.id.tv_top_fund), "Kaveri Mutual Fund")
            sheet.findViewById<View>(R.id.tv_apply_filter).performClick()
            // isNotEmpty is needed because all{} holds on an empty list.
            waitUntil { names(rv).isNotEmpty() && names(rv).all { it.startsWith("Kaveri") } }
        }
    }

    @Test
    fun signedInClientSeesItsExchangeAndBuysThroughTheCartWithTheChosenProfile() {
        val user = signIn("meera@example.in")
        // Two profiles, I1 and I2, each with its own bank. There is one folio, F2/77 of fund F2,
        // and it belongs to I2 only.
        user.put("profiles", JSONArray(listOf("I1", "I2").map { profile(it, "Meera Iyer", signature = "s.png", chequeFile = "c-$it.png").put("appid", "APP-meera@example.in") }))
            .put("banks", JSONArray(listOf("I1", "I2").map { JSONObject().put("bankName", "Bank of $it").put("accountNo", "AC-$it").put("nseid", it) }))
            .put("folios", JSONArray().put(JSONObject().put("folio", "F2/77").put("fundid", "F2").put("nseid", "I2")))
        val (a, rv) = start(TopSchemeActivity::class.java)
        // NSE schemes only; the client info gave the investor's app id
        assertEquals(7, rv.adapter!!.itemCount)
        // appId is filled only once the client info has answered, so the test waits for it before
        // tapping the cart.
        waitUntil { session.appId == "APP-meera@example.in" }
        val cart = rows(rv)[0].findViewById<View>(R.id.ll_top_scheme_cart)
        assertEquals(View.VISIBLE, cart.visibility)
        cart.findViewById<View>(R.id.top_scheme_cartadd).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ChooseOnBoardNseProfileActivity::class.java.name, next.component!!.className)

        // the second of two profiles is chosen: the purchase screen loads its folios and bank, and orders with its IIN
        val chooser = Robolectric.buildActivity(ChooseOnBoardNseProfileActivity::class.java, next).setup().get()
        val profiles = chooser.findViewById<RecyclerView>(R.id.rv_profiles)
        waitUntil { profiles.adapter!!.itemCount == 2 }
        // The second row is profile I2, the only one with a folio.
        rows(profiles)[1].performClick()
        waitUntil { shadowOf(chooser).peekNextStartedActivity() != null }
        val buy = Robolectric.buildActivity(OnBoardNewNseTransactionActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().get()
        val spinner = { id: Int -> buy.findViewById<Spinner>(id) }
        // Selects the spinner entry whose text matches exactly; first throws if no entry matches.
        val choose = { id: Int, text: String -> spinner(id).setSelection((0 until spinner(id).adapter.count).first { spinner(id).adapter.getItem(it) == text }) }
        // Waits until the investment-type spinner holds three entries and the bank spinner has
        // moved to position 1.
        waitUntil { (spinner(R.id.sp_investment_type).adapter?.count ?: 0) == 3 && spinner(R.id.sp_bank).selectedItemPosition == 1 }
        choose(R.id.sp_investment_type, "Lumpsum")
        // The folio spinner fills only after Lumpsum is chosen; two entries are expected.
        waitUntil { (spinner(R.id.sp_folio).adapter?.count ?: 0) == 2 }
        assertEquals("Kaveri Midcap Fund - Growth", spinner(R.id.sp_scheme).selectedItem)
        choose(R.id.sp_folio, "F2/77")
        buy.findViewById<EditText>(R.id.et_amount).setText("1500")
        buy.findViewById<View>(R.id.btn_purchase).performClick()
        waitUntil { shadowOf(buy).peekNextStartedActivity() != null }
        val order = user.getJSONArray("orders").getJSONObject(0)
        // The server records the order on the user's JSON, so the test reads the order back from
        // it. It expects profile I2, scheme S201, folio F2/77 and I2's account, with the status
        // success.
        assertEquals(listOf("I2", "S201", "F2/77", "AC-I2", "success"), listOf("nseid", "schemeid", "folio", "accountNo", "status").map { order.getString(it) })
        assertEquals(OrderStatusActivity::class.java.name, shadowOf(buy).nextStartedActivity.component!!.className)
    }

    @Test
    fun fundPicksFilteredByFundAndReloadedAfterManaging() {
        // Picks S101 and S202 are expected to show as Asha Bluechip Fund and Kaveri Liquid Fund.
        val user = signIn("ravi@example.in", listOf("S101", "S202"))
        val (a, rv) = start(FundPicksActivity::class.java)
        assertEquals("Fund Picks", a.findViewById<TextView>(R.id.tv_top_scheme_title).text.toString())
        assertEquals(listOf("Asha Bluechip Fund", "Kaveri Liquid Fund"), names(rv))
        // Each row on this screen shows the fund-pick mark.
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.tv_fund_pick).visibility)

        val sheet = filterView(a)
        pick(sheet.findViewById(R.id.tv_select_filter), "Fund")
        assertEquals(View.VISIBLE, sheet.findViewById<TextInputLayout>(R.id.til_select_top_fund).visibility)
        pick(sheet.findViewById<AutoCompleteTextView>(R.id.tv_top_fund), "Kaveri Mutual Fund")
        sheet.findViewById<View>(R.id.tv_apply_filter).performClick()
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("Kaveri Liquid Fund"), names(rv))

        a.findViewById<View>(R.id.tv_manage_fund_pick).performClick()
        val manage = shadowOf(a).nextStartedActivityForResult
        assertEquals(ManageFundPickActivity::class.java.name, manage.intent.component!!.className)
        // Adds S201 on the server before the result is delivered, so that the reload it triggers
        // already sees three picks.
        user.getJSONArray("topSchemeFavourites").put("S201")
        // Result code 2 is the code after which the screen is expected to reload; Kaveri Midcap
        // Fund then comes first.
        shadowOf(a).receiveResult(manage.intent, 2, Intent())
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Kaveri Midcap Fund", "Kaveri Liquid Fund"), names(rv))
    }

    @Test
    fun expiredSessionAsksToLoginAndNoConnectionSaysSo() {
        session.hasLoging = true
        // No session on the server matches this token, so its secure paths answer 401 "Session
        // expired". The screen is expected to show that as a dialog title.
        session.serverToken = "expired"
        Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Session expired", shadowOf(dialog).title.toString())

        session.hasLoging = false
        // use closes the socket once it has read the free port, so nothing listens there and the
        // connection is refused. The screen is expected to report no_internet.
        session.userBrokerDomain = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val b: Activity = Robolectric.buildActivity(TopSchemeActivity::class.java).setup().get()
        // snackText returns the first snackbar found. pointAtStub clears the shared
        // SnackbarManager, so no snackbar from an earlier test can hold this one back.
        waitUntil { snackText(b) != null }
        assertTrue(snackText(b) == b.getString(R.string.no_internet))
    }
}
