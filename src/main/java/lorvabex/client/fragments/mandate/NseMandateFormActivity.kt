/*
 * Creates an NSE mandate: it loads the user's bank accounts into a spinner, checks the form, and
 * posts the mandate to the session's broker. A physical mandate ("P") then has its form PDF
 * downloaded and saved through saveMandateForm. An e-mandate ("E") only shows the success message,
 * since no activation step follows here. Errors from every request go to showMandateError.
 */
package lorvabex.client.fragments.mandate

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import kotlinx.android.synthetic.main.activity_nse_mandate_form.*
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/** An NSE mandate: bank account, amount, type and dates; a physical one ("P") gets its form downloaded. */
class NseMandateFormActivity : AppCompatActivity() {
    var mSession: AppSession? = null
    private var mBanks = JSONArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nse_mandate_form)
        mSession = AppSession.getInstance(this)
        iv_mandate_form_back.setOnClickListener { onBackPressed() }
        btn_submit_mandate.setOnClickListener { submitMandate() }
        getBankList()
    }

    private fun baseUrl() = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}"

    private fun getBankList() {
        val url = baseUrl() + Config.GET_MANDATE_BANK_LIST_NSE
        Volley.newRequestQueue(this).add(NseMandateFormActivityGetBankListStringRequest(this, url, Response.Listener { response ->
            mBanks = JSONObject(response).optJSONArray("result") ?: JSONArray()
            // Labels read "bankName - accountNo". The spinner position is the index submitMandate
            // uses into mBanks.
            val names = (0 until mBanks.length()).map { mBanks.getJSONObject(it).let { b -> b.optString("bankName") + " - " + b.optString("accountNo") } }
            sp_bank.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        }, Response.ErrorListener { showMandateError(this, it) }))
    }

    private fun submitMandate() {
        UtilityKotlin.hideKeyboard(this, btn_submit_mandate)
        val amount = et_amount.text.toString().trim()
        when {
            // Checks run in order: a bank must exist, then the amount must be a whole number above
            // 0. For example, "0", "7.5" and an empty field are all rejected.
            mBanks.length() == 0 -> UtilityKotlin.onSnackFailure(btn_submit_mandate, getString(R.string.mandate_error_bank), this)
            (amount.toLongOrNull() ?: 0) <= 0 -> UtilityKotlin.onSnackFailure(btn_submit_mandate, getString(R.string.mandate_error_amount), this)
            else -> {
                val bank = mBanks.getJSONObject(sp_bank.selectedItemPosition)
                // A checked physical button sends "P"; otherwise "E" is sent. Both dates are sent
                // as typed.
                val body = JSONObject().put("accountNo", bank.optString("accountNo")).put("ifscCode", bank.optString("ifscCode"))
                    .put("amount", amount).put("mandateType", if (rb_physical.isChecked) "P" else "E")
                    .put("startDate", et_start_date.text.toString().trim()).put("endDate", et_end_date.text.toString().trim())
                Volley.newRequestQueue(this).add(NseMandateFormActivityMandateSubmitJsonObjectRequest(this, baseUrl() + Config.POST_CREATE_MANDATE_NSE, body,
                    Response.Listener { response ->
                        val mandate = response.optJSONObject("result")
                        // Both status 0 and a "result" object are needed. Otherwise the server's
                        // message shows as a failure.
                        if (response.optInt("status") == 0 && mandate != null) {
                            UtilityKotlin.onSnackSuccess(btn_submit_mandate, response.optString("message"), this)
                            // The download depends on the type the server returns, not on the
                            // radio button.
                            if (mandate.optString("mandateType") == "P") {
                                downloadMandateForm(mandate.optString("iinMandateId"), mandate.optString("brokerDealerCode"))
                            }
                        } else {
                            UtilityKotlin.onSnackFailure(btn_submit_mandate, response.optString("message"), this)
                        }
                    }, Response.ErrorListener { showMandateError(this, it) }))
            }
        }
    }

    private fun downloadMandateForm(mandateId: String, brokerCode: String) {
        // The query takes the returned iinMandateId and brokerDealerCode.
        val url = baseUrl() + Config.DOWNLOAD_MANDATE_FORM_NSE + "iinMandateId=$mandateId&brokerDealerCode=$brokerCode"
        // lateinit lets the listener read the response headers of this same request, which is
        // assigned before any response arrives.
        lateinit var request: NseMandateFormActivityDownloadMandateFormRequest
        request = NseMandateFormActivityDownloadMandateFormRequest(this, url, Response.Listener { bytes ->
            val file = saveMandateForm(this, request.responseHeaders, bytes, "mandate_$mandateId.pdf")
            UtilityKotlin.onSnackSuccess(btn_submit_mandate, getString(R.string.mandate_form_saved, file.path), this)
        }, Response.ErrorListener { showMandateError(this, it) })
        Volley.newRequestQueue(this).add(request)
    }
}
