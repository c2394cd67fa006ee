/*
 * Lists the documents from the profile JSON's documents array through ChequeAdapter. The adapter's
 * mDataList is the one copy that returned uploads replace and that submit sends. A tapped row
 * starts PreChequeActivity for a result, passing the domain, the IIN, the appid, the tapped
 * document and the whole profile. onActivityResult swaps the matching document in by documentType.
 * The submit POSTs appid, iinid and the current rows with session cookie headers.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import lorvabex.common.onboarding.adapter.ChequeAdapter
import lorvabex.common.onboarding.cheque.PreChequeActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/**
 * The documents of a profile (extra "result"). A tapped document is uploaded through
 * PreChequeActivity / ChequeUploadActivity, which answer with result code 2 and the updated
 * document in "DOCS". Submit sends them and opens DocSuccessActivity with the server's message.
 */
class DocSubmitActivity : AppCompatActivity(), ChequeAdapter.OnItemClickListener {
    private var mSession: AppSession? = null
    private var mDomainName = ""
    private var mIInId = ""
    private lateinit var mResult: JSONObject
    private lateinit var mAdapter: ChequeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_submit)
        mSession = AppSession.getInstance(this)
        // Without a domain_name extra, the session's broker domain is used for the submit URL and
        // passed on to uploads. The Referer header below always uses the session domain.
        mDomainName = intent.getStringExtra("domain_name") ?: mSession!!.userBrokerDomain
        mIInId = intent.getStringExtra("iinid") ?: ""
        // A missing result becomes an empty object, so no documents are listed.
        mResult = JSONObject(intent.getStringExtra("result") ?: "{}")
        val docs = ArrayList<JSONObject>()
        val array = mResult.optJSONArray("documents") ?: JSONArray()
        // getJSONObject throws if an element is not an object.
        for (i in 0 until array.length()) docs.add(array.getJSONObject(i))
        findViewById<ImageView>(R.id.iv_back_on_board).setOnClickListener { onBackPressed() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_docs)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = ChequeAdapter(this, docs, this)
        recyclerView.adapter = mAdapter
        findViewById<Button>(R.id.btn_submit_docs).setOnClickListener { callSubmitDocsApi() }
    }

    override fun onItemClick(pos: Int, jsonObject: JSONObject) {
        val intent = Intent(this, PreChequeActivity::class.java)
        intent.putExtra("domain_name", mDomainName)
        intent.putExtra("iinid", mIInId)
        intent.putExtra("appid", mResult.optString("appid"))
        intent.putExtra("docs", jsonObject.toString())
        intent.putExtra("resultData", mResult.toString())
        startActivityForResult(intent, UPLOAD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val docs = data?.getStringExtra("DOCS")
        // Any other result, such as a cancelled upload with no data, leaves the list unchanged.
        if (requestCode == UPLOAD && resultCode == 2 && docs != null) {
            val doc = JSONObject(docs)
            // Only the first row with the same documentType is replaced. A returned type that has
            // no row is dropped.
            val pos = mAdapter.mDataList.indexOfFirst { it.optString("documentType") == doc.optString("documentType") }
            if (pos >= 0) {
                mAdapter.mDataList[pos] = doc
                mAdapter.notifyItemChanged(pos)
            }
        }
    }

    private fun callSubmitDocsApi() {
        val url = "https://" + mDomainName + mSession!!.hostingPath + Config.POST_SUBMIT_DOCS_API
        // JSONArray wraps the current rows, including every document replaced by an upload.
        val body = JSONObject().put("appid", mResult.optString("appid")).put("iinid", mIInId).put("documents", JSONArray(mAdapter.mDataList))
        val request = object : JsonObjectRequest(Method.POST, url, body, Response.Listener { response ->
            if (response.optInt("status") == 0) {
                val intent = Intent(this, DocSuccessActivity::class.java)
                intent.putExtra("resonse_message", response.optString("message"))
                startActivity(intent)
                finish()
            } else {
                UtilityKotlin.onSnackFailure(findViewById<TextView>(R.id.tv_toolbar_title), response.optString("message"), this)
            }
        }, Response.ErrorListener { error ->
            val message = if (error is NoConnectionError) getString(R.string.no_internet)
            else JSONObject(String(error.networkResponse?.data ?: "{}".toByteArray())).optString("error")
            // For errors other than a lost connection, the message is the error field of the
            // response body, or empty text when there is no response.
            UtilityKotlin.onSnackFailure(findViewById<TextView>(R.id.tv_toolbar_title), message, this)
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = "MintApp"
                // The session is identified by the two server tokens, sent as cookies.
                headers["cookie"] = "connect.sid=" + mSession!!.serverToken + "; c_ux=" + mSession!!.serverTokenID
                // Every "api/" is removed, so domain plus "/x/api/" becomes domain plus "/x/".
                headers["Referer"] = ("https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }
        // Each submit creates a new Volley request queue.
        Volley.newRequestQueue(this).add(request)
    }

    companion object {
        /**
         * Request code that onActivityResult checks to recognise upload results.
         */
        private const val UPLOAD = 1
    }
}
