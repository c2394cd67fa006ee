/*
 * Exercises the mandate list and the NSE and BSE mandate forms against the stub server. signIn
 * stores a client with one bank account and any given mandate rows, and sets the session's
 * exchange code: "1" for NSE and "2" for BSE in these tests. The list tests lay the RecyclerView
 * out at a fixed size so row views exist, then read each row's texts and which action buttons are
 * visible. The form tests fill the fields, submit, and check either the saved PDF or the mandate
 * written onto the stub user. The shared bseMandateRegistrationMs value sets whether BSE has
 * registered a new mandate yet.
 */
package lorvabex.client.fragments.mandate

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brokerstub.bseMandateRegistrationMs
import lorvabex.client.fragments.snack
import lorvabex.testing.StubServerTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tvs.moneycount.R
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MandateTest : StubServerTest() {

    /** Signs in a client with an IIN, a UCC and one bank account, on the given exchange. */
    private fun signIn(email: String, exchange: String, vararg mandates: JSONObject): JSONObject {
        val bank = JSONObject().put("bankName", "HDFC Bank").put("accountNo", "50100012345").put("ifscCode", "HDFC0000001")
        val user = JSONObject().put("email", email).put("name", "ASHA RAO").put("uid", "u-$email").put("userType", "client")
            .put("iin", "5011000123").put("ucc", "ASHA01").put("banks", JSONArray().put(bank)).put("mandates", JSONArray(mandates))
        server.users[email] = user
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.exchangeNseBseMfu = exchange
        session.appId = "app-7"
        return user
    }

    /**
     * Every row starts with the same bank, investor, account and dates, an empty UMRNo and
     * createdAt 0. The pairs are put afterwards and override any default; for example, "startDate"
     * to "" blanks the start date.
     */
    private fun row(exchange: String, vararg kv: Pair<String, Any>) = JSONObject().put("exchange", exchange).put("createdAt", 0)
        .put("bankName", "HDFC Bank").put("investorName", "ASHA RAO").put("accountNo", "50100012345")
        .put("startDate", "2026-01-05").put("endDate", "2099-12-31").put("UMRNo", "").also { r -> kv.forEach { r.put(it.first, it.second) } }

    /**
     * Waits until the adapter holds count items, then measures and lays out at 1080 by 4000. That
     * layout is what creates the view holders findViewHolderForAdapterPosition returns; without it
     * at() finds null and throws.
     */
    private fun list(a: MandateListActivity, count: Int): RecyclerView {
        val rv = a.findViewById<RecyclerView>(R.id.rv_mandate_list)
        waitUntil { rv.adapter!!.itemCount == count }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    private fun RecyclerView.at(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Returns the visible action buttons in the fixed order download, upload, activate, so
     * assertions can compare exact lists.
     */
    private fun View.actions() = listOf(R.id.llDownload, R.id.llUpload, R.id.llActivate).filter { shown(it) }

    /**
     * Waits for the save snackbar, takes the path that follows its prefix, and requires the file
     * to start with the PDF signature.
     */
    private fun savedForm(a: Activity): File {
        val file = File(snack(a) { it?.startsWith("Mandate form saved to ") == true }.removePrefix("Mandate form saved to "))
        assertTrue(String(file.readBytes()).startsWith("%PDF"))
        return file
    }

    @Test
    fun nseRowsShowStatusAmountDatesAndActions_downloadAndUpload() {
        signIn("nse.list@example.in", "1",
            row("1", "achMandateStatus" to "ACCEPTED", "iinNumber" to "5011000123", "amount" to 25000, "mandateType" to "P", "UMRNo" to "HDFC7000001"),
            row("1", "achMandateStatus" to "PENDING", "iinNumber" to "5011000123", "amount" to 1500, "mandateType" to "P",
                "iinMandateId" to "NM2", "brokerDealerCode" to "ARN-108427", "ifscCode" to "HDFC0000001"),
            row("1", "achMandateStatus" to "PENDING", "amount" to 900, "mandateType" to "E", "startDate" to ""))
        val a = Robolectric.buildActivity(MandateListActivity::class.java).setup().get()
        val rv = list(a, 3)
        with(rv.at(0)) {
            // Shows the row formatting. The upper-case name becomes Asha Rao, the account gets an
            // A/c No. prefix, 25000 becomes ₹25,000, ACCEPTED becomes Accepted, and the ISO dates
            // become 05 Jan 2026 To 31 Dec 2099. An accepted row offers no actions.
            assertEquals(listOf("HDFC Bank", "Asha Rao", "A/c No.50100012345", "HDFC7000001", "5011000123", "₹25,000", "Accepted", "05 Jan 2026 To 31 Dec 2099"),
                listOf(R.id.tvBankName, R.id.tvName, R.id.tvAccount, R.id.tvIfscCode, R.id.tvMandateCode, R.id.tvAmount, R.id.tvStatus, R.id.tvMandateDate).map { text(it) })
            assertEquals(emptyList<Int>(), actions())
        }
        // A pending NSE row that has an iinMandateId offers download and upload, and shows its
        // mandate type P.
        with(rv.at(1)) {
            assertEquals("Pending", text(R.id.tvStatus))
            assertEquals("P", text(R.id.tvMendateTypeValue))
            assertEquals(listOf(R.id.llDownload, R.id.llUpload), actions())
        }
        // The pending row with no iinMandateId and an empty start date offers only activate, and
        // its date line is hidden.
        with(rv.at(2)) {
            assertEquals(listOf(R.id.llActivate), actions())
            assertFalse(shown(R.id.tvMandateDate))
        }

        rv.at(1).findViewById<View>(R.id.llDownload).performClick()
        assertTrue(String(savedForm(a).readBytes()).contains("NSE mandate form NM2"))

        rv.at(1).findViewById<View>(R.id.llUpload).performClick()
        val upload = shadowOf(a).nextStartedActivity
        assertEquals(NseBseUploadMandateActivity::class.java.name, upload.component!!.className)
        assertEquals("NM2", JSONObject(upload.getStringExtra("result")!!).getString("iinMandateId"))
        assertEquals("app-7", upload.getStringExtra("appid"))

        // a recycled row does not keep the buttons of the row it showed before
        val adapter = rv.adapter as MandateListAdapter
        val holder = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(emptyList<Int>(), holder.itemView.actions())
        assertFalse(holder.itemView.shown(R.id.rl_mandate_type))
    }

    @Test
    fun bseRowsShowTheirStatuses_activateAndDownloadFromARow() {
        // Zero means BSE has already registered the mandate, so activating a row succeeds.
        bseMandateRegistrationMs = 0
        val user = signIn("bse.list@example.in", "2",
            row("2", "status" to "APPROVED", "uccNumber" to "ASHA01", "mandateAmount" to 10000, "mandateType" to "N"),
            row("2", "status" to "REJECTED", "mandateAmount" to 2000, "mandateType" to "X"),
            row("2", "status" to "PENDING", "mandateAmount" to 3000, "mandateType" to "X", "bseid" to "B3", "id" to "3"),
            row("2", "status" to "PENDING", "mandateAmount" to 4000, "mandateType" to "N", "bseid" to "B4", "id" to "4", "uccMandateCode" to "BM4"))
        val a = Robolectric.buildActivity(MandateListActivity::class.java).setup().get()
        var rv = list(a, 4)
        assertEquals(listOf("Approved", "Rejected", "Pending", "Pending"), (0..3).map { rv.at(it).text(R.id.tvStatus) })
        assertEquals(listOf("ASHA01", "₹10,000"), listOf(rv.at(0).text(R.id.tvMandateCode), rv.at(0).text(R.id.tvAmount)))
        // Approved and rejected rows offer nothing. The pending X row with a bseid offers download
        // and upload, and the pending N row offers activate.
        assertEquals(listOf(emptyList(), emptyList(), listOf(R.id.llDownload, R.id.llUpload), listOf(R.id.llActivate)), (0..3).map { rv.at(it).actions() })

        rv.at(2).findViewById<View>(R.id.llDownload).performClick()
        assertTrue(String(savedForm(a).readBytes()).contains("BSE mandate form B3"))

        rv.at(3).findViewById<View>(R.id.llActivate).performClick()
        snack(a) { it == "Authentication link sent to your registered email id" }
        // The stub changes the stored mandate at once, but the list shows the new status only
        // after it reloads. That is why the test waits on mDataList and lays the list out again.
        assertEquals("WAITING FOR CLIENT AUTHENTICATION", user.getJSONArray("mandates").getJSONObject(3).getString("status"))
        waitUntil { (rv.adapter as MandateListAdapter).mDataList[3].optString("status") == "WAITING FOR CLIENT AUTHENTICATION" }
        rv = list(a, 4)
        assertEquals("Waiting For Client Authentication", rv.at(3).text(R.id.tvStatus))
        assertEquals(emptyList<Int>(), rv.at(3).actions())
    }

    private fun fillForm(a: Activity, button: Int, amount: String, physical: Boolean, start: String, end: String) {
        waitUntil { a.findViewById<Spinner>(R.id.sp_bank).adapter?.count == 1 }
        a.findViewById<EditText>(R.id.et_amount).setText(amount)
        a.findViewById<RadioButton>(if (physical) R.id.rb_physical else R.id.rb_emandate).isChecked = true
        a.findViewById<EditText>(R.id.et_start_date).setText(start)
        a.findViewById<EditText>(R.id.et_end_date).setText(end)
        a.findViewById<View>(button).performClick()
    }

    @Test
    fun bseEMandateIsActivatedWithinTheCountdown() {
        // A delay long enough that BSE stays unregistered until the test lowers it to zero.
        bseMandateRegistrationMs = Long.MAX_VALUE / 2
        val user = signIn("bse.new@example.in", "2")
        val a = Robolectric.buildActivity(BseMandateFormActivity::class.java).setup().get()
        fillForm(a, R.id.btn_create_mandate, "5000", false, "2026-12-20", "2099-12-31")
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val mandate = user.getJSONArray("mandates").getJSONObject(0)
        assertEquals(listOf("N", 5000L, "ASHA01"), listOf(mandate.get("mandateType"), mandate.get("mandateAmount"), mandate.get("uccNumber")))
        assertFalse(a.hasActivated) // BSE has not registered it yet
        val dialog = ShadowDialog.getLatestDialog()
        bseMandateRegistrationMs = 0 // now BSE has
        // the checkpoint at 80 s left sends one activation request, not one per 10 ms tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500))
        waitUntil { a.hasActivated }
        // After hasActivated, 20 ms more of main-looper time runs further countdown ticks, and the
        // request count must still be two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(2, mandate.getInt("activationRequests"))
        assertEquals("Verification link generated ", dialog.findViewById<TextView>(R.id.tv_nach_text).text.toString())
        assertTrue(dialog.findViewById<View>(R.id.iv_nach_result).visibility == View.VISIBLE)
        val btContinue = dialog.findViewById<TextView>(R.id.bt_continue)
        assertEquals("Continue", btContinue.text.toString())
        btContinue.performClick()
        assertTrue(a.isFinishing)

        // one BSE never registers within the countdown: the dialog ends on "not done"
        bseMandateRegistrationMs = Long.MAX_VALUE / 2
        val b = Robolectric.buildActivity(BseMandateFormActivity::class.java).setup().get()
        // A 21 s countdown finishes inside the 22 s idle below.
        b.timeCountInMilliSeconds = 21000 // two checkpoints, 20 and 10 s left
        fillForm(b, R.id.btn_create_mandate, "6000", false, "2026-12-20", "2099-12-31")
        // The first activity's dialog stays the latest until b shows its own, so the test waits
        // for a different one.
        waitUntil { ShadowDialog.getLatestDialog() != dialog }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22))
        val failed = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.tv_nach_not_done).visibility)
        assertEquals("Ok", failed.findViewById<TextView>(R.id.bt_continue).text.toString())
        assertFalse(b.hasActivated)
        // Read from index 1 because this user's first mandate, at index 0, came from the first
        // half of the test.
        waitUntil { user.getJSONArray("mandates").getJSONObject(1).optInt("activationRequests") == 3 }
    }

    @Test
    fun bsePhysicalMandateDownloadsItsForm() {
        signIn("bse.paper@example.in", "2")
        val a = Robolectric.buildActivity(BseMandateFormActivity::class.java).setup().get()
        // Choosing physical makes creation download the paper form instead of starting the
        // activation dialog.
        fillForm(a, R.id.btn_create_mandate, "7000", true, "2026-12-20", "2099-12-31")
        assertTrue(String(savedForm(a).readBytes()).contains("Amount: Rs. 7000"))
    }

    @Test
    fun nseMandateIsSubmitted_formRulesAndServerRefusal() {
        val user = signIn("nse.new@example.in", "1")
        val a = Robolectric.buildActivity(NseMandateFormActivity::class.java).setup().get()
        // Submits three times on the same screen. An empty amount is refused first, then an end
        // date before the start date, and then valid input saves the form, whose PDF carries the
        // first NSE mandate id NM1.
        fillForm(a, R.id.btn_submit_mandate, "", true, "2026-12-20", "2099-12-31")
        snack(a) { it == a.getString(R.string.mandate_error_amount) }
        fillForm(a, R.id.btn_submit_mandate, "2500", true, "2026-12-20", "2026-01-01")
        snack(a) { it == "Invalid start or end date" }
        fillForm(a, R.id.btn_submit_mandate, "2500", true, "2026-12-20", "2099-12-31")
        assertTrue(String(savedForm(a).readBytes()).contains("NSE mandate form NM1"))
        val m = user.getJSONArray("mandates").getJSONObject(0)
        assertEquals(listOf("P", 2500L, "PENDING", "5011000123"), listOf(m.get("mandateType"), m.get("amount"), m.get("achMandateStatus"), m.get("iinNumber")))

        // no bank account on file
        user.put("banks", JSONArray())
        val b = Robolectric.buildActivity(NseMandateFormActivity::class.java).setup().get()
        waitUntil { b.findViewById<Spinner>(R.id.sp_bank).adapter != null }
        b.findViewById<View>(R.id.btn_submit_mandate).performClick()
        snack(b) { it == b.getString(R.string.mandate_error_bank) }
    }

    @Test
    fun listShowsSessionExpiredAndNoConnection() {
        signIn("nse.gone@example.in", "1")
        // A token the stub never issued brings up the session-expired alert instead of the list.
        session.serverToken = "expired"
        val a = Robolectric.buildActivity(MandateListActivity::class.java).setup().get()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(a.getString(R.string.txt_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())

        // The broker domain now points where no connection can be made, so loading the list fails
        // with the no-internet snackbar.
        session.userBrokerDomain = "127.0.0.1:1"
        val b = Robolectric.buildActivity(MandateListActivity::class.java).setup().get()
        snack(b) { it == b.getString(R.string.no_internet) }
    }
}
