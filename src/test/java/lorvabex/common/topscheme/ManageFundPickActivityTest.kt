/*
 * Tests the fund picks screen: listing rows with a pick mark, adding a pick through the AMC and
 * scheme pickers, removing one from its row, opening a factsheet or a purchase, and the screen's
 * network lifetime. `signIn` seeds the user's picked scheme ids, and `start` waits until both the
 * list and the AMC picker have loaded. Each change is confirmed by a snackbar, by the ids
 * `picksOf` reads from the user, and by the row's pick mark.
 */
package lorvabex.common.topscheme

import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ManageFundPickActivityTest : TopSchemeTest() {

    private fun start(): Pair<ManageFundPickActivity, RecyclerView> {
        val a = Robolectric.buildActivity(ManageFundPickActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_fav_fund)
        // Waits for 8 list rows and 3 AMC entries before returning, so tests never act on
        // half-loaded lists.
        waitUntil { rv.adapter!!.itemCount == 8 && a.findViewById<AutoCompleteTextView>(R.id.spFund).adapter?.count == 3 }
        return a to rv
    }

    private fun isPickShown(rv: RecyclerView, name: String) = row(rv, name).findViewById<View>(R.id.tv_fund_pick).visibility == View.VISIBLE

    @Test
    fun addAPickFromThePickersRemoveOneFromItsRowOpenFactsheetAndBuy() {
        val user = signIn("asha@example.in", listOf("S101"))
        val (a, rv) = start()
        assertEquals("Manage Fund Picks", a.findViewById<android.widget.TextView>(R.id.tv_tool_bar_transaction).text.toString())
        assertEquals(true, isPickShown(rv, "Asha Bluechip Fund"))
        assertEquals(false, isPickShown(rv, "Kaveri Midcap Fund"))

        // the AMC picker loads that AMC's schemes for the client's exchange; the button adds the one picked
        pick(a.findViewById(R.id.spFund), "Kaveri Mutual Fund")
        val schemes = a.findViewById<AutoCompleteTextView>(R.id.spFundPickScheme)
        waitUntil { schemes.adapter?.count == 2 }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_add_fav).visibility)
        pick(schemes, "Kaveri Midcap Fund")
        a.findViewById<View>(R.id.btn_add_fav).performClick()
        waitUntil { lastSnack(a) == "Item added to your favorite funds" }
        // The added scheme is appended after the existing pick.
        assertEquals(listOf("S101", "S201"), picksOf(user))
        // The list reloads with the same 8 rows; only the pick mark changes.
        waitUntil { rv.adapter!!.itemCount == 8 && isPickShown(rv, "Kaveri Midcap Fund") }

        // the pick mark of a row removes that pick
        row(rv, "Asha Bluechip Fund").findViewById<View>(R.id.tv_fund_pick).performClick()
        waitUntil { lastSnack(a) == "Item removed from your favorite funds" }
        assertEquals(listOf("S201"), picksOf(user))
        waitUntil { rv.adapter!!.itemCount == 8 && !isPickShown(rv, "Asha Bluechip Fund") }

        row(rv, "Kaveri Midcap Fund").findViewById<View>(R.id.tv_top_scheme_name).performClick()
        val factSheet = shadowOf(a).nextStartedActivity
        assertEquals(FactSheetActivity::class.java.name, factSheet.component!!.className)
        assertEquals("S201", factSheet.getStringExtra("schemeId"))
        // The factsheet receives the scheme id and the full scheme name including its plan suffix.
        assertEquals("Kaveri Midcap Fund - Growth", factSheet.getStringExtra("SchemeName"))

        row(rv, "Kaveri Midcap Fund").findViewById<View>(R.id.top_scheme_cartadd).performClick()
        val buy = shadowOf(a).nextStartedActivity
        assertEquals(ChooseOnBoardNseProfileActivity::class.java.name, buy.component!!.className)
        // Buying hands the scheme as a `dataNfoScheme` JSON to the profile chooser.
        assertEquals("S201", JSONObject(buy.getStringExtra("dataNfoScheme")!!).getString("schemeid"))

        a.onBackPressed()
        // Going back sets result code 2.
        assertEquals(2, shadowOf(a).resultCode)
    }

    @Test
    fun theScreenSendsThroughOneRequestQueueStoppedWhenItCloses() {
        // Counts every live Volley `NetworkDispatcher` thread in the process, not just this
        // screen's.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }
        signIn("one@example.in", listOf("S101"))
        val before = dispatchers()
        val screen = Robolectric.buildActivity(ManageFundPickActivity::class.java).setup()
        val rv = screen.get().findViewById<RecyclerView>(R.id.rv_fav_fund)
        waitUntil { rv.adapter!!.itemCount == 8 && screen.get().findViewById<AutoCompleteTextView>(R.id.spFund).adapter?.count == 3 }
        // Four more dispatchers match Volley's default pool of four per request queue, so the
        // screen uses exactly one queue for all its loads.
        assertEquals(before + 4, dispatchers())
        screen.pause().stop().destroy()
        // After destroy the count returns to its earlier value, showing the queue was stopped.
        waitUntil { dispatchers() == before }
    }

    @Test
    fun failedChangeDismissesTheProgressDialog() {
        signIn("dev@example.in", listOf("S101"))
        val (a, rv) = start()
        // The domain is switched only after loading, so just the change request hits the closed
        // port.
        session.userBrokerDomain = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        row(rv, "Asha Bluechip Fund").findViewById<View>(R.id.tv_fund_pick).performClick()
        waitUntil { lastSnack(a) == a.getString(R.string.no_internet) }
        // The progress dialog shown for the change must be dismissed on the error path as well.
        assertFalse(a.progressBar.dialog.isShowing)
    }
}
