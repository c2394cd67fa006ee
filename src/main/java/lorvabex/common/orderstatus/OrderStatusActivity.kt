/*
 * Shows the outcome of a mutual fund order on the NSE, BSE or MFU exchange and lets the user
 * continue from it. onCreate first picks the exchange from the session, then reads the order
 * result JSON and payment options from the launching intent to fill the icon, texts and main
 * button, and then wires the buttons. The exchange, the success flag, the transaction type and the
 * bseid fill fields that the main button's click handler reads later. For a successful BSE order
 * of type NRP or SIP, that button fetches a cart URL from the server and opens PaymentActivity
 * with it.
 */
package lorvabex.common.orderstatus

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.activity.PaymentActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.Utils

import kotlinx.android.synthetic.main.activity_order_status.*

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

class OrderStatusActivity : AppCompatActivity() {

    /**
     * Set only in getDataFromBundle; the main button's click handler reads it to choose between
     * paying and going back.
     */
    private var mHasSuccess = false
    internal lateinit var mSession: AppSession

    private lateinit var mResultObject: JSONObject
    /**
     * Holds the result's "txnType" value; it is matched without regard to case against "NRP" and
     * "SIP".
     */
    private var transectionType = ""
    private var payNowOptionType = ""
    private var payOptionType = ""
    private lateinit var requestQueue: RequestQueue
    private var mRequestCount = 0
    /**
     * Stays "" when the intent has no "bseid" extra, so the cart URL then ends in "bseid=" with
     * nothing after it.
     */
    private var mBseId: String? = ""
    // "1" = NSE, "2" = BSE, "3" = MFU
    var exchange: String? = ""

