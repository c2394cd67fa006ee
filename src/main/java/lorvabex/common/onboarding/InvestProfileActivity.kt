/*
 * Shows the investor's investment profiles in a vertical list, loaded by two chained GET requests.
 * The first request fetches client info for a uid and stores the returned appid in the session.
 * Only after that does the second request ask for the records tied to that appid; its results fill
 * the adapter or show an animated empty-state message. Both requests send the session cookie and a
 * Referer, and their retry policy rethrows every error, showing a session-expired dialog on a 401.
 * Tapping a row opens ClientActivity or IncompleteProfileActivity and passes along the row's JSON
 * or a step number.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.adapter.InvestProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TypeWriter
import lorvabex.utils.UtilityKotlin

import kotlinx.android.synthetic.main.activity_invest_profile.*

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * The activity is its own adapter listener, so row taps come back as positions into
 * mInvestProfileAdapter.mDataList.
 */
class InvestProfileActivity : AppCompatActivity(), InvestProfileAdapter.OnItemClickListener {
    /**
     * Assigned in initializer and then read with !! by the request builders, so it must be set
     * before any request is made.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0
    private var mMainActivity: ClientActivity? = null
    private lateinit var mInvestProfileAdapter: InvestProfileAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invest_profile)
        initializer()
        // initializer must come first because this call reads mSession. setAdapter can follow it
        // because Volley delivers responses on the main thread after onCreate returns, and by then
        // mInvestProfileAdapter is assigned.
        callClientInfoApi()
        setAdapter()

    }

    private fun initializer() {
        mMainActivity = ClientActivity()
        mSession = AppSession.getInstance(this)
        tv_toolbar_title.text = "Investment Profiles"
        iv_back_on_board.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * The adapter starts with an empty list, and rows arrive later through updateList in
     * callAppIInApi.
     */
    private fun setAdapter() {
        rv_invest_profile.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mInvestProfileAdapter =
            InvestProfileAdapter(this, ArrayList(), this)
        rv_invest_profile.adapter = mInvestProfileAdapter
    }

