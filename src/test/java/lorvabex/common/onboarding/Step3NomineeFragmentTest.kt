/*
 * Robolectric tests for the onboarding nominee step in its NSE, BSE and MFU forms. openNomineeStep
 * stores a user on the test server and builds OnBoardingActivity with that record. It then jumps
 * straight to fragment index 2, so earlier steps never run. The view helpers look ids up in
 * whichever fragment is in the container at the time, so after a step change they resolve against
 * the new fragment. Tests check inline errors, snackbars, enabled states and the record object
 * itself, which is the same instance placed in server.users.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDatePickerDialog
import tvs.moneycount.R
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class Step3NomineeFragmentTest : StubServerTest() {

    /**
     * This is the very object put into server.users, so fields the server writes on save can be
     * asserted here without reading them back.
     */
    private lateinit var record: JSONObject
    private lateinit var a: OnBoardingActivity

    /** A signed-in investor whose application has steps 1 and 2 saved, on the nominee step */
    private fun openNomineeStep(exchange: String, idKey: String, id: String, saved: JSONObject = JSONObject().put("stepNo", 2)) {
        val email = "nominee$exchange@example.in"
        // put returns the same object, so record is saved itself with the id and appid added, e.g.
        // APPUCC000102.
        record = saved.put(idKey, id).put("appid", "APP$id")
        server.users[email] = JSONObject().put("email", email).put("onboarding", JSONObject().put(id, record))
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.exchangeNseBseMfu = exchange
        // The activity gets the server address and the saved record as text through its intent.
        val intent = Intent().putExtra("domain_name", server.domain()).putExtra("result", record.toString())
        a = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
        // Index 2 is the nominee step; waitUntil covers the delay before the fragment is in the
        // container.
        a.replaceFragments(2, null)
        waitUntil { shown() is Step3NomineeFragment }
    }

    private fun shown() = a.supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container)
    private fun v(id: Int): View = shown()!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = (v(id) as EditText).setText(text)
    private fun click(id: Int) = v(id).performClick()
    /**
     * A hidden label counts as no error, so stale text left in a hidden view reads as "".
     */
    private fun error(id: Int) = (v(id) as TextView).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /** The snackbar shown last, once its animation (and the one of the snackbar it replaced) ran */
    private fun snack(): String? {
        // 600 ms of looper time lets a snackbar that replaces another one finish showing before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return snackText(a)
    }

    private fun pickDate(id: Int, yearsBack: Int) {
        click(id)
        val dialog = ShadowDatePickerDialog.getLatestDialog() as DatePickerDialog
        // The date is 1 January of the current year minus yearsBack; month 0 is January. yearsBack
        // 19 makes the nominee over 18, and 10 makes them a minor.
        dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsBack, 0, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nseNomineeIsCheckedSavedAndTheBankStepOpens() {
        openNomineeStep("1", "iinid", "5000000101")
        click(R.id.btn_next_nominee)
        // The NSE form checks one field per click: the name first, then, once typed, the relation.
        assertEquals(a.getString(R.string.nominnee_name_error), error(R.id.tv_err_nominee_name))
        type(R.id.et_nominee_name, "Asha Rao")
        click(R.id.btn_next_nominee)
        assertEquals(a.getString(R.string.nominnee_rel_error), error(R.id.tv_err_nom_rel))
        type(R.id.et_nominee_relation, "Mother")
        click(R.id.btn_next_nominee)
        waitUntil { shown() is Step4BankDetailFragment }
        assertEquals("Asha Rao", record.getString("nominee1Name"))
        assertEquals("Mother", record.getString("nominee1Relation"))
        // A single NSE nominee is saved with a share of 100 without the test typing one. The
        // session moves to step 3.
        assertEquals("100", record.getString("nominee1Percent"))
        assertEquals(3, session.stepNo)
    }

    @Test
    fun mfuNomineeNeedsOnlyANameAndHasNoSkip() {
        openNomineeStep("3", "canid", "CAN000101")
        // The MFU form has no skip and no relation field.
        assertEquals(View.GONE, v(R.id.btn_skip_nominee).visibility)
        assertEquals(View.GONE, v(R.id.et_nominee_relation).visibility)
        type(R.id.et_nominee_name, "Ravi Rao")
        click(R.id.btn_next_nominee)
        waitUntil { shown() is Step4BankDetailFragment }
        // MFU stores nominees as a "nominees" array, with the share as a string.
        val nominee = record.getJSONArray("nominees").getJSONObject(0)
        assertEquals("Ravi Rao", nominee.getString("nomineeName"))
        assertEquals("100", nominee.getString("percentage"))
    }

    @Test
    fun bseSkipSavesNoNomineeAndGoesOn() {
        openNomineeStep("2", "uccid", "UCC000101")
        click(R.id.btn_skip_nominee)
        waitUntil { shown() is Step4BankDetailFragment }
        // Skip still writes the nominee fields, with an empty name and a share of 0.
        assertEquals("", record.getString("nominee1Name"))
        assertEquals(0, record.getInt("nominee1Percent"))
    }

    @Test
    fun bseNomineesAreAddedEditedDeletedAndSubmitted() {
        openNomineeStep("2", "uccid", "UCC000102")
        // The BSE form keeps Next disabled until the added shares make up the whole.
        assertFalse(v(R.id.btn_next_nominee).isEnabled)
        type(R.id.et_nominee_name_1, "Asha Rao"); type(R.id.et_nominee_relation_1, "Mother"); type(R.id.et_nominee_applicable_1, "60")
        click(R.id.btn_add)
        assertEquals("Asha Rao", (v(R.id.tv_name_1) as TextView).text.toString())
        assertEquals(View.VISIBLE, v(R.id.row_1).visibility)
        assertEquals(View.VISIBLE, v(R.id.cv_nominee_2).visibility)
        // After nominee 1 at 60, Next stays off. Adding nominee 2 at 40 reaches 60 + 40 = 100,
        // which enables Next and hides Add.
        assertFalse(v(R.id.btn_next_nominee).isEnabled)
        type(R.id.et_nominee_2_name, "Ravi Rao"); type(R.id.et_nominee_2_relation, "Son"); type(R.id.et_nominee_2_applicable, "40")
        click(R.id.btn_add)
        assertEquals(View.VISIBLE, v(R.id.row_2).visibility)
        assertEquals(View.GONE, v(R.id.btn_add).visibility)
        assertTrue(v(R.id.btn_next_nominee).isEnabled)
        // edit nominee 2: its card opens again and is saved again
        click(R.id.iv_edit_2)
        assertEquals(View.VISIBLE, v(R.id.cv_nominee_2).visibility)
        type(R.id.et_nominee_2_relation, "Brother")
        click(R.id.btn_add)
        assertEquals("Brother", (v(R.id.tv_rel_2) as TextView).text.toString())
        // nominee 1 goes only after the others
        click(R.id.iv_del_1)
        assertEquals("You need to delete other nominees first", snack())
        click(R.id.btn_next_nominee)
        waitUntil { shown() is Step4BankDetailFragment }
        assertEquals("Asha Rao", record.getString("nominee1Name"))
        assertEquals(60, record.getInt("nominee1Percent"))
        assertEquals("Brother", record.getString("nominee2Relation"))
        assertEquals(40, record.getInt("nominee2Percent"))
    }

    @Test
    fun sharesMustTotal100AndAMinorNeedsBirthDateAndGuardian() {
        openNomineeStep("2", "uccid", "UCC000103")
        type(R.id.et_nominee_name_1, "Asha Rao"); type(R.id.et_nominee_relation_1, "Mother"); type(R.id.et_nominee_applicable_1, "")
        click(R.id.btn_add)
        // An empty share shows only the share error; the name error label stays hidden.
        assertEquals(a.getString(R.string.nominnee_per_error), error(R.id.tv_err_nominee_applicable_1))
        assertEquals("", error(R.id.tv_err_nominee_name_1))
        type(R.id.et_nominee_applicable_1, "70")
        click(R.id.btn_add)
        // nominee 2 is a minor
        type(R.id.et_nominee_2_name, "Ravi Rao"); type(R.id.et_nominee_2_relation, "Son"); type(R.id.et_nominee_2_applicable, "30")
        // Marking nominee 2 as a minor shows its birth-date field, which Add then requires.
        click(R.id.cb_nominee_2)
        assertEquals(View.VISIBLE, v(R.id.dob_2).visibility)
        click(R.id.btn_add)
        assertEquals(a.getString(R.string.nominnee_dob_error), error(R.id.tv_error_dob_2))
        pickDate(R.id.dob_2, 19)
        // A date 19 years back is rejected with a snackbar and the field is emptied. One 10 years
        // back is kept as 01-01 and the year.
        assertEquals("Minor Nominee should not be more than 18yrs of age.", snack())
        assertEquals("", (v(R.id.dob_2) as EditText).text.toString())
        pickDate(R.id.dob_2, 10)
        assertEquals("01-01-" + (Calendar.getInstance().get(Calendar.YEAR) - 10), (v(R.id.dob_2) as EditText).text.toString())
        click(R.id.btn_add)
        // For a minor, a guardian name is also required before Add accepts the card.
        assertEquals(a.getString(R.string.nominnee_guard_error), error(R.id.tv_err_guardian_name_2))
        type(R.id.et_guardian_name_2, "Asha Rao")
        click(R.id.btn_add)
        assertTrue(v(R.id.btn_next_nominee).isEnabled)
        // deleting nominee 2 leaves 70: Next refuses to save
        click(R.id.iv_del_2)
        click(R.id.btn_next_nominee)
        assertEquals("Total Nominee Sharing percentage should be equal to 100", snack())
        assertFalse(record.has("nominee1Name"))
    }

    @Test
    fun savedNomineesShowLockedUntilTheEditIcon() {
        // With stepNo 3 saved, the step opens filled in and locked. The edit icon unlocks it,
        // hides itself and sets the session back to step 2.
        openNomineeStep("2", "uccid", "UCC000104", JSONObject().put("stepNo", 3).put("nominee1Name", "Asha Rao").put("nominee1Percent", 100))
        assertEquals("Asha Rao", (v(R.id.et_nominee_name_1) as EditText).text.toString())
        assertFalse(v(R.id.et_nominee_name_1).isEnabled)
        click(R.id.iv_nominee_form_edit)
        assertTrue(v(R.id.et_nominee_name_1).isEnabled)
        assertEquals(View.GONE, v(R.id.iv_nominee_form_edit).visibility)
        assertEquals(2, session.stepNo)
        click(R.id.btn_prev_nominee)
        waitUntil { shown() is Step2PersonalInfoFragment }
    }
}
