/*
 * Shows a list of profiles fetched by two chained GET requests and hands the picked one to the
 * host activity. Once the view exists, callClientInfoApi fetches the client's record to get its
 * appid and stores it in the session. It then passes the appid to callAppIInApi, whose result
 * array fills NfoNseProfileAdapter or shows the empty-state layout. Both requests send the same
 * session cookie and Referer headers, share one shimmer placeholder and report failures with a
 * snackbar. The arguments bundle, captured in onActivityCreated, is reused on a row tap to carry
 * the chosen row to the next screen.
 */
package lorvabex.common.nfo.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout
import lorvabex.activity.AppApplication
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.common.nfo.adapter.NfoNseProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONException
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Acts as the adapter's click listener, so row taps arrive in onItemClick.
 */
class ChooseNfoNseProfileFragment : Fragment(), NfoNseProfileAdapter.OnItemClickListener {
    /**
     * Set in onAttach; supplies the domain, hosting path, tokens and login type for both requests
     * and receives the appid from the first. It is read with !!, so it must be set before any
     * request is built.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0
    /**
     * Created empty in setNfoProfileAdapter and filled only by callAppIInApi's success path
     * through updateList.
     */
    private lateinit var mInvestProfileAdapter: NfoNseProfileAdapter
    /**
     * Set only when the host is a ClientActivity. Every snackbar checks it for null first, so
     * without it failures show nothing, and onItemClick navigates through it.
     */
    private var mClientActivity: ClientActivity? = null
    private lateinit var mApplication: AppApplication
    /**
     * Holds the fragment's own arguments object, so the keys put in onItemClick also change the
     * fragment's arguments.
     */
    private lateinit var mBundle: Bundle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a ClientActivity host sets the activity, application and session fields; any other
        // host leaves them unset.
        if (context is ClientActivity) {
            mClientActivity = context
            mApplication = context.getApplication() as AppApplication
            mSession = AppSession.getInstance(mClientActivity)
            mClientActivity!!.setMainVisibility(this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun setUpToolBar() {
        // The nullable cast means that if no ToolbarFragment sits in the child container, the
        // toolbar setup is skipped instead of throwing.
        val mFragment = childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?
        mFragment?.setUpToolBar(
            getString(R.string.tool_bar_title_nfo_profile),
            true,
            false,
            false,
            false,
            false,
            false,false
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_choose_nfo_nse_profile,
            container,
            false
        )
    }

    private fun setNfoProfileAdapter() {
        // Must run after the view exists, because it finds the RecyclerView through requireView.
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_nfo_nse_profile)
        mRecyclerView.layoutManager = LinearLayoutManager(mApplication, RecyclerView.VERTICAL, false)
        // Starts with an empty list; rows appear only when callAppIInApi replaces it.
        mInvestProfileAdapter = NfoNseProfileAdapter(
            mRecyclerView.context,
            arrayListOf(),
            this
        )
        mRecyclerView.adapter = mInvestProfileAdapter
    }

    /**
     * Runs after onViewCreated, so the requests are already queued by now; the bundle is needed
     * only later, on a row tap.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        getDataFromBundle()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is queued before the adapter exists. This works because Volley delivers
        // responses on the main thread only after this method returns, and by then
        // setNfoProfileAdapter has assigned the lateinit adapter.
        callClientInfoApi()
        setNfoProfileAdapter()
    }

    private fun getDataFromBundle() {
        // Requires arguments to have been set when the fragment was created; without them this
        // line throws.
        mBundle = arguments!!
    }

    /**
     * This is the first of two chained requests. It starts the loading shimmer, which stays up
     * until the second request answers, or this one fails.
     */
    private fun callClientInfoApi() {
        // Starts and shows the shimmer here; each branch that ends the chain hides it again.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
            .startShimmerAnimation()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).setVisibility(
            View.VISIBLE
        )
        var url = ""
        try {
            val params = JSONObject()

            // A broker login is viewing a client, so the uid comes from the client object held in
            // AppApplication; any other login uses its own session uid. For example, a broker
            // login whose client uid is C1 sends investorUid=C1.
            var mClientId =
                if (mSession!!.hasLoging && mSession!!.loginType.equals("broker")) AppApplication.mJsonObjectClient.optString(
                    "uid"
                ) else mSession!!.uid

            params.put("uid", mClientId)
            url =
                "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + mClientId
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val mSuccessListener = Response.Listener<String?> { response ->
            // The screen may be gone (left before the answer came): nothing to show it on
            if (view == null) return@Listener
            try {
                val mJsonObject = response?.let { JSONObject(it) }
                val mClientObject = mJsonObject?.optJSONObject("result")
                // Hides the shimmer only when the chain stops here. With status 0 and a result
                // present, it stays up until callAppIInApi answers; status 0 without a result
                // hides it and shows no message.
                if (mJsonObject?.optInt("status") != 0 || null == mClientObject) {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).stopShimmerAnimation()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile).visibility = View.GONE
                }
                if (mJsonObject?.optInt("status") == 0) {
                    if (null != mClientObject) {
                        // Keeps the appid in the session as well as passing it to the second
                        // request.
                        mSession!!.appId = mClientObject.optString("appid")
                        callAppIInApi(mClientObject.optString("appid"))
                    }
                } else {

                    // Any nonzero status shows the server's message field as a snackbar anchored
                    // on the list.
                    if (null != mClientActivity) {
                        UtilityKotlin.onSnackFailure(
                            requireView().findViewById(R.id.rv_nfo_nse_profile),
                           mJsonObject?.optString("message")!!,
                            mClientActivity!!
                        )

                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Any error ends the chain, so this listener always hides the shimmer.
        val mErrorListener =
            Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                    .setVisibility(View.GONE)
                // Expects a server error body to be JSON with an error field. Wrapping the body in
                // a VolleyError only makes it the message that gets parsed, and a body that is not
                // JSON is caught and only logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val mErrorResponse = String(error.networkResponse.data)
                    val mVolleyError = VolleyError(mErrorResponse)
                    try {
                        if (mVolleyError.message != null) {
                            val mJsonObject = JSONObject(mVolleyError.message.toString())
                            if (null != mClientActivity) {
                                UtilityKotlin.onSnackFailure(
                                    requireView().findViewById(R.id.rv_nfo_nse_profile),
                                    mJsonObject.optString("error"),
                                    mClientActivity!!
                                )
                            }
                        }
                    } catch (et: JSONException) {
                        et.printStackTrace()
                    }

                }
                else {
                    // Without a body, only a lost connection gets a message; timeouts and other
                    // errors leave just the hidden shimmer.
                    if (error is NoConnectionError) {
                        if (null != mClientActivity) {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo_nse_profile),
                                resources.getString(R.string.no_internet),
                                mClientActivity!!
                            )
                        }
                    }
                }
            }
        val stringRequest: StringRequest =
            object : StringRequest(Method.GET, url, mSuccessListener, mErrorListener) {

