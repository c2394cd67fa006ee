/*
 * Loads the investor's NSE profiles and routes a tapped one onward. The requests run as a chain:
 * client info yields the appid, which is saved in the session and then used to fetch the profile
 * list into InvestProfileAdapter. A row tap asks the server for that IIN's activation status and
 * opens the purchase screen when it is "yes", or the incomplete-profile screen otherwise. The
 * proceed label goes straight to the incomplete-profile screen. Every answer passes through
 * answer, and every request failure passes through errorListener.
 */
package lorvabex.common.onboarding.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.common.onboarding.IncompleteProfileActivity
import lorvabex.common.onboarding.adapter.InvestProfileAdapter
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Picks the NSE profile (IIN) to transact with: client info gives the appid, the appid gives the
 * profiles, and a tapped profile's IIN status decides whether the purchase screen or the
 * incomplete-profile screen opens. Extra "dataNfoScheme": the scheme to buy, handed on to the
 * purchase screen.
 */
class ChooseOnBoardNseProfileActivity : AppCompatActivity(), InvestProfileAdapter.OnItemClickListener {
    /**
     * Set in onCreate before any request is made, so the later !! reads depend on that order.
     */
    var mSession: AppSession? = null
    private lateinit var mAdapter: InvestProfileAdapter
    private lateinit var mTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_profile)
        mSession = AppSession.getInstance(this)
        mTitle = findViewById(R.id.tv_toolbar_title)
        findViewById<ImageView>(R.id.iv_back_on_board).setOnClickListener { onBackPressed() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_profiles)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = InvestProfileAdapter(this, ArrayList(), this)
        recyclerView.adapter = mAdapter
        callClientInfoApi()
    }

    private fun baseUrl() = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath

    /**
     * With no connection it shows the no-internet text. Otherwise it reads the "error" field of
     * the response body; with no response body it parses an empty object, so the snack text is
     * empty.
     */
    private val errorListener = Response.ErrorListener { error: VolleyError ->
        val message = if (error is NoConnectionError) getString(R.string.no_internet)
        else JSONObject(String(error.networkResponse?.data ?: "{}".toByteArray())).optString("error")
        UtilityKotlin.onSnackFailure(mTitle, message, this)
    }

    /** Answers with status 0 and a result, or shows the message. */
    private fun answer(response: String, next: (JSONObject) -> Unit) {
        val json = JSONObject(response)
        // Both checks must hold: a status of 0 without a result key is shown as a failure message
        // and is not passed to next.
        if (json.optInt("status") == 0 && json.has("result")) next(json) else UtilityKotlin.onSnackFailure(mTitle, json.optString("message"), this)
    }

    private fun callClientInfoApi() {
        // A broker acting for a client looks up the client held app-wide; every other session uses
        // its own uid.
        val uid = if (mSession!!.hasLoging && mSession!!.loginType == "broker") AppApplication.mJsonObjectClient.optString("uid") else mSession!!.uid
        val url = baseUrl() + Config.GET_CLIENT_INFO_API + "?investorUid=" + uid
        Volley.newRequestQueue(this).add(CallClientInfoApiStringRequest(this, url, Response.Listener { response ->
            answer(response) {
                val appid = it.getJSONObject("result").optString("appid")
                // Also stored in the session, so other screens can use the same appid.
                mSession!!.appId = appid
                callAppIInApi(appid)
            }
        }, errorListener))
    }

    private fun callAppIInApi(appid: String) {
        val url = baseUrl() + Config.GET_IIN_BY_APP_ID_API + "?appid=" + appid + "&type=1"
        Volley.newRequestQueue(this).add(CallAppIInApiStringRequest(this, url, Response.Listener { response ->
            answer(response) {
                val array = it.getJSONArray("result")
                mAdapter.updateList(ArrayList((0 until array.length()).map { i -> array.getJSONObject(i) }))
                // The empty-state text appears only when the answer contains no profiles.
                findViewById<View>(R.id.tv_no_profiles).visibility = if (array.length() == 0) View.VISIBLE else View.GONE
            }
        }, errorListener))
    }

    private fun callCheckIinStatusApi(profile: JSONObject) {
        val url = baseUrl() + Config.CHECK_IIN_STATUS_API + "?iin=" + profile.optString("nseid")
        Volley.newRequestQueue(this).add(CallCheckIinStatusStringRequest(this, url, Response.Listener { response ->
            answer(response) {
                // The comparison ignores case; any other or missing activationStatus leads to the
                // incomplete-profile screen.
                if (it.getJSONObject("result").optString("activationStatus").equals("yes", true)) {
                    val intent = Intent(this, OnBoardNewNseTransactionActivity::class.java)
                    intent.putExtra("domain_name", mSession!!.userBrokerDomain)
                    intent.putExtra("dataNse", profile.toString())
                    // Passes on the scheme this screen was started with, or null when it was
                    // started without one.
                    intent.putExtra("dataNfoScheme", this.intent.getStringExtra("dataNfoScheme"))
                    startActivity(intent)
                } else {
                    openIncompleteProfile(profile)
                }
            }
        }, errorListener))
    }

    private fun openIncompleteProfile(profile: JSONObject) {
        val intent = Intent(this, IncompleteProfileActivity::class.java)
        intent.putExtra("domain_name", mSession!!.userBrokerDomain)
        intent.putExtra("result", profile.toString())
        startActivity(intent)
    }

    /**
     * A row tap always triggers a fresh server check of that row's IIN, and that check decides the
     * route.
     */
    override fun onItemClick(position: Int, status: String?) = callCheckIinStatusApi(mAdapter.mDataList[position])

    /**
     * Opens the incomplete-profile screen for the row without making any status request.
     */
    override fun onProfileItemClick(position: Int) = openIncompleteProfile(mAdapter.mDataList[position])
}
