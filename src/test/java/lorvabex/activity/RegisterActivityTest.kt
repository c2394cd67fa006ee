/*
 * Robolectric tests of the sign-up screen RegisterActivity. fill() types the five fields and taps
 * sign up; each test then checks the error on the matching TextInputLayout, the started activity
 * or the snackbar. One test follows a successful sign-up through MobileVerificationActivity and
 * InitiateOnBoardingActivity to step 1 of OnBoardingActivity, then shows that a second sign-up
 * with the same e-mail is refused. Another checks that Back undoes the loading state.
 */
package lorvabex.activity

import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.Step1PanKycFragment
import lorvabex.common.onboarding.step
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest : StubServerTest() {

    /**
     * The tap comes after all five fields are set, so validation sees the whole form.
     */
    private fun fill(a: RegisterActivity, name: String, email: String, phone: String, pass: String, confirm: String) {
        a.findViewById<EditText>(R.id.et_user_name).setText(name)
        a.findViewById<EditText>(R.id.et_email).setText(email)
        a.findViewById<EditText>(R.id.et_phone).setText(phone)
        a.findViewById<EditText>(R.id.et_password).setText(pass)
        a.findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
        a.findViewById<View>(R.id.btn_sign_up).performClick()
    }

    /**
     * Null when the layout shows no error.
     */
    private fun error(a: RegisterActivity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun validationMessagesComeInOrderOnTheirFields() {
        // A single activity serves all the cases, and every fill() overwrites all five fields
        // before its tap.
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Each case breaks one rule while the fields before it are valid, in field order. For
        // example, "Al" gets the name-length message, "a@b" the e-mail-valid message, "98765" the
        // mobile-length message and "secret12" the password-length message. Each expected pair is
        // (layout id, message).
        val cases = listOf(
            arrayOf("", "a@b.in", "9876543210", "Secret@12", "Secret@12") to (R.id.til_user_name to R.string.sign_up_error_full_name),
            arrayOf("Al", "a@b.in", "9876543210", "Secret@12", "Secret@12") to (R.id.til_user_name to R.string.sign_up_error_full_name_length),
            arrayOf("Asha", "", "9876543210", "Secret@12", "Secret@12") to (R.id.til_user_mail to R.string.sign_up_error_email),
            arrayOf("Asha", "a@b", "9876543210", "Secret@12", "Secret@12") to (R.id.til_user_mail to R.string.sign_up_error_email_valid),
            arrayOf("Asha", "a@b.in", "", "Secret@12", "Secret@12") to (R.id.til_user_phone to R.string.sign_up_error_mobile_no),
            arrayOf("Asha", "a@b.in", "98765", "Secret@12", "Secret@12") to (R.id.til_user_phone to R.string.sign_up_error_mobile_no_length),
            arrayOf("Asha", "a@b.in", "9876543210", "", "Secret@12") to (R.id.til_password to R.string.sign_up_error_password),
            arrayOf("Asha", "a@b.in", "9876543210", "secret12", "secret12") to (R.id.til_password to R.string.sign_up_error_password_length),
            arrayOf("Asha", "a@b.in", "9876543210", "Secret@12", "") to (R.id.til_confirm_password to R.string.sign_up_error_cnf_password),
            arrayOf("Asha", "a@b.in", "9876543210", "Secret@12", "Secret@13") to (R.id.til_confirm_password to R.string.sign_up_error_password_not_matched))
        for ((form, expected) in cases) {
            fill(a, form[0], form[1], form[2], form[3], form[4])
            // The joined form is the assertion message, so a failure names the case.
            assertEquals(form.joinToString(), a.getString(expected.second), error(a, expected.first))
        }
    }

    @Test
    fun signUpOpensTheLoginScreenWhichStartsOnBoardingOnNse() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fill(a, "Asha Rao", "asha@example.in", "9876500001", "Secret@12", "Secret@12")
        // Registration answers asynchronously, so the test waits for the next activity to be
        // queued.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MobileVerificationActivity::class.java.name, next.component!!.className)
        assertEquals("asha@example.in", JSONObject(next.getStringExtra("result")!!).getString("username"))
        assertEquals("Asha Rao", JSONObject(next.getStringExtra("userData")!!).getString("name"))
        assertEquals("Secret@12", next.getStringExtra("pass"))
        assertEquals(server.domain(), next.getStringExtra("domain_name"))
        // The token the server issued at registration is passed on to the verification screen.
        assertEquals(server.users["asha@example.in"]!!.getString("token"), next.getStringExtra("token"))

        // the sign-up is handed on to the login screen, which logs in and opens step 1 on NSE (a fresh install's exchange)
        val verify = Robolectric.buildActivity(MobileVerificationActivity::class.java, next).setup().get()
        // Building MobileVerificationActivity is enough: during setup it starts
        // InitiateOnBoardingActivity with the same extras and finishes, as the next three checks
        // show.
        val login = shadowOf(verify).nextStartedActivity
        assertEquals(InitiateOnBoardingActivity::class.java.name, login.component!!.className)
        assertEquals(next.extras!!.keySet(), login.extras!!.keySet())
        assertTrue(verify.isFinishing)
        // The login intent is reused unchanged, so this screen gets the sign-up's username and
        // password.
        val initiate = Robolectric.buildActivity(InitiateOnBoardingActivity::class.java, login).setup().get()
        initiate.findViewById<View>(R.id.btn_ini_on_board).performClick()
        waitUntil { shadowOf(initiate).peekNextStartedActivity() != null }
        val steps = Robolectric.buildActivity(OnBoardingActivity::class.java, shadowOf(initiate).nextStartedActivity).setup().get()
        // Idling the main looper lets pending fragment transactions and posted work run before
        // step() is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(steps.step() is Step1PanKycFragment)
        // The mobile field has exactly one LengthFilter, with a maximum of 10. single() fails if
        // there is none or more than one.
        assertEquals(10, steps.findViewById<EditText>(R.id.et_mobile).filters.filterIsInstance<InputFilter.LengthFilter>().single().max)

        // the same e-mail again is refused
        val b = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Same e-mail with a different phone number: the server refuses it as already taken.
        fill(b, "Asha Rao", "asha@example.in", "9876500002", "Secret@12", "Secret@12")
        waitUntil { snackText(b) != null }
        assertEquals(b.getString(R.string.error_already_taken), snackText(b))
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun backRestoresTheSignUpButton() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fill(a, "Ravi Kumar", "ravi@example.in", "9876500003", "Secret@12", "Secret@12")
        // Back right after the tap, without waiting for the server's reply.
        a.onBackPressed()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_sign_up).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.loading_spinner).visibility)
        assertEquals(true, a.isFinishing)
    }
}
