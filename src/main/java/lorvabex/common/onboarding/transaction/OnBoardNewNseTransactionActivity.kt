/*
 * Runs a purchase form driven by cascading server lists. Picking a type loads funds, picking a
 * fund loads schemes and folios, and picking a scheme loads its details; each pick first refills
 * the spinner below it with only its prompt. Types, banks and mandates load once at start.
 * Position 0 of every spinner is a prompt, so a row index is the spinner position minus one, and
 * fill keeps each row list parallel to its spinner. placeOrder validates the picks, posts the
 * order and keeps the button disabled until an answer or an error arrives.
 */
package lorvabex.common.onboarding.transaction

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import kotlinx.android.synthetic.main.activity_new_nse_transaction.*
import lorvabex.activity.AppApplication
import lorvabex.common.orderstatus.OrderStatusActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/**
 * New NSE purchase: pick an investment type, an AMC (fund), a scheme; the scheme details, folios,
 * banks and mandates load; "Place order" posts the order and opens OrderStatusActivity.
 * Extras: "dataNse" (the chosen NSE profile, JSON text, its "nseid" read) and "dataNfoScheme" (a
 * scheme row to buy, JSON text, whose "fundid" and scheme id choose the AMC and scheme).
 */
open class OnBoardNewNseTransactionActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any request is made, since url reads it with !!.
     */
    var mSession: AppSession? = null
    /**
     * Stays empty without a dataNse extra; nseId then reads "" and the profile-scoped lists are
     * requested with an empty id.
     */
    private var mProfile = JSONObject()
    /**
     * The scheme to preselect, or null; when it is set, the fund and scheme lists select its
     * matching rows as they load.
     */
    private var mScheme: JSONObject? = null
    /**
     * Row lists, each kept by fill in the same order as its spinner, minus the prompt.
     */
    private val mTypes = ArrayList<JSONObject>()
    private val mFunds = ArrayList<JSONObject>()
    private val mSchemes = ArrayList<JSONObject>()
    private val mFolios = ArrayList<JSONObject>()
    private val mBanks = ArrayList<JSONObject>()
    private val mMandates = ArrayList<JSONObject>()
    /**
     * The chosen scheme's details. It is null until they arrive and is reset on each scheme pick,
     * and placeOrder refuses to place an order while it is null.
     */
    private var mDetails: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_nse_transaction)
        mSession = AppSession.getInstance(this)
        intent.getStringExtra("dataNse")?.let { mProfile = JSONObject(it) }
        intent.getStringExtra("dataNfoScheme")?.let { mScheme = JSONObject(it) }
        iv_back_transaction.setOnClickListener { onBackPressed() }
        // A type pick refills the fund spinner with just its prompt before asking for that type's
        // funds.
        onPick(sp_investment_type) { pos ->
            fill(sp_fund, R.string.purchase_select_fund, mFunds, arrayListOf(), "fundName")
            // The mandate row is shown only for SIP orders, which are also the only orders
            // placeOrder requires a mandate for.
            ll_mandate.visibility = if (pos >= 0 && mTypes[pos].optString("code") == "SIP") View.VISIBLE else View.GONE
            if (pos >= 0) callFundListApi(mTypes[pos].optString("code"))
        }
        // A fund pick empties the scheme and folio spinners, then requests both lists for that
        // fund.
        onPick(sp_fund) { pos ->
            fill(sp_scheme, R.string.purchase_select_scheme, mSchemes, arrayListOf(), "schemeName")
            fill(sp_folio, R.string.purchase_new_folio, mFolios, arrayListOf(), "folio")
            if (pos >= 0) {
                callSchemeListApi(mFunds[pos].optString("fundid"))
                callFolioListApi(mFunds[pos].optString("fundid"))
            }
        }
        // Clearing the details first stops placeOrder from using the previous scheme's details
        // before the new ones arrive.
        onPick(sp_scheme) { pos ->
            mDetails = null
            tv_scheme_details.text = ""
            if (pos >= 0) callSchemeDetailsApi(Utils.getSchemeIdFromAll(mSchemes[pos]))
        }
        btn_purchase.setOnClickListener { placeOrder() }
        callInvestmentTypeApi()
        callBankListApi()
        callMandateListApi()
    }

    private fun url(path: String) = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + path

    private fun nseId() = mProfile.optString("nseid")

    /** Puts a prompt and the rows' [key] texts in [spinner]; position 0 is the prompt. */
    private fun fill(spinner: Spinner, prompt: Int, list: ArrayList<JSONObject>, rows: List<JSONObject>, key: String) {
        // Clearing and refilling the same list object keeps the field and the spinner in step; row
        // 0 sits at spinner position 1.
        list.clear()
        list.addAll(rows)
        val names = arrayListOf(getString(prompt))
        rows.mapTo(names) { it.optString(key) }
        // A new adapter each time, so the spinner starts again at the prompt.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
    }

    /** [action] gets the picked row's index, or -1 for the prompt. */
    private fun onPick(spinner: Spinner, action: (Int) -> Unit) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Shifts the position by one, so the prompt gives -1 and spinner position 3 gives row
            // 2.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position - 1)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** The rows of a list answer, or null after showing its message. */
    private fun rowsOf(response: String): List<JSONObject>? {
        val json = JSONObject(response)
        // Any non-zero status shows its message and returns null, so callers skip filling.
        if (json.optInt("status") != 0) {
            UtilityKotlin.onSnackFailure(btn_purchase, json.optString("message"), this)
            return null
        }
        // A missing result becomes an empty list rather than a failure.
        val array = json.optJSONArray("result") ?: JSONArray()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private val errorListener = Response.ErrorListener { error -> onError(error) }

    private fun onError(error: VolleyError) {
        // Re-enabled on every error so a failed purchase can be tried again.
        btn_purchase.isEnabled = true
        // HTTP 401 opens the session-expired dialog. Otherwise a response body's "error" field is
        // shown, and failing that a no-connection notice; any other error shows nothing.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            (application as AppApplication).showCommonDailog(this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            UtilityKotlin.onSnackFailure(btn_purchase, JSONObject(String(error.networkResponse.data)).optString("error"), this)
        } else if (error is NoConnectionError) {
            UtilityKotlin.onSnackFailure(btn_purchase, getString(R.string.no_internet), this)
        }
    }

    private fun send(request: com.android.volley.Request<*>) {
        Volley.newRequestQueue(this).add(request)
    }

    private fun callInvestmentTypeApi() {
        send(InvestmentTypeStringRequest(this, url(Config.NSE_TXN_INVESTMENT_TYPES), Response.Listener { response ->
            rowsOf(response)?.let { fill(sp_investment_type, R.string.purchase_select_type, mTypes, it, "name") }
        }, errorListener))
    }

    private fun callFundListApi(txnType: String) {
        send(FundListStringRequest(this, url(Config.NSE_TXN_FUND_LIST + "txnType=" + txnType), Response.Listener { response ->
            rowsOf(response)?.let { rows ->
                fill(sp_fund, R.string.purchase_select_fund, mFunds, rows, "fundName")
                // A scheme handed in by the starter chooses its AMC
                val pos = rows.indexOfFirst { it.optString("fundid") == mScheme?.optString("fundid") }
                // Adding one skips the prompt. With no handed-in scheme the compared value is
                // null, which the String from optString never equals, so nothing is selected.
                if (pos >= 0) sp_fund.setSelection(pos + 1)
            }
        }, errorListener))
    }

    private fun callSchemeListApi(fundId: String) {
        // Reads the type spinner at call time. This call only follows a fund pick, and funds load
        // only after a type is picked, so the index is at least 0.
        val txnType = mTypes[sp_investment_type.selectedItemPosition - 1].optString("code")
        send(SchemeListStringRequest(this, url(Config.NSE_TXN_SCHEME_LIST + "fundid=" + fundId + "&txnType=" + txnType), Response.Listener { response ->
            rowsOf(response)?.let { rows ->
                fill(sp_scheme, R.string.purchase_select_scheme, mSchemes, rows, "schemeName")
                // Matches the rows and the handed-in scheme by the id that
                // Utils.getSchemeIdFromAll extracts from each.
                val pos = if (mScheme == null) -1 else rows.indexOfFirst { Utils.getSchemeIdFromAll(it) == Utils.getSchemeIdFromAll(mScheme!!) }
                if (pos >= 0) sp_scheme.setSelection(pos + 1)
            }
        }, errorListener))
    }

    private fun callSchemeDetailsApi(schemeId: String) {
        send(SchemeDetailsStringRequest(this, url(Config.NSE_TXN_SCHEME_DETAILS + "schemeid=" + schemeId), Response.Listener { response ->
            val json = JSONObject(response)
            // On status 0 the result object is required; the text shows category, NAV and both
            // minimums through one format string.
            if (json.optInt("status") == 0) {
                val details = json.getJSONObject("result")
                mDetails = details
                tv_scheme_details.text = getString(R.string.purchase_scheme_details, details.optString("category"), details.optString("nav"),
                    details.optString("minAmount"), details.optString("minSipAmount"))
            } else {
                UtilityKotlin.onSnackFailure(btn_purchase, json.optString("message"), this)
            }
        }, errorListener))
    }

    private fun callFolioListApi(fundId: String) {
        send(FolioListStringRequest(this, url(Config.NSE_TXN_FOLIO_LIST + "nseid=" + nseId() + "&fundid=" + fundId), Response.Listener { response ->
            rowsOf(response)?.let { fill(sp_folio, R.string.purchase_new_folio, mFolios, it, "folio") }
        }, errorListener))
    }

    private fun callBankListApi() {
        send(BankListStringRequest(this, url(Config.NSE_TXN_BANK_LIST + "nseid=" + nseId()), Response.Listener { response ->
            rowsOf(response)?.let { rows ->
                fill(sp_bank, R.string.purchase_select_bank, mBanks, rows, "bankName")
                // A lone bank is picked for the user, since position 1 is then its only row.
                if (rows.size == 1) sp_bank.setSelection(1)
            }
        }, errorListener))
    }

    private fun callMandateListApi() {
        send(MandateListStringRequest(this, url(Config.NSE_TXN_MANDATE_LIST + "nseid=" + nseId()), Response.Listener { response ->
            rowsOf(response)?.let { fill(sp_mandate, R.string.purchase_select_mandate, mMandates, it, "iinMandateId") }
        }, errorListener))
    }

    private fun placeOrder() {
        // Each index is the spinner position minus one, so -1 means the prompt is still showing.
        val type = sp_investment_type.selectedItemPosition - 1
        val scheme = sp_scheme.selectedItemPosition - 1
        val bank = sp_bank.selectedItemPosition - 1
        val mandate = sp_mandate.selectedItemPosition - 1
        val details = mDetails
        val isSip = type >= 0 && mTypes[type].optString("code") == "SIP"
        // Text that does not parse, or an empty field, counts as 0.0 and fails the amount check.
        val amount = et_amount.text.toString().toDoubleOrNull() ?: 0.0
        // SIP orders use minSipAmount and other orders use minAmount. Example: with minAmount 500,
        // an amount of 400 fails with a message quoting 500.
        val minimum = details?.optDouble(if (isSip) "minSipAmount" else "minAmount") ?: 0.0
        // The checks run in this order and only the first failure is shown; past the scheme check,
        // details is known to be non-null.
        val message = when {
            type < 0 -> getString(R.string.purchase_select_type)
            scheme < 0 || details == null -> getString(R.string.purchase_select_scheme)
            amount < minimum || amount <= 0 -> getString(R.string.purchase_minimum_amount, details.optString(if (isSip) "minSipAmount" else "minAmount"))
            bank < 0 -> getString(R.string.purchase_select_bank)
            isSip && mandate < 0 -> getString(R.string.purchase_select_mandate)
            else -> null
        }
        if (message != null) {
            UtilityKotlin.onSnackFailure(btn_purchase, message, this)
            return
        }
        // The folio is optional, and the prompt row sends an empty folio.
        val folio = sp_folio.selectedItemPosition - 1
        val objectMain = JSONObject()
        objectMain.put("nseid", nseId())
        objectMain.put("txnType", mTypes[type].optString("code"))
        // The fund index is not checked here, because schemes only load for a picked fund.
        objectMain.put("fundid", mFunds[sp_fund.selectedItemPosition - 1].optString("fundid"))
        objectMain.put("schemeid", Utils.getSchemeIdFromAll(mSchemes[scheme]))
        // Sends the field's raw text, not the parsed number used for the checks.
        objectMain.put("amount", et_amount.text.toString())
        objectMain.put("folio", if (folio >= 0) mFolios[folio].optString("folio") else "")
        objectMain.put("accountNo", mBanks[bank].optString("accountNo"))
        // Non-SIP orders send an empty mandate id; SIP orders have already passed the mandate
        // check above.
        objectMain.put("mandateId", if (isSip) mMandates[mandate].optString("iinMandateId") else "")
        // Stays disabled until the listener or onError re-enables it, which blocks repeat taps
        // while the order is in flight.
        btn_purchase.isEnabled = false
        send(PurchaseNseJsonObjectRequest(this, url(Config.NSE_TXN_PURCHASE), objectMain, Response.Listener { response ->
            btn_purchase.isEnabled = true
            if (response.optInt("status") == 0) {
                // the order went to NSE, whichever exchange a multi-exchange user had chosen
                AppApplication.sExchangeType = "1"
                val intent = Intent(this, OrderStatusActivity::class.java)
                // An answer with status 0 is expected to carry a result object, which reaches the
                // order status screen as text.
                intent.putExtra("resultObject", response.optJSONObject("result")!!.toString())
                // NSE mails the payment / confirmation link
                intent.putExtra("PaymentType", "email")
                startActivity(intent)
            } else {
                UtilityKotlin.onSnackFailure(btn_purchase, response.optString("message"), this)
            }
        }, errorListener))
    }
}
