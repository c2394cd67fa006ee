/*
 * Keeps the state every step fragment reads: mResult, the latest server record; mBundle, rebuilt
 * from it by setArguments; and AppSession.stepNo. Fragments call the public call*Api methods. Each
 * one builds a JSON through stepJson, adds its fields, and sends it with send, which shows a
 * progress dialog first. onStepSaved hides the dialog and, on status 0, adopts the returned
 * record, rebuilds the arguments, and opens the next step or ends on-boarding. onStepError handles
 * failed requests. The video KYC request reuses send and onStepError but has its own listener.
 */
package lorvabex.common.onboarding

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.OnFragmentChangeListener
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.customView.CustomProgressBar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Investor on-boarding: shows the five steps (0 PAN/KYC, 1 personal details, 2 nominees, 3 bank,
 * 4 FATCA) in turn and sends each step's data for the session's exchange: "1" NSE (IIN), "2" BSE
 * (UCC), "3" MFU (CAN). Started with "domain_name" and, for a saved application, "result" (its
 * record). After each saved step the server's record becomes the steps' "result" and the next step
 * opens editable (AppSession.stepNo is the index of the step being edited).
 */
class OnBoardingActivity : AppCompatActivity(), OnFragmentChangeListener {

    var mSession: AppSession? = null
    /** Counted by the MFU requests; past 30 the session is treated as expired */
    var mRequestCount = 0
    private var mDomainName = ""
    /**
     * Replaced only in onCreate and onStepSaved, and each time setArguments runs right after, so
     * mBundle mirrors it.
     */
    private var mResult = JSONObject()
    private var mBundle = Bundle()
    /**
     * Null when no dialog is showing; hideProgress dismisses it and clears it.
     */
    private var mProgressBar: CustomProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        mSession = AppSession.getInstance(this)
        mDomainName = intent.getStringExtra("domain_name") ?: mSession!!.userBrokerDomain
        val result = intent.getStringExtra("result")
        // The literal text "null" is treated like a missing record and gives an empty object, so
        // optInt below yields 0.
        mResult = if (result.isNullOrEmpty() || result == "null") JSONObject() else JSONObject(result)
        // The first step not yet saved is the one to edit
        mSession!!.stepNo = mResult.optInt("stepNo")
        // This must run after mResult is set, because every value it stores comes from the record.
        setArguments()
        // opened from a chosen profile ("cameFrom" = "profile"): at the step it asks
        if (savedInstanceState == null) replaceFragments(intent.getIntExtra("step", 0), mBundle)
    }

    /** The arguments every step reads */
    private fun setArguments() {
        // A new Bundle each time, so a key such as cameFrom is present only if it is set again.
        mBundle = Bundle()
        mBundle.putString("result", mResult.toString())
        mBundle.putString("domain_name", mDomainName)
        mBundle.putString("appid", mResult.optString("appid"))
        // The key is always iinid, but the value comes from the exchange's own field: uccid for
        // "2", canid for "3", iinid otherwise.
        mBundle.putString("iinid", when (mSession!!.exchangeNseBseMfu) {
            "2" -> mResult.optString("uccid")
            "3" -> mResult.optString("canid")
            else -> mResult.optString("iinid")
        })
        mBundle.putString("mKycStatus", mResult.optString("kycStatus"))
        mBundle.putString("mRedirectUrl", ("https://" + mDomainName + mSession!!.hostingPath).replace("api/", ""))
        intent.getStringExtra("cameFrom")?.let { mBundle.putString("cameFrom", it) }
    }

    override fun replaceFragments(index: Int, bundle: Bundle?) {
        // Any index outside 0–3, including 5 or more, shows the FATCA step.
        val fragment: Fragment = when (index) {
            0 -> Step1PanKycFragment()
            1 -> Step2PersonalInfoFragment()
            2 -> Step3NomineeFragment()
            3 -> Step4BankDetailFragment()
            else -> Step5FatcaFragment()
        }
        // Each fragment gets its own copy, so a later setArguments does not change arguments
        // already handed out.
        fragment.arguments = Bundle(bundle ?: mBundle)
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fl_on_boarding_container, fragment)
        // Back (the bank step's Previous) returns to the step shown before
        if (supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container) != null) transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun url(path: String) = "https://" + mDomainName + mSession!!.hostingPath + path

    /** The JSON of a step: its number, the application's ids and the step's fields */
    private fun stepJson(stepNo: Int, iinId: String? = mBundle.getString("iinid")): JSONObject {
        val json = JSONObject()
        json.put("stepNo", stepNo)
        json.put("appid", mResult.optString("appid"))
        // The default id is read from mBundle at call time, so it matches the latest record. A
        // null id leaves the key out, because org.json's put with null removes it.
        json.put("iinid", iinId)
        return json
    }

    /** Sends a step's request behind the progress dialog */
    private fun send(request: Request<*>) {
        // Each request gets a new Volley queue. Hiding the dialog is left to the listeners.
        showProgress()
        Volley.newRequestQueue(this).add(request)
    }

    private fun showProgress() {
        mProgressBar = CustomProgressBar()
        mProgressBar!!.show(this, "Please wait...", R.drawable.ic_form_submit)
    }

    private fun hideProgress() {
        // Does nothing when no dialog is showing.
        mProgressBar?.dialog?.dismiss()
        mProgressBar = null
    }

    /** A saved step: its record becomes the steps' "result", then the next step opens */
    private fun onStepSaved(stepNo: Int): Response.Listener<JSONObject> = Response.Listener { response ->
        hideProgress()
        if (response.optInt("status") == 0) {
            // A success without a result object keeps the previous record, but arguments are still
            // rebuilt and the flow moves on.
            response.optJSONObject("result")?.let { mResult = it }
            setArguments()
            // The number sent with the request is also the step opened afterwards. For example, 2
            // saves and then shows the nominee step, while 5 or more ends on-boarding.
            if (stepNo < 5) {
                // AppSession.stepNo changes only when another step opens, not when on-boarding
                // ends.
                mSession!!.stepNo = stepNo
                replaceFragments(stepNo, mBundle)
            } else {
                onOnBoardingDone()
            }
        } else {
            // On a non-zero status the current step stays on screen with the server's message.
            UtilityKotlin.onSnackFailure(findViewById<View>(R.id.fl_on_boarding_container), response.optString("message"), this)
        }
    }

    private val onStepError = Response.ErrorListener { error: VolleyError ->
        hideProgress()
        // Checked in order: 401 shows the session-expired dialog, then a response body shows its
        // error field, then a lost connection shows the no-internet text. A timeout without a
        // response shows nothing.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            (application as AppApplication).showCommonDailog(this, getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                val errObj = JSONObject(String(error.networkResponse.data))
                UtilityKotlin.onSnackFailure(findViewById<View>(R.id.fl_on_boarding_container), errObj.optString("error"), this)
            } catch (e: JSONException) {
                // A body that is not JSON is only logged, so no message appears.
                e.printStackTrace()
            }
        } else if (error is NoConnectionError) {
            UtilityKotlin.onSnackFailure(findViewById<View>(R.id.fl_on_boarding_container), getString(R.string.no_internet), this)
        }
    }

    /**
     * Shared step-one body for all three exchanges. Its iinid comes from mBundle, because these
     * callers pass no id.
     */
    private fun stepOne(stepNo: Int, dob: String, name: String, email: String, pan: String, mobile: String, kycStatus: String): JSONObject {
        val json = stepJson(stepNo)
        json.put("dob", dob)
        json.put("investorName", name)
        json.put("email", email)
        json.put("panNo", pan)
        json.put("mobileNo", mobile)
        json.put("kycStatus", kycStatus)
        return json
    }

    // ---- step 1: PAN / KYC ----

    fun callCreateIiNStepApi(stepNo: Int, dob: String, name: String, email: String, pan: String, mobile: String, kycStatus: String) {
        // NSE's first step posts the shared body unchanged to the IIN endpoint.
        send(IiNStepRequest(this, url(Config.IIN_STEP_API), stepOne(stepNo, dob, name, email, pan, mobile, kycStatus), onStepSaved(stepNo), onStepError))
    }

    fun callCreateUccStepOneApi(stepNo: Int, dob: String, name: String, email: String, pan: String, mobile: String, kycStatus: String, gender: String) {
        val json = stepOne(stepNo, dob, name, email, pan, mobile, kycStatus)
        json.put("gender", gender)
        // BSE's first step is the shared body plus gender.
        send(UccStepOneRequest(this, url(Config.UCC_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateCanStepOneApi(stepNo: Int, dob: String, name: String, email: String, pan: String, mobile: String, kycStatus: String) {
        send(CanStepOneRequest(this, url(Config.CAN_STEP_API), stepOne(stepNo, dob, name, email, pan, mobile, kycStatus), onStepSaved(stepNo), onStepError))
    }

    // ---- step 2: personal details ----

    fun callCreateIiNStepTwoApi(stepNo: Int, iinId: String, pincode: String, city: String, state: String, country: String, address1: String, address2: String) {
        val json = stepJson(stepNo, iinId)
        json.put("pincode", pincode)
        json.put("city", city)
        json.put("state", state)
        json.put("country", country)
        json.put("address1", address1)
        json.put("address2", address2)
        // This request class and the IIN endpoint also carry steps three and four; only the JSON
        // differs.
        send(IiNStepTwoRequest(this, url(Config.IIN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateUccStepTwoApi(stepNo: Int, uccId: String, pincode: String, city: String, stateName: String, stateCode: String, address1: String, address2: String, occupation: String) {
        val json = stepJson(stepNo, uccId)
        json.put("pincode", pincode)
        json.put("city", city)
        // BSE sends the state name under state and the code separately under stateCode.
        json.put("state", stateName)
        json.put("stateCode", stateCode)
        json.put("address1", address1)
        json.put("address2", address2)
        json.put("occupation", occupation)
        send(UccStepTwoRequest(this, url(Config.UCC_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateCanStepTwoApi(stepNo: Int, canId: String, jh1Pan: String, holdingCode: String, jh1Kyc: String, jh1Dob: String, jh2Name: String, jh2Dob: String, jh2Kyc: String, jh1Name: String, jh2Pan: String) {
        val json = stepJson(stepNo, canId)
        // MFU's second step carries holdingCode and the JH1 and JH2 name, PAN, KYC and DOB fields
        // instead of an address.
        json.put("holdingCode", holdingCode)
        json.put("JH1Name", jh1Name)
        json.put("JH1PANNo", jh1Pan)
        json.put("JH1KYC", jh1Kyc)
        json.put("JH1DOB", jh1Dob)
        json.put("JH2Name", jh2Name)
        json.put("JH2PANNo", jh2Pan)
        json.put("JH2KYC", jh2Kyc)
        json.put("JH2DOB", jh2Dob)
        send(CanStepTwoRequest(this, url(Config.CAN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    // ---- step 3: nominees ----

    fun callCreateIiNStepThreeApi(stepNo: Int, iinId: String, nominees: JSONObject) {
        val json = stepJson(stepNo, iinId)
        json.put("nominees", nominees)
        send(IiNStepTwoRequest(this, url(Config.IIN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateUccStepThreeApi(stepNo: Int, uccId: String, nominees: JSONObject) {
        val json = stepJson(stepNo, uccId)
        json.put("nominees", nominees)
        send(UccStepTwoRequest(this, url(Config.UCC_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateCanStepThreeApi(stepNo: Int, canId: String, nominees: JSONArray) {
        val json = stepJson(stepNo, canId)
        json.put("nominees", nominees)
        // MFU sends nominees as an array, while NSE and BSE send one object. All of them go
        // through the step-two request class.
        send(CanStepTwoRequest(this, url(Config.CAN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    // ---- step 4: bank ----

    fun callCreateIiNStepFourApi(stepNo: Int, iinId: String, bank: JSONObject) {
        val json = stepJson(stepNo, iinId)
        // NSE and BSE send a single bank object under the plural key banks; MFU sends an array.
        json.put("banks", bank)
        send(IiNStepTwoRequest(this, url(Config.IIN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateUccStepFourApi(stepNo: Int, uccId: String, bank: JSONObject) {
        val json = stepJson(stepNo, uccId)
        json.put("banks", bank)
        send(UccStepTwoRequest(this, url(Config.UCC_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    fun callCreateCanStepFourApi(stepNo: Int, canId: String, banks: JSONArray) {
        val json = stepJson(stepNo, canId)
        json.put("banks", banks)
        send(CanStepTwoRequest(this, url(Config.CAN_STEP_API), json, onStepSaved(stepNo), onStepError))
    }

    // ---- step 5: FATCA, the last step ----

    private fun fatcaJson(iinId: String?, addressType: String?, placeOfBirth: String?, birthCountry: String?, incomeSlab: String?, pep: String?,
                          investorName: String?, pan: String?, taxResidency: String?, fatca: JSONObject): JSONObject {
        // The step number is fixed at 5 here, and both submits pass onStepSaved(5), so a
        // successful NSE or BSE submit ends on-boarding.
        val json = stepJson(5, iinId)
        json.put("addressType", addressType)
        json.put("placeOfBirth", placeOfBirth)
        json.put("countryOfBirth", birthCountry)
        json.put("incomeSlab", incomeSlab)
        json.put("pep", pep)
        json.put("investorName", investorName)
        json.put("panNo", pan)
        json.put("taxResidency", taxResidency)
        json.put("fatca", fatca)
        return json
    }

    fun callSubmitNseApi(iinId: String?, addressType: String?, placeOfBirth: String?, birthCountry: String?, incomeSlab: String?, pep: String?,
                         investorName: String?, pan: String?, dob: String?, email: String?, taxResidency: String?, fatca: JSONObject) {
        val json = fatcaJson(iinId, addressType, placeOfBirth, birthCountry, incomeSlab, pep, investorName, pan, taxResidency, fatca)
        json.put("dob", dob)
        json.put("email", email)
        // NSE's submit adds dob and email to the shared FATCA fields.
        send(SubmitNseRequest(this, url(Config.SUBMIT_NSE_API), json, onStepSaved(5), onStepError))
    }

    fun callSubmitBseApi(uccId: String?, addressType: String?, placeOfBirth: String?, birthCountry: String?, incomeSlab: String?, pep: String?,
                         investorName: String?, pan: String?, wealthSource: String?, taxResidency: String?, occupation: String?, fatca: JSONObject) {
        val json = fatcaJson(uccId, addressType, placeOfBirth, birthCountry, incomeSlab, pep, investorName, pan, taxResidency, fatca)
        json.put("wealthSource", wealthSource)
        json.put("occupation", occupation)
        // BSE's submit adds wealthSource and occupation instead.
        send(SubmitBseRequest(this, url(Config.SUBMIT_BSE_API), json, onStepSaved(5), onStepError))
    }

    fun callSubmitCanApi(stepNo: Int, canId: String, fatca: JSONArray) {
        val json = stepJson(stepNo, canId)
        json.put("fatca", fatca)
        // The MFU submit uses the caller's stepNo, so on-boarding ends only if it is 5 or more; a
        // smaller value opens that step instead.
        send(CanStepTwoRequest(this, url(Config.SUBMIT_CAN_API), json, onStepSaved(stepNo), onStepError))
    }

    /**
     * After the last step: a KYC-verified investor goes on to the documents; any other is offered
     * the video KYC first.
     */
    private fun onOnBoardingDone() {
        // Only the exact string "0" leads to the documents. A missing status also brings up the
        // KYC dialog, and the FATCA step stays on screen behind it.
        if (mResult.optString("kycStatus") == "0") {
            val intent = Intent(this, DocSubmitActivity::class.java)
            // The documents screen gets the same arguments, including domain_name, iinid and
            // result, which it reads.
            intent.putExtras(mBundle)
            startActivity(intent)
            finish()
        } else {
            callKYCDialog(mResult.optString("email"), mResult.optString("mobileNo"), mResult.optString("appid"), mResult.optString("investorName"),
                mBundle.getString("mRedirectUrl").toString(), mResult.toString(), mBundle)
        }
    }

    /** Offers the video KYC for a holder whose PAN is not KYC verified */
    fun callKYCDialog(email: String, mobileNo: String, appId: String, investorName: String, redirectUrl: String, result: String, bundle: Bundle?) {
        // Cancel only closes the dialog; Start dismisses it and requests the video KYC.
        AlertDialog.Builder(this)
            .setTitle(R.string.on_boarding_kyc_title)
            .setMessage(getString(R.string.on_boarding_kyc_message, investorName))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.on_boarding_kyc_start) { dialog, _ ->
                dialog.dismiss()
                callVideoKycApi(email, mobileNo, appId, investorName, redirectUrl)
            }
            .show()
    }

    /** Asks for a video KYC session for the exchange and opens the page it answers with */
    private fun callVideoKycApi(email: String, mobileNo: String, appId: String, investorName: String, redirectUrl: String) {
        val json = JSONObject()
        json.put("appid", appId)
        json.put("email", email)
        json.put("mobileNo", mobileNo)
        json.put("investorName", investorName)
        json.put("redirectUrl", redirectUrl)
        // One listener serves all three exchange requests and hides the dialog shown by send. Only
        // a non-empty url is opened.
        val listener = Response.Listener<JSONObject> { response ->
            hideProgress()
            if (response.optInt("status") == 0) {
                val page = response.optJSONObject("result")?.optString("url")
                // The page is opened with ACTION_VIEW in whatever app handles the link.
                if (!page.isNullOrEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
            } else {
                UtilityKotlin.onSnackFailure(findViewById<View>(R.id.fl_on_boarding_container), response.optString("message"), this)
            }
        }
        // The exchange picks both the request class and the endpoint. Any value other than "2" or
        // "3" uses the plain video KYC request.
        val request = when (mSession!!.exchangeNseBseMfu) {
            "2" -> VideoKycBseRequest(this, url(Config.BSE_VIDEO_KYC_API), json, listener, onStepError)
            "3" -> VideoKycMfuRequest(this, url(Config.MFU_VIDEO_KYC_API), json, listener, onStepError)
            else -> VideoKycRequest(this, url(Config.VIDEO_KYC_API), json, listener, onStepError)
        }
        send(request)
    }
}
