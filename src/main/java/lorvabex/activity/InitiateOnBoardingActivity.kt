/*
 * Runs the account login that starts client onboarding, then sends the user to the screen that
 * fits their account. The intent extras, or the stored session values when an extra is missing,
 * supply the domain, username, password and logo. A button tap calls callLoginApi with "on" or
 * "skip". On success, the POST either opens OTP verification, or fills AppSession with the
 * profile, routes by user type and then fetches allowed features. The session cookies captured in
 * parseNetworkResponse are sent back as a "cookie" header by every later GET here. The
 * client-info, IIN and UCC calls chain in that order and end on a single-user or a user-selection
 * onboarding screen.
 */
package lorvabex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.wang.avi.AVLoadingIndicatorView

import lorvabex.admin.activity.AdminActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.SelectOnBoardingUserActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomTextViewBold

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * Holds the login inputs in fields so that the request callbacks and the overridden getParams can
 * read them after onCreate has returned.
 */
class InitiateOnBoardingActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before any other method runs, and dereferenced with !! everywhere else,
     * so it must stay set for the activity's whole life.
     */
    var mSession: AppSession? = null
    /**
     * Host name that every URL here is built on; it comes from the "domain_name" extra, or else
     * from the session's stored broker domain.
     */
    private var mDomainName = ""
    /**
     * Raw JSON text passed in the "result" extra; it is empty when the extra is absent.
     */
    private var mUserDataFromReg = ""
    private var mUserName = ""
    private var mPass = ""
    /**
     * Parsed form of mUserDataFromReg; it stays an empty object when there is no usable text, so
     * optString calls on it return "".
     */
    private var mJsonDataLogin = JSONObject()
    /**
     * Logo path from the "logoPath" extra, or else the session's current logo; it is written back
     * to the session only when the login succeeds.
     */
    private var mLogoPath = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_on_boarding);
        // The session must exist before getDataFromBundle, because that method falls back to
        // session values when an extra is missing.
        mSession = AppSession.getInstance(this)
        getDataFromBundle()
        setListeners()
    }

    private fun getDataFromBundle() {
        val mIntent = intent
        // Uses the extra only when the key is present; the !! then requires that a present key
        // holds a non-null string.
        mDomainName = if (mIntent != null && mIntent.hasExtra("domain_name")) {
            mIntent.getStringExtra("domain_name")!!
        } else {
            mSession!!.getUserBrokerDomain()!!
        }
        mUserDataFromReg = if (mIntent != null && mIntent.hasExtra("result")) {
            mIntent.getStringExtra("result")!!
        } else {
            ""
        }
        // Skips parsing for empty text and for the literal word "null" in any case, so JSONObject
        // is never built from "null". Other text that is not valid JSON throws out of onCreate.
        mJsonDataLogin =
            if (!TextUtils.isEmpty(mUserDataFromReg) && !mUserDataFromReg.equals("null", true)) {
                JSONObject(mUserDataFromReg)
            } else {
                JSONObject()
            }
        // optString returns "" for a missing key, so mUserName ends up "" both when the key is
        // absent and when it is empty.
        mUserName = if (!TextUtils.isEmpty(mJsonDataLogin.optString("username")))
            mJsonDataLogin.optString("username")
        else
            ""

        mLogoPath = if (mIntent != null && mIntent.hasExtra("logoPath")) {
            mIntent.getStringExtra("logoPath").toString()
        } else {
            mSession!!.getAppLogo()
        }
        // The password comes only from the intent; there is no session fallback, so it is "" when
        // the extra is missing.
        mPass = if (mIntent != null && mIntent.hasExtra("pass")) {
            mIntent.getStringExtra("pass")!!
        } else {
            ""
        }
    }

    private fun setListeners() {
        // Both views share the activity as their listener, and onClick tells them apart by view
        // id.
        findViewById<CustomTextViewBold>(R.id.btn_ini_on_board).setOnClickListener(this)
        findViewById<CustomTextViewBold>(R.id.tv_request_video_kyc).setOnClickListener(
            this
        )
    }

    /**
     * Sends the credentials to the authentication endpoint. mClickedView is "on" for the
     * onboarding button and anything else (onClick passes "skip") for the video KYC link. The
     * value picks which spinner is shown and restored, and on success which screen a client user
     * lands on.
     */
    private fun callLoginApi(mClickedView: String) {
        // Hides the keyboard before the spinner appears; the view passed in is only the anchor the
        // utility needs.
        UtilityKotlin.hideKeyboard(this@InitiateOnBoardingActivity, findViewById<ConstraintLayout>(R.id.cl_otp_done))
        // The "on" path blanks the button text so the spinner can sit in its place. The other path
        // hides the link instead, and each failure branch below undoes the matching change.
        if (mClickedView == "on") {
            findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb).smoothToShow()
            findViewById<CustomTextViewBold>(R.id.btn_ini_on_board).text = ""
        } else {
            findViewById<AVLoadingIndicatorView>(R.id.pb_ini_skip).smoothToShow()
            findViewById<CustomTextViewBold>(R.id.tv_request_video_kyc).visibility = View.INVISIBLE
        }
        // The URL is the scheme, then the domain, then the session hosting path, then the endpoint
        // constant, joined with no separators, so hostingPath and the constant must carry their
        // own slashes.
        val mUrl = "https://" + mDomainName + mSession!!.hostingPath + Config.AUTHENTICATION

        /* Request the json string response from the url*/
        val mRequest: StringRequest = object : StringRequest(
            Method.POST, mUrl,
            Response.Listener { response ->
                try {

                    val jsonObj = JSONObject(response)
                    var jsonResult: JSONObject? = null
                    // A response counts as a success only when status is 0 and "result" is an
                    // object. Any other status leaves jsonResult null and falls to the failure
                    // branch.
                    if (jsonObj.optInt("status") == 0) {
                        jsonResult = jsonObj.optJSONObject("result")
                    }
                        if (jsonResult != null) {

                            // The credentials are saved before branching, so both the OTP path and
                            // the direct path keep them.
                            mSession!!.setUserId(mUserName)
                            mSession!!.setUserpw(mPass)
                            mSession!!.setLoginBy("user_password")

                            if (mLogoPath.isNotEmpty())
                                mSession!!.setAppLogo(mLogoPath)

                            // A "token" in the result means a second factor is needed. OTP
                            // verification opens with the token and the mobile number, and this
                            // activity is not finished, so Back returns here.
                            if (jsonResult.has("token")) {
                                val mIntent =
                                    Intent(applicationContext, OTPVerificationActivity::class.java)
                                mIntent.putExtra(
                                    "token",
                                    jsonResult.optString("token")
                                )
                                mIntent.putExtra(
                                    "mobile",
                                    jsonResult.optString("mobile")
                                )
                                startActivity(mIntent)
                            } else {
                                // Copies the profile fields one to one. optString stores "" for
                                // any key the server leaves out, so missing fields become empty
                                // strings instead of being skipped.
                                mSession!!.username = jsonResult.optString("username")
                                mSession!!.setName(jsonResult.optString("name"))
                                mSession!!.personName = jsonResult.optString("name")
                                mSession!!.brokerFullName = jsonResult.optString("name")
                                mSession!!.setUid(jsonResult.optString("uid"))
                                mSession!!.setLead(jsonResult.optString("isLead"))
                                mSession!!.setUserBrokerDomain(jsonResult.optString("brokerDomain"))
                                mSession!!.loginType = jsonResult.optString("userType")
                                mSession!!.setLevelId(jsonResult.optString("levelid"))
                                mSession!!.bid = jsonResult.optString("bid")
                                mSession!!.brokerUID = jsonResult.optString("brokerUid")
                                mSession!!.setLowerReportingLevels(jsonResult.optString("lowerReportingLevels"))
                                mSession!!.setLevelNo(jsonResult.optString("levelNo"))
                                mSession!!.setReportingLevelName(jsonResult.optString("reportingLevelName"))
                                mSession!!.setEmail(jsonResult.optString("email"))
                                // The three feature flags are true only for the exact string "1";
                                // "0", "", "true" or a missing key all give false.
                                mSession!!.setHasSoaDownloadEnable(jsonResult.optString("allowSOADownload") == "1")
                                mSession!!.setHasTransectionEnable(jsonResult.optString("txnEnable") == "1")
                                mSession!!.setHasEdge360(jsonResult.optString("useEdge360") == "1")
                                // Marks the session as logged in; callAllowedFeatures reads this
                                // flag, together with loginType, to pick its endpoint.
                                mSession!!.hasLoging = true
                                // Routes on the userType just stored. "broker" and "admin" get
                                // their own home screens, and every other value, including "", is
                                // treated as a client.
                                if (mSession!!.loginType == "broker") {
                                    val mIntent = Intent(applicationContext, BrokerActivity::class.java)
                                    // These flags clear the whole task, so the new home screen
                                    // becomes the only activity and Back cannot return to the
                                    // login flow.
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    startActivity(mIntent)
                                    finish()
                                } else if (mSession!!.loginType == "admin") {
                                    val mIntent = Intent(applicationContext, AdminActivity::class.java)
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    startActivity(mIntent)
                                    finish()
                                } else {
                                    // A client who tapped the onboarding button goes to
                                    // onboarding; one who took the video KYC link goes straight to
                                    // the client home. Both carry the broker domain the server
                                    // just returned.
                                    if (mClickedView == "on") {
                                        val mIntent =
                                            Intent(applicationContext, OnBoardingActivity::class.java)
                                        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        startActivity(mIntent)
                                        finish()
                                    } else {
                                        val mIntent =
                                            Intent(applicationContext, ClientActivity::class.java)
                                        mIntent.putExtra("domain_name", mSession?.userBrokerDomain)
                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        startActivity(mIntent)
                                        finish()
                                    }
                                }
                            }

                            // Runs on both success paths, after the new screen has been started,
                            // including the OTP path. It reads the session values stored above, so
                            // it has to stay after them.
                            callAllowedFeatures()

                        } else {
                            // Failure branch: restores the control that was hidden for this tap.
                            // The snackbar is always anchored on the onboarding spinner, whichever
                            // button was pressed.
                            if (mClickedView == "on") {
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb).hide()
                                findViewById<CustomTextViewBold>(R.id.btn_ini_on_board).text =
                                    getString(R.string.otp_success_footer_btn_txt)
                            } else {
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_skip).hide()
                                findViewById<CustomTextViewBold>(R.id.tv_request_video_kyc).visibility =
                                    View.VISIBLE
                            }
                            UtilityKotlin.onSnackFailure(
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb),
                                jsonObj.optString("message"),
                                this@InitiateOnBoardingActivity
                            )
                        }
                } catch (e: Exception) {
                    // Any exception while handling the response, such as a body that is not JSON,
                    // is only printed. The spinner then keeps spinning, because no UI reset
                    // happens on this path.
                    println(e.localizedMessage)
                }
            },
            Response.ErrorListener { volleyError ->
                if (mClickedView == "on") {
                    // Error callback: first restores the control, then picks a message from what
                    // the error carries.
                    findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb).hide()
                    findViewById<CustomTextViewBold>(R.id.btn_ini_on_board).text =
                        getString(R.string.otp_success_footer_btn_txt)
                } else {
                    findViewById<AVLoadingIndicatorView>(R.id.pb_ini_skip).hide()
                    findViewById<CustomTextViewBold>(R.id.tv_request_video_kyc).visibility =
                        View.VISIBLE
                }
                // Errors with neither a message nor a response restore the UI but show no message.
                if (volleyError.message != null || volleyError.networkResponse != null) {
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // The response body bytes become a string (UTF-8, Kotlin's default for
                        // String(ByteArray)) and are wrapped in a VolleyError only so that
                        // errRes.message holds that text for JSON parsing.
                        val errRes =
                            VolleyError(String(volleyError.networkResponse.data))
                        try {
                            val errObj = JSONObject(errRes.message)
                            UtilityKotlin.onSnackFailure(
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb),
                                errObj.optString("error"),
                                this@InitiateOnBoardingActivity
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {

                        // When the error has no response, the text of the NoConnectionError sorts
                        // it. A certificate mismatch becomes a "correct domain name" hint, an
                        // invalid host becomes the app-wide login error dialog, and anything else
                        // becomes the no-internet message. The !! requires a message here.
                        if (volleyError.message!!.contains("SSLPeerUnverifiedException")) {
                            UtilityKotlin.onSnackFailureWithoutAction(
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb),
                                getString(R.string.txt_please_enter_correct_domain_name),
                                this@InitiateOnBoardingActivity
                            )
                        } else if (volleyError.message!!.contains("Invalid host")) {
                            (application as AppApplication).showCommonDailog(
                                this@InitiateOnBoardingActivity, getString(R.string.txt_login_error),
                                getString(R.string.txt_something_went_wrong_please_login_again),
                                "login_error"
                            )
                        } else {
                            UtilityKotlin.onSnackFailureWithoutAction(
                                findViewById<AVLoadingIndicatorView>(R.id.pb_ini_onb),
                                getString(R.string.no_internet),
                                this@InitiateOnBoardingActivity
                            )
                        }
                    }
                }
            }) {
            // Volley sends these as a form-encoded POST body. The server field "email" is filled
            // from the username read out of the "result" extra.
            override fun getParams(): MutableMap<String, String> {
                val mParam = HashMap<String, String>()
                mParam["email"] = mUserName
                mParam["password"] = mPass
                mParam["brokerDomain"] = mDomainName
                return mParam
            }

            // Builds the headers when the request is sent, so the session's current FCM token and
            // domain are used.
            override fun getHeaders(): MutableMap<String, String> {
                val mHeaders = HashMap<String, String>()
                mHeaders["User-Agent"] = "MintApp"
                mHeaders["DeviceToken"] = mSession!!.fcmToken
                // Drops every "api/" from the base URL, so a hostingPath ending in "/api/" yields
                // the site root. This header uses the session domain, not mDomainName, so the two
                // can differ on a first login.
                mHeaders["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace(
                        "api/",
                        ""
                    )
                return mHeaders
            }

            // Runs on a worker thread before the listener and saves the session cookies for the
            // later calls in this file. Any failure while parsing, including a missing Set-Cookie
            // header, is ignored and the response is still delivered.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                try {
                    for (x in 0..response.allHeaders.size - 1) {
                        val mData = response.allHeaders[x]
                        // For a header value like "c_ux=abc; Path=/", splitting on ";" gives
                        // "c_ux=abc", and splitting that on "=" gives ["c_ux","abc"], so
                        // serverTokenID becomes "abc". When several headers match, the last one
                        // wins.
                        if (mData.value.contains("c_ux")) {
                            val splitted: Array<String> = mData.value.split(";".toRegex()).toTypedArray()
                            val splittedID: Array<String> = splitted[0].split("=".toRegex()).toTypedArray()
                            mSession!!.serverTokenID = splittedID[1]
                        }
                    }
                    // For "connect.sid=xyz; Path=/", splitting on "=" gives ["connect.sid","xyz;
                    // Path","/"], and element 1 cut at ";" gives "xyz". This takes the first "="
                    // of whichever Set-Cookie value the headers map holds.
                    val splittedCookie: Array<String> =
                        response.headers["Set-Cookie"]!!.split("=".toRegex()).toTypedArray()
                    val cookie: Array<String> = splittedCookie[1].split(";".toRegex()).toTypedArray()
                    mSession!!.serverToken = cookie[0]
                } catch (e: Exception) {
                }
                return super.parseNetworkResponse(response)
            }
        }
        // retry always rethrows, so Volley never resends the request and the error goes straight
        // to the error listener.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Volley reads timeouts in milliseconds, so a request waits up to 50 seconds
                // before failing.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the app-wide "session expired" dialog before the error is passed on.
                // The error listener then also runs for the same failure.
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@InitiateOnBoardingActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        // Each call builds a new request queue, and the request is sent asynchronously; this
        // method returns before any callback runs.
        Volley.newRequestQueue(this)
            .add(mRequest)
    }

    // ======================= ALLOWED FEATURES API CALL ===========================================
    private fun callAllowedFeatures() {
        // Stays "" if building the URL throws; Volley would then be handed an empty URL.
        var mUrl = ""
        val mParams = JSONObject();
        try {
            val userUId: String?
            val userLevelNo: String?
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                // A logged-in broker asks about the client held in the shared application object;
                // everyone else asks about their own session uid and level.
                userUId = AppApplication.mJsonObjectClient.optString("uid")
                userLevelNo = AppApplication.mJsonObjectClient.optString("levelNo")
                mParams.put("uid", userUId)
                mParams.put("levelNo", userLevelNo)
                // The JSON object's text, for example {"uid":"7","levelNo":"2"}, is appended raw
                // to the endpoint with no query key and no URL encoding, so the endpoint constant
                // must end where the server expects that text.
                mUrl =
                    "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.BROKER_ALLOWED_FEATURES + mParams
            } else {
                userUId = mSession!!.uid
                userLevelNo = mSession!!.levelNo
                mParams.put("uid", userUId)
                mParams.put("levelNo", userLevelNo)

                mUrl =
                    "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.CLIENT_ALLOWED_FEATURES + mParams
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        /* Request the json string response from the url*/
        val mRequest: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                try {
                    // Success requires status 0 and an object "result"; a status of 0 with a
                    // missing result is ignored silently.
                    val jsonObj = JSONObject(response)
                    val jsonResult = jsonObj.optJSONObject("result")
                    if (jsonObj.optInt("status") == 0) {
                        if (jsonResult != null) {
                            // Stores the features object as its JSON text; other screens have to
                            // parse it back from the session.
                            mSession!!.allowedFeatures = ""+jsonResult
                            Log.e("ALLOWED FEATURES:", mSession!!.allowedFeatures)
                        }
                    } else {
                        val message = jsonObj.optString("message")
                        // Any server message except "invalid request" (in any case) is shown as a
                        // toast.
                        if (!message.equals("invalid request", true)) {
                            Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Same body-to-JSON decoding as the login error path, with the same "invalid
                    // request" filter on the "error" field.
                    val errRes =
                        VolleyError(String(error.networkResponse.data))
                    try {
                        val errObj = JSONObject(errRes.message)
                        val message = errObj.optString("error")
                        if (!message.equals("invalid request", true)) {
                            Toast.makeText(this@InitiateOnBoardingActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    // Errors that are neither a response with a body nor a NoConnectionError, such
                    // as a timeout, show nothing.
                    Toast.makeText(this@InitiateOnBoardingActivity, resources.getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show()
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val mHeaders = HashMap<String, String>()
                mHeaders["User-Agent"] = "MintApp"
                // Sends back the two values captured by the login's parseNetworkResponse. If they
                // were never set, the safe calls and string concatenation put the text "null" into
                // the cookie.
                mHeaders["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                mHeaders["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace(
                        "api/",
                        ""
                    )
                return mHeaders
            }
        }
        // Same policy as the login request: a 50-second timeout, no resend, and a session-expired
        // dialog on 401.
        mRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@InitiateOnBoardingActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        Volley.newRequestQueue(this).add(mRequest)
    }

    /**
     * Fetches the client record for the same uid choice as callAllowedFeatures, stores its appid,
     * and then hands off to the IIN or UCC lookup. Which one runs depends on the session's
     * exchange setting.
     */
    fun callClientInfoApi() {
        var mUrl = ""
        try {
            val params = JSONObject()
            // Brokers look up the client in the shared application object; other users look up
            // themselves.
            val userUId: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }
            params.put("uid", userUId)
            // Unlike callAllowedFeatures, the uid goes in a named investorUid query parameter; the
            // params object built above is not sent.
            mUrl = "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + userUId
        } catch (e: Exception) {
        }

        /* Request the json string response from the url*/
        val request: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    val clientInfo = jsonObj.optJSONObject("result")
                    if (jsonObj.optInt("status") == 0) {
                        if (clientInfo != null) {
                            // The appid is saved before branching, so it stays in the session even
                            // when neither lookup runs.
                            mSession!!.appId = clientInfo.optString("appid")

                            // Exchange value "1" leads to the IIN lookup and "2" to the UCC
                            // lookup. Any other value stops here, after only the appid has been
                            // stored.
                            if (mSession!!.exchangeNseBseMfu=="1"){
                                callAppIInApi(clientInfo.optString("appid"), clientInfo)
                            }else if (mSession!!.exchangeNseBseMfu=="2"){
                                callBseAppUccApi(clientInfo.optString("appid"), clientInfo)
                            }
                        }
                    } else {
                        // A non-zero status shows the server message as a long toast; there is no
                        // "invalid request" filter on this call.
                        Toast.makeText(this@InitiateOnBoardingActivity, jsonObj.optString("message"), Toast.LENGTH_LONG)
                            .show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val errRes =
                        VolleyError(String(volleyError.networkResponse.data))
                    try {
                        val errObj = JSONObject(errRes.message)
                        Toast.makeText(
                            this@InitiateOnBoardingActivity,
                            errObj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(
                        this@InitiateOnBoardingActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val mHeaders = HashMap<String, String>()
                mHeaders["User-Agent"] = "MintApp"
                mHeaders["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                mHeaders["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace(
                        "api/",
                        ""
                    )
                return mHeaders
            }
        }
        // Same retry policy again: a 50-second timeout, a session-expired dialog on 401, and the
        // error always rethrown.
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (application as AppApplication).showCommonDailog(
                        this@InitiateOnBoardingActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        Volley.newRequestQueue(this).add(request)
    }

    /**
     * Looks up the IIN records for an appid and opens the next onboarding screen. mClientInfo is
     * the fallback payload when the lookup returns no records.
     */
    fun callAppIInApi(mAppId: String, mClientInfo: JSONObject) {
        // type=0 is passed as given; appid is appended without URL encoding.
        val mUrl =
            "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=0"

        /* Request the json string response from the url*/
        val request: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    val jsonResult = jsonObj.optJSONArray("result")
                    if (jsonObj.optInt("status") == 0) {

                        // More than one record opens the user picker, which gets the whole
                        // response so it can list every record.
                        if (jsonResult != null && jsonResult.length() > 1) {
                            val mIntent =
                                Intent(this@InitiateOnBoardingActivity, SelectOnBoardingUserActivity::class.java)
                            mIntent.putExtra("result", jsonObj.toString())
                            mIntent.putExtra(
                                "domain_name",
                                mSession!!.userBrokerDomain
                            )
                            startActivity(mIntent)
                            finish()
                        } else {
                            val mIntent = Intent(this@InitiateOnBoardingActivity, OnBoardingActivity::class.java)
                            // With exactly one record, that record is passed on; with none or no
                            // array, the client-info object from the previous call is passed
                            // instead. Either way the onboarding screen receives a single JSON
                            // object in "result".
                            if (jsonResult != null && jsonResult.length() > 0) {
                                mIntent.putExtra("result", jsonResult.opt(0).toString())
                            } else mIntent.putExtra("result", mClientInfo.toString())
                            mIntent.putExtra(
                                "domain_name",
                                mSession!!.userBrokerDomain
                            )
                            startActivity(mIntent)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@InitiateOnBoardingActivity, jsonObj.optString("message"), Toast.LENGTH_LONG)
                            .show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val errRes =
                        VolleyError(String(volleyError.networkResponse.data))
                    try {
                        val errObj = JSONObject(errRes.message)
                        Toast.makeText(
                            this@InitiateOnBoardingActivity,
                            errObj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(
                        this@InitiateOnBoardingActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val mHeaders = java.util.HashMap<String, String>()
                mHeaders["User-Agent"] = "MintApp"
                mHeaders["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                mHeaders["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace(
                        "api/",
                        ""
                    )
                return mHeaders
            }
        }
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // This policy has no 401 handling; errors go straight to the error listener
                // without the session-expired dialog.
                throw error
            }
        }
        Volley.newRequestQueue(this).add(request)
    }

    /**
     * Mirrors callAppIInApi for the UCC lookup, with the same branching on record count and the
     * same client-info fallback.
     */
    fun callBseAppUccApi(mAppId: String?, mClientInfo: JSONObject) {
        // The URL carries only type=0; mAppId is not part of this request.
        val mUrl =
            "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.BSE_GET_UCC_BY_APP_ID_API + "?type=0"

        /* Request the json string response from the url*/
        val request: StringRequest = object : StringRequest(
            Method.GET, mUrl,
            Response.Listener { response ->
                try {
                    val jsonObj = JSONObject(response)
                    val jsonResult = jsonObj.optJSONArray("result")
                    if (jsonObj.optInt("status") == 0) {

                        // Two or more records open the picker; one record or none go straight to
                        // onboarding with that record or with the client info.
                        if (jsonResult != null && jsonResult.length()>1){
                            val mIntent =
                                Intent(this@InitiateOnBoardingActivity, SelectOnBoardingUserActivity::class.java)
                            mIntent.putExtra("result", jsonObj.toString())
                            mIntent.putExtra(
                                "domain_name",
                                mSession!!.userBrokerDomain
                            )
                            startActivity(mIntent)
                            finish()
                        }else {
                            val mIntent = Intent(this@InitiateOnBoardingActivity, OnBoardingActivity::class.java)
                            if (jsonResult != null && jsonResult.length() > 0) {
                                mIntent.putExtra("result", jsonResult.opt(0).toString())
                            } else mIntent.putExtra("result", mClientInfo.toString())
                            mIntent.putExtra(
                                "domain_name",
                                mSession!!.userBrokerDomain
                            )
                            startActivity(mIntent)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@InitiateOnBoardingActivity, jsonObj.optString("message"), Toast.LENGTH_LONG)
                            .show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    val errRes =
                        VolleyError(String(volleyError.networkResponse.data))
                    try {
                        val errObj = JSONObject(errRes.message)
                        Toast.makeText(
                            this@InitiateOnBoardingActivity,
                            errObj.optString("error"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (volleyError is NoConnectionError) {
                    Toast.makeText(
                        this@InitiateOnBoardingActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }else{
                    // Unlike the other calls here, any other error, such as a timeout, also shows
                    // the no-internet toast.
                    Toast.makeText(
                        this@InitiateOnBoardingActivity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val mHeaders = java.util.HashMap<String, String>()
                mHeaders["User-Agent"] = "MintApp"
                mHeaders["cookie"] = "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                mHeaders["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace(
                        "api/",
                        ""
                    )
                return mHeaders
            }
        }
        request.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Rethrows at once, so there is no resend and no session-expired dialog for this
                // lookup.
                throw error
            }
        }
        Volley.newRequestQueue(this).add(request)
    }

    // ============================== END =========================================================
    override fun onClick(view: View?) {
        // Maps the two tappable views to the login modes; other ids, or a null view, are ignored.
        // Repeated taps while a request is in flight each start another request.
        when (view?.id) {
            R.id.btn_ini_on_board -> {
                callLoginApi("on")
            }
            R.id.tv_request_video_kyc -> {
                callLoginApi("skip")
            }
        }
    }
}