    /**
     * initializer must run before getDataFromBundle, because every label choice there switches on
     * exchange.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_status)
        initializer()
        getDataFromBundle()
        setListeners()
    }

    private fun getDataFromBundle() {
        val bundle = intent.extras
        // If a key is present but maps to null, toString() stores the text "null" rather than
        // leaving the field empty.
        if (bundle != null && bundle.containsKey("payNowOptionType")) {
            payNowOptionType = bundle.getString("payNowOptionType").toString()
        }
        if (bundle != null && bundle.containsKey("PaymentType")) {
            payOptionType = bundle.getString("PaymentType").toString()
        }
        if (bundle != null && bundle.containsKey("resultObject")) {
            try {
                mResultObject = JSONObject(bundle.getString("resultObject"))

                transectionType = mResultObject.optString("txnType")
                // Only a status of "failed", in any case, counts as failure; any other status, or
                // a missing one, takes the success branch.
                if (mResultObject.optString("status").equals("failed", ignoreCase = true)) {
                    mHasSuccess = false
                    llEmailMessage.visibility = View.GONE
                    ivStatusIcon.setImageResource(R.mipmap.failed)
                    tvTryAgain.text = resources.getString(R.string.txt_btn_try_again)
                    tvfailureReason.visibility = View.VISIBLE
                    tvErrorMessage.visibility = View.VISIBLE
                    tvErrorMessage.text = mResultObject.optString("message")
                    // An exchange other than "1", "2" or "3" leaves tvNseBse with the text from
                    // the layout.
                    when (exchange) {
                        "1" -> tvNseBse.text = """${resources.getString(R.string.txt_order_failed)}${resources.getString(R.string.txt_at_nse)}"""
                        "2" -> tvNseBse.text = """${resources.getString(R.string.txt_order_failed)}${resources.getString(R.string.txt_at_bse)}"""
                        "3" -> tvNseBse.text = """${resources.getString(R.string.txt_order_failed)}${resources.getString(R.string.txt_at_mfu)}"""
                    }
                } else {
                    mHasSuccess = true
                    llEmailMessage.visibility = View.VISIBLE
                    ivStatusIcon.setImageResource(R.mipmap.success)
                    tvfailureReason.visibility = View.GONE
                    if (exchange == "1") {
                        // trimIndent drops the blank first and last lines and the shared indent,
                        // so the text becomes the success line, a newline, then the exchange line.
                        tvNseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_nse)}
                    """.trimIndent()
                        // The email is lowercased and wrapped in a coloured font tag, which
                        // Html.fromHtml turns into styled text.
                        tvEmailMessage.text = Html.fromHtml("Follow the link sent by NSE on your registered email id <font color=#166DD8>" + mResultObject.optString("email").toLowerCase() + "</font> and confirm the transactions.")
                    } else if (exchange == "2") {
                        tvNseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_bse)}
                    """.trimIndent()
                        // A "paymentMessage" extra takes the place of the default BSE text and is
                        // shown as plain text, not HTML.
                        if (bundle.containsKey("paymentMessage")) {
                            tvEmailMessage.text = bundle.getString("paymentMessage")
                        } else {
                            // This check ignores case, so "UPI" or "upi" both get the UPI text
                            // instead of the email link.
                            if (payNowOptionType.toLowerCase() == "upi") {
                                tvEmailMessage.text = Html.fromHtml(" Complete payment using the UPI payment request sent on your UPI app or SMS received.")
                            } else {
                                tvEmailMessage.text = Html.fromHtml("Follow the link sent by BSE on your registered email id <font color=#166DD8>" + mResultObject.optString("email").toLowerCase() + "</font> and confirm the transactions.")
                            }
                        }
                    } else if (exchange == "3") {
                        tvNseBse.text = """
                    ${resources.getString(R.string.txt_order_success)}
                    ${resources.getString(R.string.txt_to_mfu)}
                    """.trimIndent()
                        if (bundle.containsKey("paymentMessage")) {
                            tvEmailMessage.text = bundle.getString("paymentMessage")
                        } else {
                            tvEmailMessage.text = Html.fromHtml("Follow the link sent by MFU on your registered email id <font color=#166DD8>" + mResultObject.optString("email").toLowerCase() + "</font> and confirm the transactions.")
                        }
                    }

                    tvErrorMessage.visibility = View.GONE
                    when {
                        exchange == "1" -> {
                            tvTryAgain.text = resources.getString(R.string.txt_transect_more)
                        }
                        exchange == "2" ->
                        {
                            // This check always passes here, because this branch sets mHasSuccess
                            // to true above.
                            if (mHasSuccess) {
                                if (transectionType.equals("NRP", ignoreCase = true) || transectionType.equals("SIP", ignoreCase = true)) {
                                    // Example: txnType "sip" with payNowOptionType "UPI" hides the
                                    // button. The SIP check below still sets its label, but the
                                    // button stays hidden.
                                    if (payNowOptionType.toLowerCase() == "upi" || payNowOptionType.toLowerCase() == "neft/rtgs") {
                                        tvTryAgain.visibility = View.GONE
                                    } else if (payOptionType.equals("email", ignoreCase = true)) {
                                        tvTryAgain.visibility = View.VISIBLE
                                        tvTryAgain.text = getString(R.string.txt_make_payment)
                                    } else {
                                        tvTryAgain.visibility = View.VISIBLE
                                        tvTryAgain.text = getString(R.string.txt_make_payment)
                                    }
                                    // SIP always ends with the payment label, as its tap opens
                                    // the payment page.
                                    if (transectionType.equals("SIP", ignoreCase = true)) {
                                        tvTryAgain.text = resources.getString(R.string.txt_make_payment)
                                    }
                                } else {
                                    tvTryAgain.text = resources.getString(R.string.txt_transect_more)
                                }
                            }
                        }
                        exchange == "3" -> {
                            tvTryAgain.text = resources.getString(R.string.txt_transect_more)
                        }
                    }
                }
                // On a JSON null, optString returns the text "null", so both that and an empty
                // value hide the order number.
                val orderNo = mResultObject.optString("orderNo")
                if (orderNo.isNotEmpty() && !orderNo.equals("null", ignoreCase = true)) {
                    order_number.text = getString(R.string.txt_order_number_no) + orderNo
                    order_number.visibility = View.VISIBLE
                } else {
                    order_number.visibility = View.GONE
                }
                date_textView!!.text = Utils.formatedDateFullMonth(mResultObject.optString("date"))
                // getString throws if "schemeName" is missing. The catch below then skips the
                // order type, the bseid and showing the skip link.
                scheme_name_!!.text = mResultObject.getString("schemeName")
                tvOrderType.text = Utils.SchemeNameFormat(transectionType)
                if (bundle.containsKey("bseid"))
                    mBseId = bundle.getString("bseid")

                skip_textView.visibility = View.VISIBLE

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            // Keeps the lateinit field set when no result was passed; the views then keep their
            // layout defaults.
            mResultObject = JSONObject()
        }

    }

    /**
     * With several exchanges enabled, the app-wide choice wins; otherwise the exchange stored in
     * the session is used.
     */
    private fun initializer() {
        mSession = AppSession.getInstance(this)
        exchange = if (mSession.hasMultiExchange) {
            AppApplication.sExchangeType
        } else {
            mSession.exchangeNseBseMfu
        }
    }


