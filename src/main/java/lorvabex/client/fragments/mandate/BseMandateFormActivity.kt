/*
 * Creates a BSE mandate. It loads the user's bank accounts into a spinner, checks the form, and
 * posts the mandate. For an e-mandate it then requests activation and opens a non-cancellable
 * dialog whose countdown timer gets the ids, the views and the time limit. For any other type it
 * downloads the form PDF. Every request builds its URL from the session's broker domain and
 * hosting path, and failures go through showMandateError.
 */
package lorvabex.client.fragments.mandate

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import kotlinx.android.synthetic.main.activity_bse_mandate_form.*
import lorvabex.utils.AppSession
import lorvabex.utils.CircleProgressBar
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/**
 * A BSE mandate: pick a bank account, amount, type and dates. An e-mandate ("N") is then activated
 * while a dialog counts down; a physical one ("X") gets its form downloaded.
 */
class BseMandateFormActivity : AppCompatActivity() {
    var mSession: AppSession? = null
    /**
     * The countdown length passed to the dialog timer: 90000 ms, which is 90 seconds.
     */
    var timeCountInMilliSeconds: Long = 90000
    /**
     * Set by each activation response: true only when the status is 0.
     */
    var hasActivated = false
    private var mBanks = JSONArray()
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private var mTimer: BseMandateFormActivityShowBseNachMandateRetryDialogCountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bse_mandate_form)
        mSession = AppSession.getInstance(this)
        iv_mandate_form_back.setOnClickListener { onBackPressed() }
        btn_create_mandate.setOnClickListener { createMandate() }
        getBankList()
    }

    override fun onDestroy() {
        // Cancelling here stops the timer from ticking into a dialog whose activity is gone.
        mTimer?.cancel()
        super.onDestroy()
    }

    private fun baseUrl() = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}"

    private fun getBankList() {
        val url = baseUrl() + Config.GET_MANDATE_BANK_LIST_BSE
        Volley.newRequestQueue(this).add(BseMandateFormActivityGetBankBseListStringRequest(this, url, Response.Listener { response ->
            val json = JSONObject(response)
            // If "result" is missing, the list is empty. The spinner then has no items, and
            // createMandate stops with the bank error.
            mBanks = json.optJSONArray("result") ?: JSONArray()
            // Each label is "bankName - accountNo". Its spinner position is the index into mBanks
            // that createMandate reads at the selected position.
            val names = (0 until mBanks.length()).map { mBanks.getJSONObject(it).let { b -> b.optString("bankName") + " - " + b.optString("accountNo") } }
            sp_bank.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        }, Response.ErrorListener { showMandateError(this, it) }))
    }

    private fun createMandate() {
        UtilityKotlin.hideKeyboard(this, btn_create_mandate)
        val amount = et_amount.text.toString().trim()
        when {
            // Checks run in order: a bank must exist, then the amount must parse as a whole number
            // above 0. For example, "abc" and "12.5" both become 0 and are rejected, while "500"
            // passes and is sent as the trimmed text.
            mBanks.length() == 0 -> UtilityKotlin.onSnackFailure(btn_create_mandate, getString(R.string.mandate_error_bank), this)
            (amount.toLongOrNull() ?: 0) <= 0 -> UtilityKotlin.onSnackFailure(btn_create_mandate, getString(R.string.mandate_error_amount), this)
            else -> {
                val bank = mBanks.getJSONObject(sp_bank.selectedItemPosition)
                // A checked physical button sends "X"; otherwise "N" is sent. The start and end
                // dates go as typed, with no check.
                val body = JSONObject().put("accountNo", bank.optString("accountNo")).put("ifscCode", bank.optString("ifscCode"))
                    .put("amount", amount).put("mandateType", if (rb_physical.isChecked) "X" else "N")
                    .put("startDate", et_start_date.text.toString().trim()).put("endDate", et_end_date.text.toString().trim())
                Volley.newRequestQueue(this).add(BseMandateFormActivityBseCreateMandateJsonObjectRequest(this, baseUrl() + Config.POST_CREATE_MANDATE_BSE, body,
                    Response.Listener { response ->
                        val mandate = response.optJSONObject("result")
                        // Success needs both status 0 and a "result" object. Anything else shows
                        // the server's message.
                        if (response.optInt("status") == 0 && mandate != null) {
                            UtilityKotlin.onSnackSuccess(btn_create_mandate, response.optString("message"), this)
                            // The branch follows the type the server returns, not the radio
                            // button.
                            if (mandate.optString("mandateType") == "N") {
                                activateMandate(mandate.optString("bseid"), mandate.optString("uccMandateCode"), true)
                            } else {
                                downloadMandateForm(mandate.optString("bseid"), mandate.optString("id"))
                            }
                        } else {
                            UtilityKotlin.onSnackFailure(btn_create_mandate, response.optString("message"), this)
                        }
                    }, Response.ErrorListener { showMandateError(this, it) }))
            }
        }
    }

    /**
     * Asks BSE to send the e-mandate's authentication link. The first call (after creating) opens
     * the waiting dialog, whose timer calls again at its checkpoints until [hasActivated].
     */
    fun activateMandate(bseid: String, mandateCode: String, showDialog: Boolean) {
        val url = baseUrl() + Config.GET_ACTIVATE_MANDATE_BSE + "bseid=$bseid&mandateCode=$mandateCode"
        Volley.newRequestQueue(this).add(BseMandateFormActivityActivateMandateStringRequest(this, url, Response.Listener { response ->
            hasActivated = JSONObject(response).optInt("status") == 0
            if (showDialog) showBseNachMandateRetryDialog(bseid, mandateCode)
        }, Response.ErrorListener { showMandateError(this, it) }))
    }

    private fun showBseNachMandateRetryDialog(bseid: String, mandateCode: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_bse_nach_mandate)
        // With cancel disabled, Back and outside taps cannot close the dialog.
        dialog.setCancelable(false)
        val btContinue = dialog.findViewById<TextView>(R.id.bt_continue)
        btContinue.setOnClickListener {
            dialog.dismiss()
            // Continue closes the form as well. MandateListActivity reloads in onResume, so the
            // new mandate appears there.
            finish()
        }
        mTimer = BseMandateFormActivityShowBseNachMandateRetryDialogCountDownTimer(
            dialog.findViewById<CircleProgressBar>(R.id.nach_progress), this,
            dialog.findViewById(R.id.tv_nach_time), dialog.findViewById(R.id.tv_nach_not_done),
            dialog.findViewById<ImageView>(R.id.iv_nach_result), dialog.findViewById(R.id.tv_nach_text), btContinue,
            bseid, mandateCode, timeCountInMilliSeconds
        )
        dialog.show()
        // The timer starts only after the dialog is shown, so its first tick updates views that
        // are visible.
        mTimer!!.start()
    }

    private fun downloadMandateForm(bseid: String, id: String) {
        val url = baseUrl() + Config.DOWNLOAD_MANDATE_FORM_BSE + "bseid=$bseid&id=$id"
        // lateinit lets the listener read request.responseHeaders. The listener runs only after
        // the response arrives, by which time request is assigned.
        lateinit var request: BseMandateFormActivityDownloadMandateFormRequest
        request = BseMandateFormActivityDownloadMandateFormRequest(this, url, Response.Listener { bytes ->
            val file = saveMandateForm(this, request.responseHeaders, bytes, "mandate_$bseid.pdf")
            UtilityKotlin.onSnackSuccess(btn_create_mandate, getString(R.string.mandate_form_saved, file.path), this)
        }, Response.ErrorListener { showMandateError(this, it) })
        Volley.newRequestQueue(this).add(request)
    }
}
