/*
 * Robolectric tests for the second onboarding step, the personal and address details, checked for
 * each of the three exchange variants. Every test starts through openStepTwo, which signs a user
 * in with a saved step-1 record, lets the host open step 1 and presses its Next. That way the
 * scenario begins with the real move into Step2PersonalInfoFragment, not with a fragment added
 * directly. The exchange code and its id key choose the form: a PIN lookup with plain fields, a
 * state list with occupation, or the joint-holder section. Tests type, pick and click, wait for
 * the server's delayed answers, then compare on-screen messages and the record read back with
 * stored.
 */
package lorvabex.common.onboarding

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class OnBoardingStep2PersonalInfoTest : StubServerTest() {

    /** A user whose step 1 is saved: the host opens step 1 read-only and its Next goes to step 2. */
    private fun openStepTwo(email: String, exchange: String, idKey: String, id: String): OnBoardingActivity {
        // The id goes under the key the exchange uses (iinid, uccid or canid), and appid is built
        // from it, so id 5099980001 gives APP5099980001, which the video KYC link later ends with.
        val record = JSONObject().put(idKey, id).put("appid", "APP$id").put("stepNo", 1).put("investorName", "Asha Rao")
            .put("email", email).put("mobileNo", "9876500001").put("dob", "1990-05-14T00:00:00.000Z").put("panNo", "ABCDE1234F")
        // signIn gets a separate object parsed from the text, so later changes to record in this
        // method are not shared with it.
        signIn(email, exchange, JSONObject(record.toString()))
        val a = startOnBoarding(record)
        // The click only queues the fragment change; idling the main looper runs it, so step()
        // already reports step 2 when the assertion runs.
        a.findViewById<View>(R.id.btn_next_pan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.step() is Step2PersonalInfoFragment)
        return a
    }

    private fun set(a: OnBoardingActivity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(a: OnBoardingActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /** Picks an item of a spinner laid out on screen, as a tap does */
    private fun pick(a: OnBoardingActivity, id: Int, position: Int) {
        // Measuring the decor view at an exact width of 1080 pixels with unbounded height, then
        // laying it out at the measured height, gives the spinner the layout pass it needs.
        val root = a.window.decorView
        val layout = {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            root.layout(0, 0, 1080, root.measuredHeight)
        }
        // the spinner reports the pick on its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // Without the layout() call right after, the selection stays pending and the fragment's
        // listener never sees it.
        a.findViewById<Spinner>(id).setSelection(position)
        layout()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun next(a: OnBoardingActivity) = a.findViewById<View>(R.id.btn_next_personal).performClick()

    @Test
    fun nsePinLookupFillsTheAddressAndNextSavesStepTwo() {
        // Exchange "1": a complete six-digit PIN starts the server lookup, which fills city, state
        // and country.
        val a = openStepTwo("addr1@example.in", "1", "iinid", "5099980001")
        set(a, R.id.et_pin, "400001")
        // The city arrives with the lookup's answer, so the test waits on it; state and country
        // come in the same answer and can be asserted at once.
        waitUntil { text(a, R.id.tv_city) == "Mumbai" }
        assertEquals("Maharashtra", text(a, R.id.et_state))
        assertEquals("India", text(a, R.id.et_country))
        set(a, R.id.et_address, "12 MG Road")
        set(a, R.id.et_street, "Fort")
        // Next saves to the server before moving on. Both the stored record and the session must
        // then show stepNo 2.
        next(a)
        waitUntil { a.step() is Step3NomineeFragment }
        val record = stored("addr1@example.in")
        assertEquals("400001", record.getString("pincode"))
        assertEquals("Maharashtra", record.getString("state"))
        assertEquals("12 MG Road", record.getString("address1"))
        assertEquals(2, record.getInt("stepNo"))
        assertEquals(2, session.stepNo)
    }

    @Test
    fun leavingStepTwoBeforeThePinLookupAnswersKeepsTheApp() {
        // The PIN lookup is still pending when the host switches back to step 1. The late answer
        // must not end the app, which shows as step 1 still being on screen after the queue
        // settles.
        val a = openStepTwo("addr4@example.in", "1", "iinid", "5099980004")
        set(a, R.id.et_pin, "400001")
        a.replaceFragments(0, null)
        a.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(a.step() is Step1PanKycFragment)
    }

    @Test
    fun bseStateListAndOccupationGoWithStepTwo() {
        val a = openStepTwo("addr2@example.in", "2", "uccid", "UCC980002")
        // The BSE state list comes from the server; its 4 entries must be there before position 1
        // can be picked.
        waitUntil { a.findViewById<Spinner>(R.id.et_bse_state_spinner).adapter?.count == 4 }
        pick(a, R.id.et_bse_state_spinner, 1)
        pick(a, R.id.et_occupation_spinner, 2)
        set(a, R.id.et_pin, "560001")
        waitUntil { text(a, R.id.tv_city) == "Bengaluru" }
        set(a, R.id.et_address, "1 Residency Road")
        next(a)
        waitUntil { a.step() is Step3NomineeFragment }
        val record = stored("addr2@example.in")
        // The stored state is the one picked from the list, Maharashtra with code MA, although PIN
        // 560001 resolved to Bengaluru. Occupation position 2 is stored as the code 02.
        assertEquals("Maharashtra", record.getString("state"))
        assertEquals("MA", record.getString("stateCode"))
        assertEquals("02", record.getString("occupation"))
    }

    @Test
    fun mfuJointHoldersNeedVerifiedPansAndTheLinkOffersVideoKyc() {
        val a = openStepTwo("addr3@example.in", "3", "canid", "CAN980003")
        // Exchange "3" shows the joint-holder section as soon as the step opens.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cl_mfu_view).visibility)
        // Holding position 1 shows the first joint holder's PAN field and is stored as holdingCode
        // JO.
        pick(a, R.id.et_holding_spinner, 1)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cod_pan_jh1_container).visibility)
        set(a, R.id.et_pan, "LMNOP4321Q")
        // A verified PAN also fills in the holder's name from the KYC answer.
        waitUntil { text(a, R.id.tv_error_pan_jh1) == "KYC Verified" }
        assertEquals("Meera Iyer", text(a, R.id.et_jh1_name))
        a.findViewById<View>(R.id.et_jh1_dob).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, so (1985, 0, 1) is 1 January, shown as 1985-01-01.
        picker.updateDate(1985, 0, 1)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1985-01-01", text(a, R.id.et_jh1_dob))
        set(a, R.id.et_jh2_name, "Ravi")
        set(a, R.id.et_pan_2, "PQRST6789K")
        // The second holder's PAN comes back unverified. Next then refuses with a snackbar and
        // shows that holder's verify link.
        waitUntil { text(a, R.id.tv_error_pan_2) == "KYC Not Verified" }
        set(a, R.id.et_jh2_dob, "1987-02-02")
        next(a)
        waitUntil { snackText(a) != null }
        assertEquals("Please Verify PAN", snackText(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_verify_pan_2).visibility)

        a.findViewById<View>(R.id.tv_verify_pan_2).performClick()
        // The link first asks for confirmation. After Yes, a browser view intent opens the video
        // KYC page for this application's appid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val page = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("/videokyc/APPCAN980003"))

        set(a, R.id.et_pan_2, "GHIJK1111L")
        waitUntil { text(a, R.id.tv_error_pan_2) == "KYC Verified" }
        next(a)
        waitUntil { a.step() is Step3NomineeFragment }
        val record = stored("addr3@example.in")
        assertEquals("JO", record.getString("holdingCode"))
        assertEquals("1987-02-02", record.getString("JH2DOB"))
        assertEquals("Y", record.getString("JH2KYC"))
        assertEquals("LMNOP4321Q", record.getString("JH1PANNo"))
    }

    @Test
    fun addressValidationMessagesInOrder() {
        val a = openStepTwo("addr4@example.in", "1", "iinid", "5099980004")
        // Each pair is (field, value that clears the error) to (error label, expected message).
        // The loop clicks Next, expects exactly that error, then fills the field. This pins the
        // order of checks: address, PIN length ("4000" has only four digits), PIN known to the
        // server ("999999" has six digits but no city), city, country, state.
        val checks = listOf(
            (R.id.et_address to "12 MG Road") to (R.id.tv_error_address to R.string.personal_details_error_empty_address),
            (R.id.et_pin to "4000") to (R.id.tv_error_pin to R.string.personal_details_error_empty_pin),
            (R.id.et_pin to "999999") to (R.id.tv_error_pin to R.string.personal_details_error_invalid_pin),
            (R.id.tv_city to "Mumbai") to (R.id.tv_error_city to R.string.personal_details_error_empty_city),
            (R.id.et_country to "India") to (R.id.tv_error_country to R.string.personal_details_error_empty_country),
            (R.id.et_state to "Maharashtra") to (R.id.tv_error_state to R.string.personal_details_error_empty_state))
        for ((fix, error) in checks) {
            next(a)
            // The expected text comes from the resources, so a wording change does not break the
            // test.
            assertEquals(a.getString(error.second), text(a, error.first))
            assertEquals(View.VISIBLE, a.findViewById<View>(error.first).visibility)
            set(a, fix.first, fix.second)
        }
        // an unknown PIN code: the server's message
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast for 999999 is the server's own message, shown once its lookup answers.
        assertEquals("No city found for PIN code 999999", ShadowToast.getTextOfLatestToast())

        // the second holder's date leaves the address errors alone
        set(a, R.id.et_state, "")
        next(a)
        set(a, R.id.et_jh2_dob, "2999-01-01")
        assertEquals(a.getString(R.string.ivalid_dob), text(a, R.id.tv_error_jh2_dob))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_error_state).visibility)
    }
}