    private fun setListeners() {

        // Both this link and the order history link finish this screen, so Back does not return to
        // the result.
        skip_textView.setOnClickListener {
            startActivity(Intent(this, ClientActivity::class.java))
            finish()
        }
        tvOrerHistory.setOnClickListener {
            startActivity(Intent(this, MyOrdersActivity::class.java))
            finish()
        }

        // Matches the label logic in getDataFromBundle: only a successful BSE order of type NRP or
        // SIP fetches a payment URL, and every other case goes back to the previous screen.
        tvTryAgain.setOnClickListener {
            if (exchange == "1") {
                onBackPressed()
            } else if (exchange == "2") {
                if (mHasSuccess) {
                    if (transectionType.equals("NRP", ignoreCase = true) || transectionType.equals("SIP", ignoreCase = true)) {
                        getPaymentUrl()
                    } else {
                        onBackPressed()
                    }
                } else {
                    onBackPressed()
                }
            } else if (exchange == "3") {
                onBackPressed()
            }

        }

    }

    private fun getPaymentUrl() {
        // The dialog is indeterminate and cannot be cancelled. Each response listener dismisses
        // it, so it stays up until the request ends.
        val mPg = ProgressDialog.show(this, null, null, true, false)
        mPg.setContentView(R.layout.progress_layout)
        mPg.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val methodUrl: String
        // Brokers and clients use different cart paths; both build the URL from the session's
        // domain and hosting path.
        if (mSession.loginType == "broker") {
            methodUrl = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.OPEN_BSE_CART_URL_BROKER + "bseid=" + mBseId
        } else {
            methodUrl = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.OPEN_BSE_CART_URL_CLIENT + "bseid=" + mBseId
        }

        // Request a string response from the provided URL.
        val stringRequest = object : StringRequest(Request.Method.GET, methodUrl,
                Response.Listener { response ->
                    mRequestCount = 0
                    mPg.dismiss()
                    try {
                        val jsonObject = JSONObject(response)
                        // Only a status of 0 opens payment. Any other status just closes the
                        // dialog and shows nothing.
                        if (jsonObject.optInt("status") == 0) {
                            // If "result" is absent, optJSONObject returns null and the call on it
                            // throws. The Exception catch below handles that, so no screen opens.
                            val cartURL = jsonObject.optJSONObject("result").optString("cartUrl")
                            var intent = Intent(this, PaymentActivity::class.java)
                            intent.putExtra("raw_data", cartURL)
                            intent.putExtra("type", "pay_now")
                            // The cart URL goes to PaymentActivity as "raw_data", with type
                            // "pay_now", under request code 500.
                            startActivityForResult(intent, 500)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                },
                Response.ErrorListener { error ->
                    mPg?.dismiss()
                    // The response body is wrapped in a VolleyError only to get it back as the
                    // message. It is then parsed as JSON and its "error" field is shown in a
                    // toast.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        val jsonError = String(error.networkResponse.data)
                        try {
                            val jMain = VolleyError(jsonError)
                            val jsonObjectError = JSONObject(jMain.message!!)
                            Toast.makeText(this, jsonObjectError.optString("error"), Toast.LENGTH_LONG).show()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (error is NoConnectionError) {
                        Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
                    }
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession.serverToken + "; c_ux=" + mSession.serverTokenID
                headers["Referer"] = ("https://" + mSession.userBrokerDomain + mSession.hostingPath).replace("api/", "")
                return headers
            }
        }
        // The timeout is 50000 ms. retry always throws, so Volley makes no second attempt and the
        // error goes straight to the error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the shared session-expired dialog tagged "sessionExpired" and ends
                // the retries.
                if (error.networkResponse?.statusCode == 401) {
                    val mApp = application as AppApplication
                    mApp.showCommonDailog(this@OrderStatusActivity, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
                }
                throw error
            }
        }

        // A new queue is built on each call, and the request is added to it.
        val mRequestQueue = Volley.newRequestQueue(this)
        mRequestQueue.add(stringRequest)

    }
}
