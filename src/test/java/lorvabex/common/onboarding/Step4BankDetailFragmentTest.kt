/*
 * Robolectric tests for the onboarding bank step. openBankStep stores a user on the test server,
 * builds OnBoardingActivity with the saved record and jumps to fragment index 3. It can also point
 * the activity at another server address. Tests cover the IFSC lookup and its errors, the MFU bank
 * list, the proof and MICR fields, the NSE mandate with its end date, failed lookups, and a saved
 * step that opens locked. Results are read from record, the same object the server holds and
 * updates on save.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tvs.moneycount.R
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class Step4BankDetailFragmentTest : StubServerTest() {

    private lateinit var record: JSONObject
    private lateinit var a: OnBoardingActivity

    /** A signed-in investor whose application has steps 1 to 3 saved, on the bank step */
    private fun openBankStep(exchange: String, idKey: String, id: String, domain: String = server.domain(), saved: JSONObject = JSONObject().put("stepNo", 3)) {
        val email = "bank$exchange@example.in"
        // put returns the same object, so record is the saved object itself and also what
        // server.users holds.
        record = saved.put(idKey, id).put("appid", "APP$id")
        server.users[email] = JSONObject().put("email", email).put("onboarding", JSONObject().put(id, record))
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.exchangeNseBseMfu = exchange
        val intent = Intent().putExtra("domain_name", domain).putExtra("result", record.toString())
        a = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // Index 3 is the bank step; the test waits until it is in the container.
        a.replaceFragments(3, null)
        waitUntil { shown() is Step4BankDetailFragment }
    }

    private fun shown() = a.supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container)
    private fun v(id: Int): View = shown()!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = (v(id) as EditText).setText(text)
    private fun click(id: Int) = v(id).performClick()
    private fun text(id: Int) = (v(id) as TextView).text.toString()
    private fun error(id: Int) = (v(id) as TextView).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    /** Picks an item of a spinner, which tells its listener with the item's view */
    private fun select(id: Int, position: Int) {
        (v(id) as Spinner).setSelection(position, false)
        // Idling the looper delivers the selection to the fragment's listener before the next step
        // of the test.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The bank field is an AutoCompleteTextView whose adapter holds the bank list loaded from the
     * server.
     */
    private fun bankList() = (v(R.id.et_bank_spinner) as AutoCompleteTextView).adapter

    @Test
    fun nseBankIsLookedUpCheckedAndSavedThenFatcaOpens() {
        openBankStep("1", "iinid", "5000000201")
        // The bank list of 6 entries must be loaded first, since the bank code saved later comes
        // from it.
        waitUntil { bankList()?.count == 6 }
        click(R.id.btn_next_bank)
        assertEquals(a.getString(R.string.personal_details_error_empty_ifsc), error(R.id.tv_err_ifs))
        // "SBIN000" has only 7 characters, so Next shows the format error rather than the empty
        // one. The 11-character code that follows starts the lookup.
        type(R.id.et_ifs_code, "SBIN000")
        click(R.id.btn_next_bank)
        assertEquals(a.getString(R.string.personal_details_error_invalid_ifsc), error(R.id.tv_err_ifs))
        type(R.id.et_ifs_code, "SBIN0000691")
        // The bank and branch block appears only once the lookup answers, so the test waits for it
        // to become visible.
        waitUntil { v(R.id.content_bank_detail).visibility == View.VISIBLE }
        assertEquals("State Bank of India", text(R.id.tv_bank))
        assertEquals("New Delhi Main Branch", text(R.id.tv_branch))
        click(R.id.btn_next_bank)
        assertEquals(a.getString(R.string.error_empty_acc_no), error(R.id.tv_err_acc_no))
        type(R.id.et_account_number, "123456789012")
        // Account type position 1 is saved as CB. The bank name and code come from the lookup, and
        // no mandate was chosen, so createMandate1 is N.
        select(R.id.et_spinner, 1)
        click(R.id.btn_next_bank)
        waitUntil { shown() is Step5FatcaFragment }
        assertEquals("SBIN0000691", record.getString("ifscCode1"))
        assertEquals("123456789012", record.getString("accountNo1"))
        assertEquals("State Bank of India", record.getString("bankName1"))
        assertEquals("101", record.getString("bankCode1"))
        assertEquals("CB", record.getString("accountType1"))
        assertEquals("N", record.getString("createMandate1"))
        assertEquals(4, session.stepNo)
    }

    @Test
    fun mfuBankUsesTheMfuListProofAndTheLookedUpMicr() {
        openBankStep("3", "canid", "CAN000201")
        waitUntil { bankList()?.count == 6 }
        assertEquals(View.VISIBLE, v(R.id.et_proof_spinner).visibility)
        // An MFU user gets the proof spinner. Once the IFSC lookup has filled the bank, the MICR
        // code is checked against it.
        type(R.id.et_ifs_code, "HDFC0000060")
        waitUntil { text(R.id.tv_bank) == "HDFC Bank" }
        // A short MICR and a full one that does not match the looked-up branch both show the
        // combined IFSC/MICR error. Only 110240001 clears it.
        type(R.id.et_micr_code, "1102")
        assertEquals(a.getString(R.string.error_invalid_ifs_micr), error(R.id.tv_error_micr_ifsc))
        type(R.id.et_micr_code, "110240009")
        assertEquals(a.getString(R.string.error_invalid_ifs_micr), error(R.id.tv_error_micr_ifsc))
        type(R.id.et_micr_code, "110240001")
        assertEquals("", error(R.id.tv_error_micr_ifsc))
        // the bank picked from the MFU list gives MFU's bank code
        val list = v(R.id.et_bank_spinner) as AutoCompleteTextView
        // The listener is called as if row 1 had been tapped, with a ListView that shares the
        // field's adapter as parent and no row view. Picking from the MFU list saves MFU's own
        // bank code, HDFC.
        list.onItemClickListener!!.onItemClick(ListView(a).apply { adapter = list.adapter }, null, 1, 1)
        select(R.id.et_proof_spinner, 2)
        select(R.id.et_spinner, 1)
        type(R.id.et_account_number, "50100123456789")
        click(R.id.btn_next_bank)
        waitUntil { shown() is Step5FatcaFragment }
        val bank = record.getJSONArray("banks").getJSONObject(0)
        assertEquals("HDFC0000060", bank.getString("ifscCode"))
        assertEquals("HDFC", bank.getString("bankCode"))
        assertEquals("HDFC Bank", bank.getString("bankName"))
        assertEquals("CA", bank.getString("accType"))
        assertEquals("110240001", bank.getString("micrCode"))
        // Proof position 2 is saved as the number 77 and account type position 1 as CA, in the
        // first entry of the "banks" array.
        assertEquals(77, bank.getInt("proof"))
        assertEquals("50100123456789", bank.getString("accNo"))
    }

    @Test
    fun nseMandateNeedsAnAmountAndAnEndDateAfterToday() {
        openBankStep("1", "iinid", "5000000202")
        type(R.id.et_ifs_code, "ICIC0000104")
        waitUntil { text(R.id.tv_bank) == "ICICI Bank" }
        type(R.id.et_account_number, "000401000123")
        // Yes shows the mandate fields, and Next then requires an amount.
        click(R.id.rb_yes_mandate)
        assertEquals(View.VISIBLE, v(R.id.create_mandate_content).visibility)
        click(R.id.btn_next_bank)
        assertEquals(a.getString(R.string.error_empty_amount), error(R.id.tv_error_amount))
        type(R.id.et_amount, "5000")
        click(R.id.cb_uc)
        assertEquals(View.VISIBLE, v(R.id.et_end_date).visibility)
        // The end date is typed as digits, day month year. 01012020 is before today's start date;
        // clearing the field gives the invalid-date message, and Next on the empty field gives the
        // empty-date message.
        type(R.id.et_end_date, "01012020")
        assertEquals("End Date should be after start date", error(R.id.tv_error_end_date))
        type(R.id.et_end_date, "")
        assertEquals("Please enter a valid date", error(R.id.tv_error_end_date))
        click(R.id.btn_next_bank)
        assertEquals(a.getString(R.string.empty_end_date), error(R.id.tv_error_end_date))
        // 31122099 clears the error and is saved as 2099-12-31. The start date is today in
        // yyyy-MM-dd.
        type(R.id.et_end_date, "31122099")
        assertEquals("", error(R.id.tv_error_end_date))
        click(R.id.btn_next_bank)
        waitUntil { shown() is Step5FatcaFragment }
        assertEquals("Y", record.getString("createMandate1"))
        // With the checkbox clicked once and an end date given, uc1 is saved as N.
        assertEquals("N", record.getString("uc1"))
        assertEquals("5000", record.getString("amount1"))
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), record.getString("fromDate1"))
        assertEquals("2099-12-31", record.getString("toDate1"))
    }

    @Test
    fun unknownIfscExpiredSessionAndNoConnectionAreReported() {
        openBankStep("1", "iinid", "5000000203")
        type(R.id.et_ifs_code, "ABCD0123456")
        // An IFSC unknown to the server gives a toast, not an inline error.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid IFSC code" }
        // Replacing the token makes the next lookup fail its session check. Both a toast and the
        // session-expired dialog follow.
        session.serverToken = "expired"
        type(R.id.et_ifs_code, "SBIN0000691")
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("Session expired") == true }
        assertEquals(a.getString(R.string.txt_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        openBankStep("1", "iinid", "5000000204", domain = "127.0.0.1:1")
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.no_internet) }
        // the step left before the IFSC lookup answers
        openBankStep("1", "iinid", "5000000205")
        type(R.id.et_ifs_code, "SBIN0000691")
        // The move to the FATCA step happens before the lookup answers. The late answer must not
        // undo it.
        a.replaceFragments(4, null)
        a.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(shown() is Step5FatcaFragment)
    }

    @Test
    fun savedBankShowsLockedAndNextGoesOnWithoutSaving() {
        // With stepNo 4 saved, the form shows the saved account, locks the IFSC field and looks up
        // the bank from the saved IFSC to fill the BSE bank name.
        openBankStep("2", "uccid", "UCC000201", saved = JSONObject().put("stepNo", 4).put("neftOrIfscCode1", "UTIB0000004").put("accountNo1", "917010012345678"))
        assertEquals(View.VISIBLE, v(R.id.et_bank_bse).visibility)
        assertEquals("917010012345678", text(R.id.et_account_number))
        assertEquals(false, v(R.id.et_ifs_code).isEnabled)
        waitUntil { text(R.id.tv_bank) == "Axis Bank" }
        assertEquals("Axis Bank", text(R.id.et_bank_bse))
        click(R.id.btn_next_bank)
        waitUntil { shown() is Step5FatcaFragment }
        // Next on the locked step moves on without saving: stepNo stays 4 and no bankName1 is
        // written.
        assertEquals(4, record.getInt("stepNo"))
        assertEquals(false, record.has("bankName1"))
    }
}
