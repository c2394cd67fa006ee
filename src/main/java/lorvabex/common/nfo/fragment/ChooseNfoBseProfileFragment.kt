/*
 * Fetches a list of profile records from the broker server and lets the user pick one, which is
 * then handed on to another screen. onAttach takes the session and application from the host
 * ClientActivity. onViewCreated starts the request and then binds an empty adapter to the
 * RecyclerView. Volley later delivers the reply on the main thread, and the listener fills that
 * adapter or shows the empty-state layout. onActivityCreated keeps a reference to the arguments
 * bundle, and onItemClick writes the chosen record into it before navigating.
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
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.facebook.shimmer.ShimmerFrameLayout

import lorvabex.activity.AppApplication
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.common.nfo.adapter.NfoBseProfileAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * The host must be a ClientActivity, because mApplication is only set in onAttach when that check
 * passes. With any other host, setNfoProfileAdapter reads the uninitialized lateinit field and
 * throws.
 */
class ChooseNfoBseProfileFragment : Fragment(), NfoBseProfileAdapter.OnItemClickListener {

    private var mClientActivity: ClientActivity? = null
    private lateinit var mInvestProfileAdapter: NfoBseProfileAdapter
    private lateinit var mApplication: AppApplication
    var mSession: AppSession? = null
    /**
     * Reset to 0 when a successful response arrives; nothing else in the shown code reads it.
     */
    var mRequestCount = 0
    /**
     * Set to the same Bundle object as this fragment's arguments, so onItemClick's writes also
     * appear in those arguments.
     */
    private lateinit var mBundle: Bundle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClientActivity) {
            mClientActivity = context
            // setMainVisibility is called with this fragment and null as soon as it is attached,
            // before any view exists.
            mApplication = mClientActivity!!.application as AppApplication
            mSession = AppSession.getInstance(mClientActivity)
            mClientActivity!!.setMainVisibility(this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_nfo_bse_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is started before the adapter exists. This works because Volley posts its
        // callbacks to the main thread, so they run only after this method returns and
        // mInvestProfileAdapter has been assigned.
        callBseProfileApi()
        setNfoProfileAdapter()
    }

    private fun setUpToolBar() {
        // If the layout has no child fragment with id nfo_toolbar, the safe call skips the setup
        // without error.
        val toolBarFragment =
            childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?
        toolBarFragment?.setUpToolBar(
            getString(R.string.tool_bar_title_nfo_profile),
            true,
            false,
            false,
            false,
            false,
            false,
            false
        )
    }

    private fun setNfoProfileAdapter() {

        val rvInvestProfileList: RecyclerView = requireView().findViewById(
            R.id.rv_nfo_bse_profile
        )
        rvInvestProfileList.layoutManager =
            LinearLayoutManager(mApplication, LinearLayoutManager.VERTICAL, false)
        // Starts empty; rows only appear when the response listener calls updateList.
        val listOfUcc: ArrayList<JSONObject> = ArrayList()
        mInvestProfileAdapter = NfoBseProfileAdapter(rvInvestProfileList.context, listOfUcc, this)
        rvInvestProfileList.adapter = mInvestProfileAdapter

    }

    private fun getDataFromBundle() {

        // Throws if the fragment was created without arguments, so any caller must supply a
        // bundle.
        mBundle = arguments!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        getDataFromBundle()
    }

    override fun onItemClick(position: Int, mJsonData: JSONObject?) {
        // Kotlin's toString on a null JSONObject yields the text "null", so a null item still
        // stores a string under "dataBse".
        mBundle.putString("dataBse",mJsonData.toString())
        mBundle.putBoolean("profileSelected",true)
        // Passes the enriched arguments bundle to the activity's navigation, together with the
        // screen number 68.
        mClientActivity?.displayViewOther(68, mBundle)
    }

    private fun callBseProfileApi() {
        // Shows the shimmer placeholder while the request is in flight; both callbacks hide it
        // again.
        getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
            ?.startShimmerAnimation()
        getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
            ?.visibility=View.VISIBLE
        var url = ""

        val investUid: String
        var levelNo: String?
        try {
            val filterInput = JSONObject()
            // For a broker login, the uid and levelNo come from the client currently held in
            // AppApplication.mJsonObjectClient; otherwise they come from the session's own user.
            if (mSession!!.hasLoging && mSession!!.loginType == "broker") {
                investUid = AppApplication.mJsonObjectClient.optString("uid")
                levelNo = AppApplication.mJsonObjectClient.optString("levelNo")
            } else {
                investUid = mSession!!.uid
                levelNo = mSession!!.levelNo
            }
            filterInput.put("uid", investUid)
            filterInput.put("levelNo", levelNo)

            val parentObject = JSONObject()
            parentObject.put("componentName", "investOnline")
            val brokerDomain = mSession!!.userBrokerDomain.toString()
            // The selectedUser parameter is the raw JSON text, for example
            // {"uid":"U1","levelNo":"2"}, appended without encoding.
            url = "https://" + brokerDomain + mSession!!.hostingPath + Config.GET_UCC_LIST +
                    "&investorUid=" + investUid +
                    "&selectedUser=" + filterInput
            // Decoding the whole URL turns every %xx escape into its character and every '+' into
            // a space, including any in the domain, the hosting path or the Config.GET_UCC_LIST
            // part.
            url = URLDecoder.decode(url, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.stopShimmerAnimation()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.visibility=View.GONE
        } catch (e: JSONException) {
            e.printStackTrace()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.stopShimmerAnimation()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.visibility=View.GONE
        }
        val listener = Response.Listener<String?> { response ->

            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.stopShimmerAnimation()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.visibility=View.GONE
            mRequestCount = 0
            val listOfUcc: MutableList<JSONObject> = mutableListOf<JSONObject>()
            try {
                val responseJson = JSONObject(response!!)
                // Only status 0 fills the list. For status 0, a missing result or data field gives
                // an empty array, so no rows are added.
                if (responseJson.optInt("status") == 0) {
                    val objOfResult = responseJson.optJSONObject("result")
                    var jsonArrayData = objOfResult?.optJSONArray("data")
                    if (jsonArrayData == null) {
                        jsonArrayData = JSONArray()
                    }
                    // Example: {"status":0,"result":{"data":[{...},{...}]}} adds two profiles. The
                    // finally block then updates the adapter and hides the empty-state layout.
                    for (i in 0 until jsonArrayData.length()) {
                        val objOfProfile: JSONObject = jsonArrayData.getJSONObject(i)
                        listOfUcc.add(objOfProfile)
                    }
                } else if (responseJson.optInt("status") == -1) {
                    getView()?.findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile)
                        ?.visibility=View.VISIBLE
                    val mClientActivity = mClientActivity
                    if (mClientActivity != null) {
                        getView()?.findViewById<View>(R.id.rv_nfo_bse_profile)?.let {
                            UtilityKotlin.onSnackFailure(
                                it,
                                responseJson.optString("message"), mClientActivity
                            )
                        }

                    }
                }
            } catch (e: Exception) {
                // A malformed body or a non-object array element stops parsing here. The finally
                // block still runs with whatever items were collected before the failure.
                e.printStackTrace()
            } finally {
                // The visibility of the empty-state layout depends only on whether at least one
                // profile was collected, whatever the status or exception.
                if (listOfUcc.size > 0) {
                    mInvestProfileAdapter.updateList(listOfUcc)
                    getView()?.findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile)
                        ?.visibility=View.GONE
                } else {
                    getView()?.findViewById<LinearLayout>(R.id.ll_no_nfo_data_bse_profile)
                        ?.visibility=View.VISIBLE
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.stopShimmerAnimation()
            getView()?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo_bse_profile)
                ?.visibility=View.GONE
            // A reply with a body is parsed as JSON, and its "error" field is shown in a snackbar.
            // A body that is not JSON is only logged, and no message is shown.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val volleyError = VolleyError(String(error.networkResponse.data))
                try {
                    val errorMessage = volleyError.message.toString()
                    val jsonObject = JSONObject(errorMessage)
                    val mClientActivity = mClientActivity
                    if (mClientActivity != null) {
                        getView()?.findViewById<View>(R.id.rv_nfo_bse_profile)?.let {
                            UtilityKotlin.onSnackFailure(
                                it,
                                jsonObject.optString("error"), mClientActivity
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (error is NoConnectionError) {
                val mClientActivity = mClientActivity
                if (mClientActivity != null) {
                    getView()?.findViewById<View>(R.id.rv_nfo_bse_profile)?.let {
                        UtilityKotlin.onSnackFailure(
                            it,
                            resources.getString(R.string.no_internet), mClientActivity
                        )
                    }
                }
            } else {
                error.localizedMessage
            }
        }
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            listener,
            errorListener
        ) {
            override fun getHeaders(): Map<String, String>? {
                val headers: MutableMap<String, String> = HashMap()
                // The session cookie is built from the session's serverToken and serverTokenID and
                // sent on every attempt.
                headers["User-Agent"] = "MintApp"
                headers["cookie"] = "connect.sid=" + mSession?.serverToken +
                        "; " + "c_ux" +
                        "=" + mSession?.serverTokenID
                val loginDomain = mSession!!.userBrokerDomain.toString()
                headers["Referer"] = ("https://" + loginDomain + mSession!!.hostingPath).replace(
                    "api/",
                    ""
                )
                return headers
            }
        }
        // Volley calls retry after a timeout or auth failure. Because retry always rethrows, no
        // second attempt is made, and the error goes straight to errorListener.
        stringRequest.retryPolicy = object : RetryPolicy {

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 opens the session-expired dialog before the error is passed on. activity!!
                // throws if the fragment is already detached at that point.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(
                        activity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue), "sessionExpired"
                    )
                }
                throw error
            }

            override fun getCurrentRetryCount(): Int {
                // Only reported to Volley; it does not cause extra attempts, because retry never
                // returns normally.
                return 50000
            }

            override fun getCurrentTimeout(): Int {
                // Used by Volley as the per-attempt timeout in milliseconds, here 50 seconds.
                return 50000
            }
        }
        // A new queue is created on each call, and adding the request starts the network fetch.
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(stringRequest)
    }
}
