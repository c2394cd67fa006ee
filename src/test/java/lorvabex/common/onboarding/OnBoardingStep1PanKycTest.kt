/*
 * Tests step one of on-boarding, the PAN and KYC form, inside the host activity. fill sets the
 * four text fields and text reads any TextView. Entering a PAN starts a server KYC check whose
 * verdict shows in tv_error_pan; a verified PAN also fills in the name and locks it. Next then
 * saves step one on the server and moves the host to Step2PersonalInfoFragment. Tests cover the
 * two exchange paths, every validation message, and the server refusing a PAN.
 */
package lorvabex.common.onboarding

import android.app.DatePickerDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import lorvabex.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tvs.moneycount.R
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OnBoardingStep1PanKycTest : StubServerTest() {

    private fun fill(a: OnBoardingActivity, name: String, mail: String, mobile: String, dob: String) {
        a.findViewById<EditText>(R.id.et_name).setText(name)
        a.findViewById<EditText>(R.id.et_mail).setText(mail)
        a.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        a.findViewById<EditText>(R.id.dateofBirth).setText(dob)
    }

    private fun text(a: OnBoardingActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun nsePanKycCheckThenNextSavesStepOneAndOpensStepTwo() {
        signIn("pan1@example.in", "1")
        val a = startOnBoarding()
        fill(a, "", "asha@example.in", "9876500001", "")
        // Clicking the date field opens a DatePickerDialog. Months count from zero, so month 4 is
        // May and the field reads "14-05-1990" in dd-MM-yyyy.
        a.findViewById<View>(R.id.dateofBirth).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 4, 14)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("14-05-1990", text(a, R.id.dateofBirth))
        // Setting the PAN alone starts the check; no button is pressed. The empty name is then
        // filled from the KYC answer and disabled, and the next button is shown.
        a.findViewById<EditText>(R.id.et_pan).setText("ABCDE1234F")
        waitUntil { text(a, R.id.tv_error_pan) == "KYC Verified" }
        assertEquals("Asha Rao", text(a, R.id.et_name))
        assertFalse(a.findViewById<View>(R.id.et_name).isEnabled)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_next_pan).visibility)

        a.findViewById<View>(R.id.btn_next_pan).performClick()
        waitUntil { a.step() is Step2PersonalInfoFragment }
        val record = stored("pan1@example.in")
        // The picked date is stored as midnight UTC in ISO form. session.stepNo becomes 1, and
        // step two gets the saved iinid as an argument.
        assertEquals("1990-05-14T00:00:00.000Z", record.getString("dob"))
        assertEquals("ABCDE1234F", record.getString("panNo"))
        assertEquals("0", record.getString("kycStatus"))
        assertEquals(1, session.stepNo)
        assertEquals(record.getString("iinid"), a.step()!!.requireArguments().getString("iinid"))
    }

    @Test
    fun bseShowsGenderAndSavesTheUcc() {
        signIn("pan2@example.in", "2")
        val a = startOnBoarding()
        // Under exchange "2" the gender group is shown. The female option is saved as "F", the
        // unverified PAN stores kycStatus "-1" and leaves the name editable, and the saved
        // application gets a uccid starting "UCC".
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.group_gender).visibility)
        a.findViewById<View>(R.id.rb_female).performClick()
        fill(a, "Ravi Kumar", "ravi@example.in", "9876500002", "02-01-1980")
        a.findViewById<EditText>(R.id.et_pan).setText("PQRST6789K")
        waitUntil { text(a, R.id.tv_error_pan) == "KYC Not Verified" }
        assertTrue(a.findViewById<View>(R.id.et_name).isEnabled)
        a.findViewById<View>(R.id.btn_next_pan).performClick()
        waitUntil { a.step() is Step2PersonalInfoFragment }
        val record = stored("pan2@example.in")
        assertEquals("F", record.getString("gender"))
        assertEquals("-1", record.getString("kycStatus"))
        assertTrue(record.getString("uccid").startsWith("UCC"))
    }

    @Test
    fun validationMessagesAndThePanCheckError() {
        signIn("pan3@example.in", "1")
        val a = startOnBoarding()
        // Each case pairs a form with one invalid field, besides the short PAN "ABCDE" used by all
        // but one, with the error view and string expected. An empty birth date and today's date
        // give different strings.
        val cases = listOf(
            arrayOf("", "a@b.in", "9876500003", "14-05-1990", "ABCDE") to (R.id.tv_error_name to R.string.person_details_error_name),
            arrayOf("Asha", "", "9876500003", "14-05-1990", "ABCDE") to (R.id.tv_error_mail to R.string.person_details_error_email),
            arrayOf("Asha", "a@b", "9876500003", "14-05-1990", "ABCDE") to (R.id.tv_error_mail to R.string.person_details_error_email_invalid),
            arrayOf("Asha", "a@b.in", "", "14-05-1990", "ABCDE") to (R.id.tv_error_mobile to R.string.person_details_error_mobile),
            arrayOf("Asha", "a@b.in", "98765", "14-05-1990", "ABCDE") to (R.id.tv_error_mobile to R.string.person_details_error_mobile_invalid),
            arrayOf("Asha", "a@b.in", "9876500003", "", "ABCDE") to (R.id.tv_error_dob to R.string.personal_form_error_invalid_date),
            arrayOf("Asha", "a@b.in", "9876500003", SimpleDateFormat("dd-MM-yyyy").format(Date()), "ABCDE") to (R.id.tv_error_dob to R.string.ivalid_dob),
            arrayOf("Asha", "a@b.in", "9876500003", "14-05-1990", "") to (R.id.tv_error_pan to R.string.person_details_error_pan),
            arrayOf("Asha", "a@b.in", "9876500003", "14-05-1990", "ABCDE") to (R.id.tv_error_pan to R.string.person_details_error_pan_invalid))
        for ((form, expected) in cases) {
            fill(a, form[0], form[1], form[2], form[3])
            a.findViewById<EditText>(R.id.et_pan).setText(form[4])
            a.findViewById<View>(R.id.btn_next_pan).performClick()
            // form.joinToString is the assertion message, so a failing case names its inputs.
            assertEquals(form.joinToString(), a.getString(expected.second), text(a, expected.first))
        }
        // a date of birth from the future
        a.findViewById<EditText>(R.id.dateofBirth).setText("01-01-2999")
        // Setting the date text alone, without pressing next, already shows the birth-date error.
        assertEquals(a.getString(R.string.ivalid_dob), text(a, R.id.tv_error_dob))

        // the server refuses the PAN: its own error is shown
        a.findViewById<EditText>(R.id.et_pan).setText("1234567890")
        // The server's refusal arrives as a toast. Because the check failed, nothing is saved for
        // the user.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid PAN: 1234567890", ShadowToast.getTextOfLatestToast())
        assertTrue(server.users["pan3@example.in"]!!.optJSONObject("onboarding") == null)
    }
}
