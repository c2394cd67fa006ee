/*
 * Runs a registration screen that validates a sign-up form and then drives three chained HTTP
 * calls through Volley. A tap on the sign-up button checks the fields one at a time. When all of
 * them pass, the typed name, email and phone go into the session and an availability check for the
 * email and phone is sent. A step 1 sign-up POST runs only when that check reports both values
 * free, and only a token in its result leads to a step 2 OTP POST, whose success opens
 * MobileVerificationActivity. Each call blocks touches on the window while it is in flight, and
 * each response or error listener clears that block; the domain and logo path read at creation
 * feed every URL and are handed to the next screen.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.squareup.picasso.Picasso
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R
import kotlin.text.Charsets.UTF_8

/**
 * Acts as its own click listener; onClick routes the sign-up button and the back icon, and ignores
 * every other view id.
 */
class RegisterActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before any other method reads it; its hostingPath sits between the
     * domain and the endpoint in every request URL.
     */
    private var mSession: AppSession? = null
    /**
     * Host for all three request URLs; set once in getDataFromBundle and forwarded to the
     * verification screen as the domain_name extra.
     */
    private var mDomainName:String=""
    /**
     * Remote logo location; it is only loaded into the header for the Mint build, but it is always
     * forwarded as the logoPath extra on success.
     */
    private var mLogoPath:String=""

    /**
     * One watcher is shared by all five input fields, so typing in any field clears the errors on
     * every field, not only its own.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Clearing on each change means a validation message stays visible only until the user
            // edits any field.
            clearErrorMessage()
        }
        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * The order matters: mSession must exist before getDataFromBundle, because that method falls
     * back to session values when the intent lacks extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        mSession = AppSession.getInstance(this)

        getDataFromBundle()

        setListener()
    }

    private fun getDataFromBundle() {
        // Values passed in the intent take precedence over the ones stored in the session
        val launchIntent = intent
        // The !! operators make a domain a precondition: if neither the intent extra nor the
        // session supplies one, this line throws.
        mDomainName =if(launchIntent != null && launchIntent.hasExtra("domain_name")) launchIntent.getStringExtra("domain_name")!! else mSession!!.userBrokerDomain!!
        // Uses the same precedence as the domain: an intent extra, when present, wins over the
        // session's stored logo.
        mLogoPath =if(launchIntent != null && launchIntent.hasExtra("logoPath")) launchIntent.getStringExtra("logoPath").toString() else mSession!!.appLogo!!

        // The remote logo is tried only when the app name reads Mint in any letter case; every
        // other build shows the bundled image directly.
        if (getString(R.string.app_name).equals("Mint", ignoreCase = true)) {
            if (!TextUtils.isEmpty(mLogoPath)) {
                // Picasso loads asynchronously and substitutes the bundled image if the download
                // or decode fails.
                Picasso.with(this)
                    .load(mLogoPath)
                    .error(R.mipmap.app_logo_secondry)
                    .into(iv_app_logo)

            } else {
                iv_app_logo.setImageResource(R.mipmap.app_logo_secondry)
            }
        } else {
            iv_app_logo.setImageResource(R.mipmap.app_logo_secondry)
        }
    }

    /**
     * All five layouts are reset together, so the validator can show a single message without
     * earlier ones lingering.
     */
    private fun clearErrorMessage() {
        til_user_name.error = ""
        til_user_mail.error = ""
        til_user_phone.error = ""
        til_password.error = ""
        til_confirm_password.error = ""
    }

    private fun setListener() {
        btn_sign_up.setOnClickListener(this)
        et_user_name.addTextChangedListener(textWatcher)
        et_email.addTextChangedListener(textWatcher)
        et_phone.addTextChangedListener(textWatcher)
        et_password.addTextChangedListener(textWatcher)
        iv_back_sign_up.setOnClickListener(this)
        et_confirm_password.addTextChangedListener(textWatcher)
    }

    /**
     * Checks are ordered name, email, phone, password, confirm password, and the first failure
     * sets one error and stops. Only a fully valid form reaches the network.
     */
    private fun validateFormFields() {
        UtilityKotlin.hideKeyboard(
            this,
            register_parent
        )
        // Example: a name of "Al" passes the empty check, fails the length check, and shows the
        // length error; the email is never examined.
        if (TextUtils.isEmpty(et_user_name.text.toString()))
            til_user_name.error = resources.getString(R.string.sign_up_error_full_name)
        else if (et_user_name.text!!.length < 3)
            til_user_name.error = resources.getString(R.string.sign_up_error_full_name_length)
        else if (TextUtils.isEmpty(et_email.text.toString()))
            til_user_mail.error = resources.getString(R.string.sign_up_error_email)
        else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.text.toString()).matches())
            til_user_mail.error = resources.getString(R.string.sign_up_error_email_valid)
        else if (TextUtils.isEmpty(et_phone.text.toString()))
            til_user_phone.error = resources.getString(R.string.sign_up_error_mobile_no)
        else if (et_phone.text!!.length < 10)
            til_user_phone.error = resources.getString(R.string.sign_up_error_mobile_no_length)
        else if (TextUtils.isEmpty(et_password.text.toString().trim()))
            til_password.error = resources.getString(R.string.sign_up_error_password)
        else if (!Utils.isValidPassword(et_password.text.toString()))
            til_password.error = resources.getString(R.string.sign_up_error_password_length)
        else if (TextUtils.isEmpty(et_confirm_password.text.toString().trim()))
            til_confirm_password.error = resources.getString(R.string.sign_up_error_cnf_password)
        else if (et_password.text.toString().trim() != et_confirm_password.text.toString().trim())
            til_confirm_password.error =
                resources.getString(R.string.sign_up_error_password_not_matched)
        else {
            // The session is written before the availability check runs, so these values stay
            // stored even if the check or the sign-up later fails.
            mSession?.email = et_email.text.toString()
            mSession?.userMob = et_phone.text.toString()
            mSession?.name = et_user_name.text.toString()

            // The confirm-password text is what travels on as the password; it equals the first
            // entry once both are trimmed.
            callVerifyEmailAndPhoneApi(
                et_email.text.toString(),
                et_phone.text.toString(),
                et_user_name.text.toString(),
                et_confirm_password.text.toString()
            )
        }
    }

    /**
     * First link of the chain. A free email and phone lead to callSignUpApi with the same four
     * values; any other answer restores the button and shows a snackbar.
     */
    private fun callVerifyEmailAndPhoneApi(
        email: String,
        phone: String,
        name: String,
        password: String
    ) {
        // The button text is blanked while the spinner shows. Failure branches put the text back,
        // but on success the spinner keeps running through the sign-up and OTP calls.
        loading_spinner.smoothToShow()
        btn_sign_up.text = ""

        // Blocking touches on the whole window stops a second tap from starting a parallel request
        // chain while this one is pending.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        // The URL is the domain, then the session's hosting path, then the endpoint constant, with
        // email and phone appended as query parameters.
        val url =
            "https://$mDomainName${mSession?.hostingPath}${Config.GET_CHECK_MAIL_PHONE_AVAIL_API}?" +
                    "email=$email&phone=$phone"

        val stringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            try {
                val jsonObject = JSONObject(it)
                // Success needs two values: a status of 0, and result.data equal to 1. A status of
                // 0 with any other data value is shown as already taken.
                if (jsonObject.optInt("status") == 0) {
                    val resultObject = jsonObject.optJSONObject("result")
                    if (resultObject != null && resultObject.optInt("data") == 1) {
                        // Touches are re-enabled above, but the spinner keeps showing because the
                        // next request follows at once.
                        callSignUpApi(email, phone, name, password)
                    } else {
                        loading_spinner.hide()
                        btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                        UtilityKotlin.onSnackFailure(
                            til_user_name,
                            getString(R.string.error_already_taken),
                            this
                        )
                    }
                } else {
                    // A nonzero status gets the generic try-again message rather than the
                    // already-taken one.
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    UtilityKotlin.onSnackFailure(
                        til_user_name,
                        getString(R.string.txt_error_please_try_again_later),
                        this
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            loading_spinner.hide()
            btn_sign_up.text = getString(R.string.sign_up_btn_txt)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // An error with a response body reports the server's own message. Errors without a
            // body only restore the button, with no snackbar.
            if (it.networkResponse != null && it.networkResponse.data != null) {
                val s = String(it.networkResponse.data, UTF_8)
                // Wrapping the body in VolleyError makes the body text its message, which is then
                // parsed as JSON below.
                val error = VolleyError(s)
                try {
                    if (error.message != null) {
                        // A body that is not JSON throws JSONException, which is only logged, so
                        // no message is shown.
                        val obj = JSONObject(error.message.toString())
                        UtilityKotlin.onSnackFailure(
                            til_user_name,
                            obj.optString("error"),
                            this
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }) {

        }

        // Each attempt waits up to 50000 ms. Because retry always rethrows, Volley never resends,
        // and the first timeout or failure goes straight to the error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Volley calls retry on its network thread, and window flags must be changed on
                // the UI thread, hence runOnUiThread.
                runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                val statusCode = error.networkResponse?.statusCode
                // A 401 status opens the application-wide session-expired dialog before the error
                // is rethrown.
                if (statusCode == 401) {
                    val application = application as AppApplication
                    application.showCommonDailog(
                        this@RegisterActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        // Each call builds a new request queue rather than reusing a shared one.
        Volley.newRequestQueue(this).add(stringRequest)

    }

    /**
     * Second link, sent as step 1. A status of 0 with a result object yields the token that
     * callSendSignUpOtpApi needs; other statuses show the server message.
     */
    private fun callSignUpApi(email: String, phone: String, name: String, password: String) {

        val application = application as AppApplication
        val url = "https://$mDomainName${mSession?.hostingPath}${Config.POST_SIGN_UP_API}"

        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            val jsonObj = JSONObject()
            jsonObj.apply {
                this.put("email", email)
                this.put("phone", phone)
                this.put("name", name)
                this.put("password", password)
                this.put("stepNo", 1)
                // Referral fields are sent only when a deep-link referral uid is pending. The !!
                // throws if it is null, and the outer catch then re-enables touches.
                if (application.sDeeplinkingReferUid!!.isNotEmpty()) {
                    this.put("referredByUid", application.sDeeplinkingReferUid)
                    this.put("referredByLevelNo", application.sDeeplinkingReferLevelNo)
                }
            }

            val signUpRequest = object : JsonObjectRequest(
                Method.POST, url, jsonObj,
                Response.Listener {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        val status = it.optInt("status")

                        if (status == 0) {
                            // Pending referral data is cleared only after a successful step 1, so
                            // a failed attempt keeps it for the next try.
                            application.sDeeplinkingReferUid = ""
                            application.sDeeplinkingReferLevelNo = ""
                            val result = it.optJSONObject("result")
                            // Without a result object the chain stops here, and no further request
                            // is made.
                            if (result != null) {

                                val token = result.optString("token")
                                // The same request body is passed on so the next screen can
                                // receive it as the userData extra.
                                callSendSignUpOtpApi(token, jsonObj)
                            }
                        } else {
                            loading_spinner.hide()
                            btn_sign_up.text = getString(R.string.sign_up_btn_txt)

                            // This exact server message is replaced by a fixed hint listing the
                            // allowed special characters. Any other message is shown as the server
                            // sent it.
                            if (it.optString("message") == "Invalid password")
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(
                                        this,
                                        R.color.errorColor
                                    ),
                                    "Only these @ # * % _ . ! special characters were allowed.",
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )
                            else
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(
                                        this,
                                        R.color.errorColor
                                    ),
                                    it.optString("message"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK", this
                                )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                    // Handled the same way as the availability error, but the snackbar is attached
                    // to the content view.
                    if (it.networkResponse != null && it.networkResponse.data != null) {
                        val s = String(it.networkResponse.data, UTF_8)
                        val error = VolleyError(s)
                        try {

                            if (error.message != null) {
                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    JSONObject(error.message.toString()).optString("error"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (it is NoConnectionError) {
                        UtilityKotlin.showSnack(
                            btn_sign_up,
                            ContextCompat.getColor(this, R.color.errorColor),
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this, R.color.white),
                            "OK",
                            this
                        )
                    }
                }) {

            }
            // Same single-attempt policy as the availability check: a 50000 ms timeout, no resend,
            // and a session-expired dialog on 401.
            signUpRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                    val statusCode = error.networkResponse?.statusCode
                    if (statusCode == 401) {
                        application.showCommonDailog(
                            this@RegisterActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                    throw error
                }
            }

            Volley.newRequestQueue(this).add(signUpRequest)

        } catch (e: Exception) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Third link, sent as step 2. Only the token from step 1 goes to the server; on success it
     * starts the verification screen with everything that screen needs.
     */
    private fun callSendSignUpOtpApi(token: String, jsonObj: JSONObject) {
        val url = "https://$mDomainName${mSession?.hostingPath}${Config.POST_SIGN_UP_OTP_API}"

        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

            // Only the token and the step number are sent, because the server ties this step to
            // the step 1 data through the token.
            val jsonObject = JSONObject().apply {
                this.put("token", token)
                this.put("stepNo", 2)
            }

            val sendSignUpOtpRequest =
                object : JsonObjectRequest(Method.POST, url, jsonObject, Response.Listener {
                    // The spinner is hidden and the button restored before the status is read, so
                    // this happens on both the success and the failure paths.
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    try {
                        val status = it.optInt("status")
                        if (status == 0) {
                            val result = it.optJSONObject("result")
                            val mobileVerifyIntent =
                                Intent(applicationContext, MobileVerificationActivity::class.java)
                            // A status of 0 without a result object ends the flow quietly, with no
                            // navigation.
                            if (result != null) {

                                mobileVerifyIntent.apply {
                                    this.putExtra("result", result.toString())
                                    this.putExtra("userData", jsonObj.toString())
                                    this.putExtra("token", token)
                                    this.putExtra("logoPath", mLogoPath)
                                    // The pass extra carries the confirm-password field as it
                                    // reads now, untrimmed.
                                    this.putExtra(
                                        "pass",
                                        et_confirm_password.text.toString()
                                    )
                                    this.putExtra("domain_name", mDomainName)
                                    // The intro flag is set just before navigation, so it is
                                    // recorded only on this success path.
                                    mSession?.hasFirstTimeAppIntroLaunched = true
                                    // This activity is not finished, so it remains on the back
                                    // stack beneath the verification screen.
                                    startActivity(this)
                                }
                            }
                        } else {
                            loading_spinner.hide()
                            btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                            UtilityKotlin.showSnack(
                                window.decorView.findViewById(android.R.id.content),
                                ContextCompat.getColor(this, R.color.errorColor),
                                it.optString("message"),
                                ContextCompat.getColor(this, R.color.white),
                                "OK",
                                this
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {
                    loading_spinner.hide()
                    btn_sign_up.text = getString(R.string.sign_up_btn_txt)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    if (it.networkResponse != null && it.networkResponse.data != null) {
                        val s = String(it.networkResponse.data, UTF_8)
                        val error = VolleyError(s)
                        try {
                            if (error.message != null) {

                                UtilityKotlin.showSnack(
                                    window.decorView.findViewById(android.R.id.content),
                                    ContextCompat.getColor(this, R.color.errorColor),
                                    JSONObject(error.message.toString()).optString("error"),
                                    ContextCompat.getColor(this, R.color.white),
                                    "OK",
                                    this
                                )

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (it is NoConnectionError) {
                        UtilityKotlin.showSnack(
                            btn_sign_up,
                            ContextCompat.getColor(this, R.color.errorColor),
                            getString(R.string.no_internet),
                            ContextCompat.getColor(this, R.color.white),
                            "OK",
                            this
                        )
                    }
                }) {

                }

            sendSignUpOtpRequest.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                    val statusCode = error.networkResponse?.statusCode
                    if (statusCode == 401) {
                        val application = application as AppApplication
                        application.showCommonDailog(
                            this@RegisterActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                    throw error
                }
            }

            Volley.newRequestQueue(this).add(sendSignUpOtpRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The super call runs first. The spinner is then hidden, the button shown and touches
     * re-enabled, in case a request was in flight.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        loading_spinner.visibility = View.GONE
        btn_sign_up.visibility = View.VISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_sign_up -> validateFormFields()
            // This calls the superclass directly and bypasses the override above, so the spinner
            // and flag reset there does not run for the back icon.
            R.id.iv_back_sign_up -> super.onBackPressed()
        }
    }
}