                // Rebuilds the headers from the session on each send, so they carry whatever
                // tokens it holds at that moment. The cookie pairs serverToken as connect.sid with
                // serverTokenID as c_ux, and a null token is written as the text null.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["User-Agent"] = "MintApp"
                    val cookie =
                        "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                    params["cookie"] = cookie
                    val mUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath
                    val urlReferer = mUrl.replace("api/", "")
                    params["Referer"] = urlReferer
                    return params
                }
            }

        // Volley waits up to 50000 ms per attempt. The retry count returned is only reported,
        // because retry always rethrows, so a failed attempt is never repeated and goes straight
        // to the error listener.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 first raises the app-wide session-expired dialog, tagged sessionExpired,
                // and then fails like any other error.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                }
                throw error
            }
        }
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add<String?>(stringRequest)
    }

    private fun callAppIInApi(mAppId: String) {
        // Passes the appid as it came from the first response, with type fixed at 1.
        val url =
            "https://" + mSession?.userBrokerDomain + mSession!!.hostingPath + Config.GET_IIN_BY_APP_ID_API + "?appid=" + mAppId + "&type=1"
        val mSuccessListener = Response.Listener<String?> { response ->
            if (view == null) return@Listener
            // This response ends the chain, so the shimmer hides whatever the outcome.
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                .stopShimmerAnimation()
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                .setVisibility(View.GONE)
            try {
                val mJsonObject = JSONObject(response)
                if (mJsonObject.optInt("status") == 0) {
                    val mJsonArray = mJsonObject.optJSONArray("result")
                    // Copies the rows one by one into a fresh list; a missing result array gives
                    // an empty list, which counts as no data.
                    val mList: ArrayList<JSONObject> = arrayListOf()
                    if (null != mJsonArray) {
                        for (i in 0 until mJsonArray.length()) {
                            val mObject = mJsonArray.getJSONObject(i)
                            mList.add(
                                mObject
                            )
                        }
                    }
                    // An empty answer leaves the adapter untouched and shows the empty-state
                    // layout instead.
                    if (mList.size > 0) {
                        mInvestProfileAdapter.updateList(mList)
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility =
                            View.VISIBLE
                    }
                } else {
                    // A nonzero status shows both the empty-state layout and the server's message.
                    requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data_profile).visibility =
                        View.VISIBLE
                    if (null != mClientActivity) {
                        UtilityKotlin.onSnackFailure(
                            requireView().findViewById(R.id.rv_nfo_nse_profile),
                            mJsonObject.optString("message"),
                            mClientActivity!!
                        )
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val mErrorListener =
            Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_profile)
                    .setVisibility(View.GONE)
                // Works as in callClientInfoApi: JSON error bodies show their error field, a lost
                // connection shows the no-internet text, and any other failure shows nothing.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val mErrorResponse = String(error.networkResponse.data)
                    val mVolleyError = VolleyError(mErrorResponse)
                    try {
                        val mJsonObject = JSONObject(mVolleyError.message.toString())
                        if (null != mClientActivity) {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo_nse_profile),
                                mJsonObject.optString("error"),
                                mClientActivity!!
                            )
                        }
                    } catch (et: JSONException) {
                        et.printStackTrace()
                    }

                }
                else {
                    if (error is NoConnectionError) {
                        if (null != mClientActivity) {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo_nse_profile),
                                resources.getString(R.string.no_internet),
                                mClientActivity!!
                            )
                        }
                    }
                }
            }
        val stringRequest: StringRequest =
            object : StringRequest(Method.GET, url, mSuccessListener, mErrorListener) {

                // Sends the same headers as the first request, so both calls carry the same
                // session cookie and Referer.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["User-Agent"] = "MintApp"
                    val cookie =
                        "connect.sid=" + mSession?.serverToken + "; c_ux=" + mSession?.serverTokenID
                    params["cookie"] = cookie
                    val mUrl = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath
                    val urlReferer = mUrl.replace("api/", "")
                    params["Referer"] = urlReferer
                    return params
                }
            }

        // Uses the same single-attempt policy and 401 dialog as the first request.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                }
                throw error
            }
        }
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add<String?>(stringRequest)
    }

    /**
     * Serialises the row's whole JSON object under dataNse and sets profileSected to true in the
     * arguments bundle, then hands that bundle to the host activity's displayViewOther with 69. It
     * relies on onActivityCreated having set mBundle, which holds once rows can be tapped.
     */
    override fun onItemClick(position: Int, status: JSONObject) {
        mBundle.putString("dataNse", status.toString())
        mBundle.putBoolean("profileSected", true)
        mClientActivity?.displayViewOther(69,mBundle)
    }
}