    /**
     * First step of the chain: it shows the shimmer, builds the client-info URL for the chosen uid
     * and queues a GET whose success hands the appid to callAppIInApi.
     */
    private fun callClientInfoApi() {
        shimmer_view_container.startShimmerAnimation()
        shimmer_view_container.visibility = View.VISIBLE
        var url = ""
        try {
            val jsonObject = JSONObject()
            // For a broker login the uid comes from the client JSON held by AppApplication. Any
            // other session uses its own uid.
            val uid: String = if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                AppApplication.mJsonObjectClient.optString("uid")
            } else {
                mSession!!.uid
            }
            jsonObject.put("uid", uid)
            url =
                "https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + uid
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only status 0 with a "result" object moves on to the IIN request. The shimmer is stopped
        // here on a refusal, or by that request's listeners or this request's error listener.
        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                val data = jsonObject.optJSONObject("result")
                val mStatus = jsonObject.optInt("status")
                if (mStatus == 0 && data != null) {
                    // The appid is stored in the session and also passed straight to the next
                    // request.
                    mSession!!.appId = data.optString("appid")
                    callAppIInApi(data.optString("appid"))
                } else {
                    shimmer_view_container.stopShimmerAnimation()
                    shimmer_view_container.visibility = View.GONE
                    UtilityKotlin.onSnackFailure(
                        tv_toolbar_title,
                        jsonObject.optString("message"),
                        this
                    )
                }
            } catch (err: JSONException) {
                // A body that is not JSON only prints a stack trace, and no message is shown.
                err.printStackTrace()
            }
        }

        // The shimmer is hidden on every failure. A message appears only when the server sent a
        // body or the connection was missing.
        val errorListener = Response.ErrorListener { error ->
            shimmer_view_container.stopShimmerAnimation()
            shimmer_view_container.visibility = View.GONE
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The raw body is wrapped in a VolleyError only to carry it as the message. That
                // text is then parsed, and its "error" field is shown.
                val errorResponse = String(error.networkResponse.data)
                val responseBody = VolleyError(errorResponse)
                try {
                    val er = JSONObject(responseBody.message)
                    UtilityKotlin.onSnackFailure(tv_toolbar_title, er.optString("error"), this)
                } catch (err: JSONException) {
                    err.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                val em = resources.getString(R.string.no_internet)
                UtilityKotlin.onSnackFailure(tv_toolbar_title, em, this)
            }
        }

        val jsonObjReq = object :
            StringRequest(Method.GET, url, responseListener, errorListener) {

            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                // The session token and token id travel as the connect.sid and c_ux cookies.
                headers["cookie"] =
                    "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID

                // Referer is the site root, without the api/ segment
                headers["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }
        // A 50000 ms timeout applies. Because retry always throws, no retry happens, and the error
        // goes straight to errorListener.
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int = 50000

            override fun getCurrentRetryCount(): Int = 50000

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // Volley offers auth failures for retry, so a 401 first shows the session-expired
                // dialog and then fails like any other error.
                if (error.networkResponse?.statusCode == 401) {
                    val app: AppApplication = application as AppApplication
                    app.showCommonDailog(
                        this@InvestProfileActivity, getString(
                            R.string.txt_session_expired
                        ),
                        getString(
                            R.string.txt_please_login_again_for_continue
                        ), "sessionExpired"
                    )
                }
                throw error
            }
        }
        // Each call creates a new request queue for its single request.
        val requestQueue =
            Volley.newRequestQueue(this)
        requestQueue.add(jsonObjReq)
    }

    /**
     * Second step of the chain: it is called only after client info returned status 0. It fetches
     * the profiles for the appid and either fills the list or shows the empty state.
     */
    private fun callAppIInApi(mAppId: String) {
        // This TypeWriter view is captured once and used by both listeners to type out the
        // empty-state message.
        val mtv = findViewById<TypeWriter>(R.id.textView7)
        // The query always sends type=1. For example, appid "A7" gives "...?appid=A7&type=1".
        val url =
            "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=" + 1

        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            shimmer_view_container.stopShimmerAnimation()
            shimmer_view_container.visibility = View.GONE
            try {
                val jsonObject = JSONObject(response)
                val mStatus = jsonObject.optInt("status")
                if (mStatus == 0) {
                    // The empty-state group is hidden first and shown again below only if no rows
                    // are found.
                    group_no_date.visibility = View.GONE
                    val data = jsonObject.optJSONArray("result")
                        val investList = ArrayList<JSONObject>()
                        // A missing or non-array "result" gives a length of 0, so the loop is
                        // skipped and the empty state is shown.
                        val len = data?.length() ?: 0
                        if (len > 0) {
                            for (index in 0 until len) {
                                investList.add(data.getJSONObject(index))
                            }
                        }
                        // Only a non-empty list replaces the adapter's rows, so an empty result
                        // leaves the earlier rows in place.
                        if (investList.size > 0) {
                            mInvestProfileAdapter.updateList(investList)
                            group_no_date.visibility = View.GONE
                        } else {
                            group_no_date.visibility = View.VISIBLE
                            // The message is typed out one character at a time with a delay of
                            // 100.
                            mtv.setCharacterDelay(100)
                            mtv.animateText(
                                this@InvestProfileActivity.getString(
                                    R.string.no_investment_profiles_found
                                )
                            )
                        }
                    } else {
                    // A non-zero status shows the empty state and also the server's "message" in a
                    // snackbar.
                    group_no_date.visibility = View.VISIBLE
                    mtv.setCharacterDelay(100)
                    mtv.animateText(
                        this@InvestProfileActivity.getString(
                            R.string.no_investment_profiles_found
                        )
                    )
                    UtilityKotlin.onSnackFailure(
                        tv_toolbar_title,
                        jsonObject.optString("message"),
                        this
                    )
                }
            } catch (err: JSONException) {
                err.printStackTrace()
            }
        }

        // Unlike the first request, a failure that has a body also shows the empty-state animation
        // before the "error" text.
        val errorListener = Response.ErrorListener { error ->
            shimmer_view_container.stopShimmerAnimation()
            shimmer_view_container.visibility = View.GONE
            if (error.networkResponse != null && error.networkResponse.data != null) {
                group_no_date.visibility = View.VISIBLE
                mtv.setCharacterDelay(100)
                mtv.animateText(
                    this@InvestProfileActivity.getString(
                        R.string.no_investment_profiles_found
                    )
                )
                val errorResponse = String(error.networkResponse.data)
                val responseBody = VolleyError(errorResponse)
                try {
                    val er = JSONObject(responseBody.message)
                    UtilityKotlin.onSnackFailure(tv_toolbar_title, er.optString("error"), this)
                } catch (err: JSONException) {
                    err.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                // A lost connection shows only the no-internet snackbar, and the empty-state group
                // is left as it was.
                val em = resources.getString(R.string.no_internet)
                UtilityKotlin.onSnackFailure(tv_toolbar_title, em, this)
            }
        }

        val jsonObjReq = object :
            StringRequest(Method.GET, url, responseListener, errorListener) {

            // These headers match the client-info request, so both calls use the same session
            // cookie and Referer.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["User-Agent"] = "MintApp"
                headers["cookie"] =
                    "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID

                // Referer is the site root, without the api/ segment
                headers["Referer"] =
                    ("https://" + mSession!!.userBrokerDomain.toString() + mSession!!.hostingPath).replace("api/", "")
                return headers
            }
        }
        // Same policy as the first request: a 50000 ms timeout, no retries, and the
        // session-expired dialog on a 401.
        jsonObjReq.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int = 50000

            override fun getCurrentRetryCount(): Int = 50000

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    val app: AppApplication = application as AppApplication
                    app.showCommonDailog(
                        this@InvestProfileActivity, getString(
                            R.string.txt_session_expired
                        ),
                        getString(
                            R.string.txt_please_login_again_for_continue
                        ), "sessionExpired"
                    )
                }
                throw error
            }
        }
        val requestQueue =
            Volley.newRequestQueue(this)
        requestQueue.add(jsonObjReq)
    }

    /**
     * The status "yes" is matched case-insensitively. A null status compares unequal, so it takes
     * the incomplete-profile branch.
     */
    override fun onItemClick(position: Int, status: String?) {
        if (status.equals("yes", true)) {
            // When exchangeNseBseMfu is "1", the chosen profile (its record as "result"), nseid
            // and investorName are passed along and ClientActivity starts at step 0. Otherwise it
            // starts at step 1 with no profile data.
            if (mSession!!.exchangeNseBseMfu == "1") {
                val intent = Intent(
                    this@InvestProfileActivity,
                    ClientActivity::class.java
                )
                val bundle = Bundle()
                bundle.putString(
                    "nseid",
                    mInvestProfileAdapter.mDataList[position].optString("nseid")
                )
                // The whole row record is serialized to a JSON string under "result". The
                // receiving screen must parse it back.
                bundle.putString("result", mInvestProfileAdapter.mDataList[position].toString())
                bundle.putString(
                    "investorName",
                    mInvestProfileAdapter.mDataList[position].optString("investorName")
                )
                // Sent with the key spelled "profileSected", and only on this branch.
                bundle.putBoolean("profileSected", true)
                intent.putExtra("domain_name", mSession?.userBrokerDomain)
                intent.putExtra("step", 0)
                intent.putExtra("navigateTo", "profile")
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                val intent = Intent(
                    this@InvestProfileActivity,
                    ClientActivity::class.java
                )
                intent.putExtra("domain_name", mSession?.userBrokerDomain)
                // This branch passes no row data, so ClientActivity gets only the domain, step 1
                // and the "profile" target.
                intent.putExtra("step", 1)
                intent.putExtra("navigateTo", "profile")
                startActivity(intent)
            }

        } else {
            // A row that is not "yes" opens IncompleteProfileActivity with its record as a JSON
            // string and the broker domain.
            val incompleteItem =
                mInvestProfileAdapter.mDataList.get(position)
            val intent = Intent(this, IncompleteProfileActivity::class.java)
            intent.putExtra("domain_name", mSession?.userBrokerDomain)
            intent.putExtra("result", incompleteItem.toString())
            startActivity(intent)
        }
    }

    /**
     * Does the same as the incomplete branch of onItemClick, whatever the row's status. The
     * position must be a valid index into mDataList.
     */
    override fun onProfileItemClick(position: Int) {
        val incompleteItem =
            mInvestProfileAdapter.mDataList.get(position)
        val intent = Intent(this, IncompleteProfileActivity::class.java)
        intent.putExtra("domain_name", mSession?.userBrokerDomain)
        intent.putExtra("result", incompleteItem.toString())
        startActivity(intent)
    }
}
