/*
 * Lists the user's mandates for the session's exchange and offers the actions the list rows call
 * back into: download a form, activate a BSE mandate, add a new one. The list is fetched again in
 * every onResume. The exchange code "1" or "2" picks both the endpoints and which create form
 * opens. Two shared helpers, also used by the form activities, save downloaded PDFs and turn
 * Volley errors into messages.
 */
package lorvabex.client.fragments.mandate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import kotlinx.android.synthetic.main.activity_mandate_list.*
import lorvabex.activity.AppApplication
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject
import tvs.moneycount.R
import java.io.File

/** The user's mandates on the session's exchange ("1" NSE, "2" BSE), with their actions. */
class MandateListActivity : AppCompatActivity(), MandateListAdapter.OnItemClickListener {
    var mSession: AppSession? = null
    /**
     * This is copied from the session once in onCreate and read through getMAppId.
     */
    private var mAppId: String? = null
    private lateinit var mAdapter: MandateListAdapter

    fun getMAppId(): String? = mAppId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mandate_list)
        mSession = AppSession.getInstance(this)
        mAppId = mSession!!.appId
        // The adapter starts empty and is filled by getMandateList, which runs first in onResume.
        mAdapter = MandateListAdapter(this, ArrayList(), this)
        rv_mandate_list.layoutManager = LinearLayoutManager(this)
        rv_mandate_list.adapter = mAdapter
        iv_mandate_back.setOnClickListener { onBackPressed() }
        tv_add_mandate.setOnClickListener {
            // Exchange "2" opens the BSE form; every other value opens the NSE form.
            val form = if (mSession!!.exchangeNseBseMfu == "2") BseMandateFormActivity::class.java else NseMandateFormActivity::class.java
            startActivity(Intent(this, form))
        }
    }

    // Reloaded on every return, so a mandate made in a form shows up
    override fun onResume() {
        super.onResume()
        getMandateList()
    }

    override fun onItemClick(position: Int) {}

    private fun baseUrl() = "https://${mSession!!.userBrokerDomain}${mSession!!.hostingPath}"

    private fun getMandateList() {
        val listener = Response.Listener<String> { response ->
            val json = JSONObject(response)
            if (json.optInt("status") == 0) {
                val rows = json.optJSONArray("result")
                val list = ArrayList<JSONObject>()
                // A missing "result" array gives zero rows, so the list empties and the "no
                // mandate" text shows.
                for (i in 0 until (rows?.length() ?: 0)) list.add(rows!!.getJSONObject(i))
                // The exchange code is passed along with the rows.
                mAdapter.updateList(list, mSession!!.exchangeNseBseMfu)
                tv_no_mandate.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            } else {
                UtilityKotlin.onSnackFailure(rv_mandate_list, json.optString("message"), this)
            }
        }
        val errorListener = Response.ErrorListener { showMandateError(this, it) }
        // Only "1" and "2" send a request. Any other code, such as "3", leaves the list as it was.
        when (mSession!!.exchangeNseBseMfu) {
            "1" -> {
                val url = baseUrl() + Config.GET_MANDATE_LIST_NSE
                Volley.newRequestQueue(this).add(MandateListActivityGetMandateListNseStringRequest(this, url, listener, errorListener))
            }
            "2" -> {
                val url = baseUrl() + Config.GET_MANDATE_LIST_BSE
                Volley.newRequestQueue(this).add(MandateListActivityGetMandateListBseStringRequest(this, url, listener, errorListener))
            }
        }
    }

    /** NSE: (iinMandateId, brokerDealerCode); BSE: (bseid, id) */
    fun downloadMandateForm(mandateId: String, code: String) {
        // Exchange "1" builds the NSE URL; any other code builds the BSE URL, so the two arguments
        // must match that order.
        val url = baseUrl() + if (mSession!!.exchangeNseBseMfu == "1") {
            Config.DOWNLOAD_MANDATE_FORM_NSE + "iinMandateId=$mandateId&brokerDealerCode=$code"
        } else {
            Config.DOWNLOAD_MANDATE_FORM_BSE + "bseid=$mandateId&id=$code"
        }
        lateinit var request: MandateListActivityDownloadMandateFormRequest
        request = MandateListActivityDownloadMandateFormRequest(this, url, Response.Listener { bytes ->
            val file = saveMandateForm(this, request.responseHeaders, bytes, "mandate_$mandateId.pdf")
            UtilityKotlin.onSnackSuccess(rv_mandate_list, getString(R.string.mandate_form_saved, file.path), this)
        }, Response.ErrorListener { showMandateError(this, it) })
        Volley.newRequestQueue(this).add(request)
    }

    fun getActivateMandate(bseid: String, mandateCode: String) {
        val url = baseUrl() + Config.GET_ACTIVATE_MANDATE_BSE + "bseid=$bseid&mandateCode=$mandateCode"
        Volley.newRequestQueue(this).add(MandateListActivityGetActivateMandateStringRequest(this, url, Response.Listener { response ->
            val json = JSONObject(response)
            if (json.optInt("status") == 0) {
                UtilityKotlin.onSnackSuccess(rv_mandate_list, json.optString("message"), this)
                // On success, the list is reloaded so the row shows the mandate's new state.
                getMandateList()
            } else {
                UtilityKotlin.onSnackFailure(rv_mandate_list, json.optString("message"), this)
            }
        }, Response.ErrorListener { showMandateError(this, it) }))
    }
}

/** Writes a downloaded form to the app's download folder, under the server's file name if it gave one. */
internal fun saveMandateForm(activity: Activity, headers: Map<String, String>?, bytes: ByteArray, fallbackName: String): File {
    // Example: attachment; filename="form.pdf" becomes form.pdf once the quotes are trimmed. If
    // there is no header or no "filename=", the result is empty and the fallback name is used. The
    // lookup uses the exact key "Content-Disposition".
    val name = headers?.get("Content-Disposition")?.substringAfter("filename=", "")?.trim('"', ' ')
    // The file goes in the app's own external Downloads folder.
    val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), if (name.isNullOrEmpty()) fallbackName else name)
    // writeBytes overwrites any earlier file with the same name.
    file.writeBytes(bytes)
    return file
}

/** No connection, session expired (401) or the server's "error" text. */
internal fun showMandateError(activity: AppCompatActivity, error: VolleyError) {
    val response = error.networkResponse
    when {
        // Checks run in order. No connection comes first. Then 401 opens the session-expired
        // dialog, which signs the user out. Then any other response shows its body's "error"
        // field; for example, a 500 response with {"error":"Bad bank"} shows "Bad bank". If there
        // is no response at all, a generic retry message shows.
        error is NoConnectionError -> UtilityKotlin.showSnack(activity, activity.getString(R.string.no_internet))
        response?.statusCode == 401 -> (activity.application as AppApplication).showCommonDailog(activity,
            activity.getString(R.string.txt_session_expired), activity.getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
        response != null -> UtilityKotlin.showSnack(activity, JSONObject(String(response.data)).optString("error"))
        else -> UtilityKotlin.showSnack(activity, activity.getString(R.string.txt_error_please_try_again_later))
    }
}
