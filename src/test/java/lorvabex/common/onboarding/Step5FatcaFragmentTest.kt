/*
 * Robolectric tests for the FATCA step in its NSE, BSE and MFU forms. openFatcaStep stores a user
 * with steps 1 to 4 saved and builds OnBoardingActivity. It then opens index 4 with a bundle, as
 * the bank step would, so the fragment loads its country lists from the given server. The helpers
 * drive spinners and drop-downs the way a tap would, and fill one of three tax-residence rows.
 * errorShown checks that only the expected error is visible. Tests read the "fatca" object the
 * server stores on record, remove it to detect a resend, and check the dialogs, toasts and
 * activities that follow.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tvs.moneycount.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Step5FatcaFragmentTest : StubServerTest() {

    private lateinit var record: JSONObject
    private lateinit var a: OnBoardingActivity

    /**
     * A signed-in investor whose application has steps 1 to 4 saved; Step 4 then opens the FATCA
     * step with the server's record, as the host does after the bank step.
     */
    private fun openFatcaStep(exchange: String, idKey: String, id: String, stepNo: Int = 4, domain: String = server.domain(),
                              cameFrom: String? = null, expired: Boolean = false, more: JSONObject.() -> Unit = {}) {
        // The email is built from the id, so each call creates a separate user.
        val email = "fatca$id@example.in"
        // The record always starts at stepNo 4 with kycStatus "0". The stepNo parameter only sets
        // the session, and more can add or replace keys.
        record = JSONObject().put(idKey, id).put("appid", "APP$id").put("stepNo", 4).put("investorName", "Asha Rao")
            .put("email", email).put("panNo", "ABCDE1234F").put("firstHolderPAN", "ABCDE1234F").put("kycStatus", "0")
            .put("dob", "1990-01-02T00:00:00.000Z").apply(more)
        server.users[email] = JSONObject().put("email", email).put("onboarding", JSONObject().put(id, record))
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.exchangeNseBseMfu = exchange
        // The activity gets the real server address; only the bundle below carries domain. An
        // unreachable domain therefore affects only the fragment's calls.
        val intent = Intent().putExtra("domain_name", server.domain()).putExtra("result", record.toString())
        a = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // Set after the activity is built and before the fragment opens. With 5, the step opens as
        // already saved.
        session.stepNo = stepNo
        // The token is replaced only after the activity is built, so only the fragment's later
        // calls meet the expired session.
        if (expired) session.serverToken = "expired"
        a.replaceFragments(4, Bundle().apply {
            putString("result", record.toString()); putString("domain_name", domain); putString("iinid", id)
            cameFrom?.let { putString("cameFrom", it) }
        })
        waitUntil { shown() is Step5FatcaFragment }
        // The 11 countries of birth are awaited only when the server can answer. Otherwise the
        // list never loads and the wait would not end.
        if (domain == server.domain() && !expired) waitUntil { (v(R.id.et_country_birth_spinner) as Spinner).adapter?.count == 11 }
    }

    private fun shown() = a.supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container)
    private fun v(id: Int): View = shown()!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = (v(id) as EditText).setText(text)
    /**
     * Each click is followed by 100 ms of looper time, so listeners and posted work run before the
     * next assertion.
     */
    private fun click(id: Int) = v(id).performClick().also { settle() }
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * isShown is true only when the view and all its parents are visible, so fields inside a
     * hidden container count as not shown.
     */
    private fun shows(id: Int) = v(id).isShown
    private fun select(id: Int, label: String) {
        val spinner = v(id) as Spinner
        // the spinner itself tells its listener, with the row's view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            // The position is the first adapter item equal to the label; first() throws if the
            // label is missing, which fails the test at once.
            spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label })
            settle()
        } finally {
            // Clearing the property in finally keeps real spinner selection limited to this call.
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    /** Picks [label] from an AutoCompleteTextView's drop-down list */
    private fun pick(id: Int, label: String) {
        val field = v(id) as AutoCompleteTextView
        // Passing false as the filter argument sets the text without filtering, so no drop-down
        // opens.
        field.setText(label, false)
        val position = (0 until field.adapter.count).first { field.adapter.getItem(it) == label }
        // The listener gets a ListView with the same adapter and an empty TextView as row, as if
        // that row had been tapped.
        field.onItemClickListener.onItemClick(ListView(a).apply { adapter = field.adapter }, TextView(a), position, position.toLong())
    }

    private fun row(n: Int, country: String, tin: String, doc: String) {
        val ids = listOf(listOf(R.id.et_country_1, R.id.et_tin_1, R.id.et_spinner_doc_1), listOf(R.id.et_country_2, R.id.et_tin_2, R.id.et_spinner_doc_2),
            listOf(R.id.et_country_3, R.id.et_tin_3, R.id.et_spinner_doc_3))[n - 1]
        // Empty strings clear a field instead of picking from a list, which is how a row is
        // emptied.
        if (country.isEmpty()) type(ids[0], "") else pick(ids[0], country)
        type(ids[1], tin)
        if (doc.isEmpty()) type(ids[2], "") else pick(ids[2], doc)
    }

    /** The one error label shown, as (id, text) */
    private fun errorShown(): Pair<Int, String>? = listOf(R.id.tv_err_pob, R.id.tv_err_country_1, R.id.tv_err_tin_1, R.id.tv_err_doc_1,
        R.id.tv_err_country_2, R.id.tv_err_tin_2, R.id.tv_err_doc_2, R.id.tv_err_country_3, R.id.tv_err_tin_3, R.id.tv_err_doc_3)
        .filter { shows(it) }.map { it to (v(it) as TextView).text.toString() }.single()

    /**
     * This is null until the server stores the submitted step under "fatca".
     */
    private fun submitted() = record.optJSONObject("fatca")

    @Test
    fun nseShowsItsCountriesAndSubmitsFatcaWithTaxRows() {
        openFatcaStep("1", "iinid", "5000000501")
        assertEquals("India", (v(R.id.et_country_birth_spinner) as Spinner).adapter.getItem(0))
        // The NSE form hides the holder list, occupation and wealth source. The tax rows stay
        // hidden until Yes is chosen for tax residence elsewhere.
        assertFalse(shows(R.id.ll_holders))
        assertFalse(shows(R.id.et_occupation_spinner))
        assertFalse(shows(R.id.et_wealth_source_spinner))
        assertFalse(shows(R.id.et_country_1))
        type(R.id.et_place_of_birth_spinner, "Pune")
        select(R.id.et_country_birth_spinner, "France")
        select(R.id.et_address_spinner, "Residential")
        select(R.id.spIncomeSlab, "5 - 10 Lakhs")
        click(R.id.rb_yes)
        click(R.id.rb_yes_tax)
        assertTrue(shows(R.id.et_country_1))
        row(1, "United Kingdom", "GB123", "Passport")
        // Rows 1 and 3 are filled and row 2 is left empty. They are sent as country1 and country2:
        // filled rows are packed in order, and no country3 is sent.
        row(3, "India", "IN9", "PAN Card")
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        val sent = submitted()!!
        assertEquals("2", sent.getString("addressType"))
        assertEquals("Pune", sent.getString("placeOfBirth"))
        // Labels picked on screen go out as the codes that come with the lists, e.g. Residential
        // as addressType 2.
        assertEquals("075", sent.getString("countryOfBirth"))
        assertEquals("33", sent.getString("incomeSlab"))
        assertEquals("Y", sent.getString("pep"))
        assertEquals("Y", sent.getString("taxResidency"))
        // Name, PAN and date of birth are copied from the saved record, not typed.
        assertEquals("Asha Rao", sent.getString("investorName"))
        assertEquals("ABCDE1234F", sent.getString("panNo"))
        assertEquals("1990-01-02T00:00:00.000Z", sent.getString("dob"))
        val fatca = sent.getJSONObject("fatca")
        assertEquals("""{"countryTaxResidency":"230","taxPayerIdentityno":"GB123","idType":"A"}""", fatca.getJSONObject("country1").toString())
        assertEquals("""{"countryTaxResidency":"101","taxPayerIdentityno":"IN9","idType":"C"}""", fatca.getJSONObject("country2").toString())
        assertFalse(fatca.has("country3"))
        // a KYC-verified investor goes on to the documents
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        // kycStatus "0" leads straight to DocSubmitActivity after the submit.
        assertEquals("lorvabex.common.onboarding.DocSubmitActivity", shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun bseSendsWealthOccupationAndThreeRowsUnderItsKeysAndResendsOnlyTheRowsLeft() {
        // kycStatus "-1" makes the submit end in a video KYC offer; the dialogs below are that
        // offer.
        openFatcaStep("2", "uccid", "UCC900501") { put("kycStatus", "-1") }
        assertTrue(shows(R.id.et_occupation_spinner))
        assertTrue(shows(R.id.et_wealth_source_spinner))
        assertTrue(shows(R.id.rb_relative))
        type(R.id.et_place_of_birth_spinner, "Chennai")
        select(R.id.et_occupation_spinner, "Services")
        select(R.id.et_wealth_source_spinner, "Gift")
        click(R.id.rb_relative)
        click(R.id.rb_yes_tax)
        row(1, "Canada", "CA1", "Passport")
        row(2, "Japan", "JP2", "TIN")
        row(3, "United States of America", "US3", "Others")
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        var sent = submitted()!!
        assertEquals("02", sent.getString("occupation"))
        assertEquals("03", sent.getString("wealthSource"))
        assertEquals("R", sent.getString("pep"))
        // No country of birth is picked here, yet IN is sent.
        assertEquals("IN", sent.getString("countryOfBirth"))
        var fatca = sent.getJSONObject("fatca")
        // BSE uses its own keys: countryCode, taxPayerIdNo and idDocType, with two-letter codes.
        assertEquals("""{"countryCode":"CA","taxPayerIdNo":"CA1","idDocType":"A"}""", fatca.getJSONObject("country1").toString())
        assertEquals("""{"countryCode":"JP","taxPayerIdNo":"JP2","idDocType":"T"}""", fatca.getJSONObject("country2").toString())
        assertEquals("""{"countryCode":"US","taxPayerIdNo":"US3","idDocType":"Z"}""", fatca.getJSONObject("country3").toString())
        // an investor without KYC is offered the video KYC; declined, the step can be sent again
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Removing "fatca" lets the wait below detect the next submit.
        record.remove("fatca")
        row(2, "", "", "")
        // With rows 2 and 3 emptied, only country1 is sent again.
        row(3, "", "", "")
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        fatca = submitted()!!.getJSONObject("fatca")
        assertEquals("CA", fatca.getJSONObject("country1").getString("countryCode"))
        assertFalse(fatca.has("country2"))
        assertFalse(fatca.has("country3"))
        // without another tax residence: the place of birth is required, and no rows go
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        record.remove("fatca")
        // With No for tax residence, an empty place of birth is still refused. Once it is given,
        // the record goes with an empty fatca object and taxResidency N.
        click(R.id.rb_no_tax)
        type(R.id.et_place_of_birth_spinner, "")
        click(R.id.btn_next_fatca)
        assertEquals(R.id.tv_err_pob to a.getString(R.string.error_place_of_birth), errorShown())
        type(R.id.et_place_of_birth_spinner, "Chennai")
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        assertEquals("N", submitted()!!.getString("taxResidency"))
        assertEquals("{}", submitted()!!.getJSONObject("fatca").toString())
    }

    @Test
    fun mfuListsTheJointHolderAndSendsOneRecordPerHolderWithItsOwnTaxRows() {
        // Holding JO with a first joint holder and an empty second one gives two holders: the
        // investor and Ravi Rao.
        openFatcaStep("3", "canid", "CAN900501") { put("holdingCode", "JO").put("JH1Name", "Ravi Rao").put("JH1PANNo", "BBBBB2222B").put("JH2Name", "").put("JH2PANNo", "") }
        waitUntil { (v(R.id.rv_fatca_holders) as RecyclerView).adapter?.itemCount == 2 }
        settle()
        val joint = (v(R.id.rv_fatca_holders) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Ravi Rao", joint.findViewById<TextView>(R.id.tv_fatca_holder_name).text.toString())
        assertEquals("PAN : BBBBB2222B", joint.findViewById<TextView>(R.id.tv_pan_holders).text.toString())
        // Until every holder is added, Add shows and Next stays hidden.
        assertTrue(shows(R.id.btn_add_jh1_fatca))
        assertFalse(shows(R.id.btn_next_fatca))
        // the first holder
        type(R.id.et_place_of_birth_spinner, "Pune")
        click(R.id.rb_yes_tax)
        row(1, "France", "FR1", "Passport")
        click(R.id.btn_add_jh1_fatca)
        assertTrue(shows(R.id.cv_fatca_holder_1))
        // Add stores the first holder's details, shows their card and empties the form for the
        // next holder.
        assertEquals("", (v(R.id.et_place_of_birth_spinner) as EditText).text.toString())
        assertEquals("Fatca detail added successfully", snackText(a))
        // the joint holder, then Next
        type(R.id.et_place_of_birth_spinner, "Delhi")
        row(1, "France", "FR2", "Passport")
        click(R.id.btn_add_jh1_fatca)
        // After the last holder is added, Next replaces Add.
        assertTrue(shows(R.id.btn_next_fatca))
        assertFalse(shows(R.id.btn_add_jh1_fatca))
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        val holders = submitted()!!.getJSONArray("fatca")
        assertEquals(2, holders.length())
        val h1 = holders.getJSONObject(0)
        val h2 = holders.getJSONObject(1)
        // MFU sends an array with one object per holder. The investor's country of birth defaults
        // to IND and pep to NA when nothing is picked, with three-letter country codes in
        // taxRecords.
        assertEquals(listOf("Asha Rao", "ABCDE1234F", "Pune", "IND", "NA", "Y"), listOf("name", "pan", "birthCity", "birthCountry", "pep", "taxResidenceFlag").map { h1.getString(it) })
        assertEquals(listOf("Ravi Rao", "BBBBB2222B", "Delhi"), listOf("name", "pan", "birthCity").map { h2.getString(it) })
        assertEquals("""[{"countryCode":"FRA","taxPayerIdNo":"FR1","idDocType":"A"}]""", h1.getJSONArray("taxRecords").toString())
        assertEquals("""[{"countryCode":"FRA","taxPayerIdNo":"FR2","idDocType":"A"}]""", h2.getJSONArray("taxRecords").toString())
    }

    @Test
    fun taxRowsMustBeCompleteAndOnlyThenAreSent() {
        openFatcaStep("3", "canid", "CAN900502")
        // A single holder needs no Add, so Next shows at once.
        waitUntil { (v(R.id.rv_fatca_holders) as RecyclerView).adapter?.itemCount == 1 }
        assertTrue(shows(R.id.btn_next_fatca))
        click(R.id.rb_yes_tax)
        val country = a.getString(R.string.personal_details_error_empty_country)
        val tin = a.getString(R.string.personal_details_error_empty_tin)
        val doc = a.getString(R.string.personal_details_error_empty_doc)
        // Each case makes one change, then clicks Next and expects exactly one error. For example,
        // row 2 with country and TIN but no document shows the row 2 document error. Clearing its
        // country then shows the country error, because the TIN and document are still there.
        val cases = listOf<Pair<() -> Unit, Pair<Int, String>>>(
            { } to (R.id.tv_err_pob to a.getString(R.string.error_place_of_birth)),
            { type(R.id.et_place_of_birth_spinner, "Pune") } to (R.id.tv_err_country_1 to country),
            { pick(R.id.et_country_1, "Singapore") } to (R.id.tv_err_tin_1 to tin),
            { type(R.id.et_tin_1, "SG1") } to (R.id.tv_err_doc_1 to doc),
            { pick(R.id.et_spinner_doc_1, "Passport"); pick(R.id.et_country_2, "Japan") } to (R.id.tv_err_tin_2 to tin),
            { type(R.id.et_tin_2, "JP2") } to (R.id.tv_err_doc_2 to doc),
            { type(R.id.et_country_2, "") } to (R.id.tv_err_country_2 to country),
            { row(2, "", "", ""); pick(R.id.et_country_3, "Japan") } to (R.id.tv_err_tin_3 to tin),
            { type(R.id.et_tin_3, "JP3") } to (R.id.tv_err_doc_3 to doc),
            { type(R.id.et_country_3, ""); pick(R.id.et_spinner_doc_3, "TIN") } to (R.id.tv_err_country_3 to country))
        for ((i, case) in cases.withIndex()) {
            case.first()
            click(R.id.btn_next_fatca)
            assertEquals("case $i", case.second, errorShown())
        }
        settle()
        // None of the ten clicks reached the server.
        assertNull(submitted())
        // a single holder's rows go with the record
        row(3, "", "", "")
        click(R.id.btn_next_fatca)
        waitUntil { submitted() != null }
        val h1 = submitted()!!.getJSONArray("fatca").getJSONObject(0)
        assertEquals("""[{"countryCode":"SGP","taxPayerIdNo":"SG1","idDocType":"A"}]""", h1.getJSONArray("taxRecords").toString())
    }

    @Test
    fun aSavedStepOpensLockedUntilEditAndPreviousGoesBack() {
        openFatcaStep("1", "iinid", "5000000502", stepNo = 5)
        // With session step 5, the saved step opens locked with the edit icon shown, and Next only
        // shows a DONE toast.
        assertFalse(v(R.id.et_place_of_birth_spinner).isEnabled)
        assertTrue(shows(R.id.iv_fatca_form_edit))
        click(R.id.btn_next_fatca)
        assertEquals("DONE", ShadowToast.getTextOfLatestToast())
        // Edit unlocks the form, hides the icon and sets the session back to step 4.
        click(R.id.iv_fatca_form_edit)
        assertTrue(v(R.id.et_place_of_birth_spinner).isEnabled)
        assertFalse(shows(R.id.iv_fatca_form_edit))
        assertEquals(4, session.stepNo)
        click(R.id.btn_prev_fatca)
        waitUntil { shown() is Step4BankDetailFragment }

        // opened from the profile, Previous goes back to where it came from
        openFatcaStep("1", "iinid", "5000000503", cameFrom = "profile")
        click(R.id.btn_prev_fatca)
        waitUntil { shown() is Step1PanKycFragment }
    }

    @Test
    fun withoutConnectionOrSessionTheCountriesSaySo() {
        openFatcaStep("1", "iinid", "5000000504", domain = "127.0.0.1:1")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // When the server cannot be reached, the country lists give a no-internet toast and Next
        // stays usable.
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(v(R.id.btn_next_fatca).isEnabled)

        // an expired session asks to log in again, once
        openFatcaStep("1", "iinid", "5000000505", expired = true)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(a.getString(R.string.txt_session_expired), dialog.title)
        assertEquals(a.getString(R.string.txt_please_login_again_for_continue), dialog.message)
        waitUntil { v(R.id.btn_next_fatca).isEnabled }
        // Both country requests fail on the expired session, yet exactly one session-expired
        // dialog is shown.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().count { shadowOf(it as android.app.AlertDialog).title == dialog.title })
    }
}
