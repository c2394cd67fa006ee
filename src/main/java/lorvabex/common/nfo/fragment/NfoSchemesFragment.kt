/*
 * Loads the list of NFO schemes from the broker server and opens a profile screen for the scheme
 * the user taps. onAttach takes the host ClientActivity, the application and the session.
 * onViewCreated then sets up the toolbar, queues an asynchronous Volley GET and builds the
 * RecyclerView adapter. The response listener hides the shimmer loader and either fills the
 * adapter or shows the no-data panel with a snackbar, and the error listener handles failures the
 * same way. Taps come back through onNfoItemClick, which hands the scheme JSON to the activity in
 * a Bundle.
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
import lorvabex.common.nfo.OnNfoItemClickListener
import lorvabex.common.nfo.adapter.NfoSchemeAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

class NfoSchemesFragment : Fragment(), OnNfoItemClickListener {

    //region private variable
    private lateinit var mNfoAdapter: NfoSchemeAdapter
    /**
     * Stays null when the host is not a ClientActivity, so every call made through it is then
     * skipped.
     */
    private var mClientActivity: ClientActivity? = null
    /**
     * Assigned only when the host is a ClientActivity, and setNfoAdapter reads it, so the fragment
     * must be attached to that activity.
     */
    private lateinit var mApplication: AppApplication
    /**
     * Supplies the URL parts, the cookie tokens and the exchange choice; callNfoApi dereferences
     * it with !!, so it must be set before the view is created.
     */
    var mSession: AppSession? = null
    var mRequestCount = 0
    //endregion

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClientActivity) {
            mClientActivity = context
            mApplication = context.application as AppApplication
            mSession =  AppSession.getInstance(context)
            context.setMainVisibility(this, null)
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
        return inflater.inflate(R.layout.fragment_nfo_schemes, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolBar()
        // This only queues the request; Volley delivers its callbacks later on the main thread, so
        // the adapter set up on the next line already exists when onResponse calls mNfoAdapter.
        callNfoApi()
        setNfoAdapter()

    }

    private fun setNfoAdapter() {
        val rvNfo = requireView().findViewById<RecyclerView>(R.id.rv_nfo)
        rvNfo?.apply {
            // The layout manager is built with the application context rather than the fragment's
            // own context.
            layoutManager = LinearLayoutManager(mApplication, RecyclerView.VERTICAL, false)
            // The fragment passes itself as the OnNfoItemClickListener, so row taps arrive in
            // onNfoItemClick.
            mNfoAdapter = NfoSchemeAdapter(context, this@NfoSchemesFragment)
            adapter = mNfoAdapter
        }
    }

    /**
     * Finds the toolbar child fragment declared in this layout; if it is absent, the null-safe
     * call skips setup without error.
     */
    private fun setUpToolBar() {
        val fragment: ToolbarFragment? =
            childFragmentManager.findFragmentById(R.id.nfo_toolbar) as ToolbarFragment?

        fragment?.setUpToolBar(
            getString(R.string.tool_bar_title_nfo),
            backPress = true,
            sipName = false,
            search = false,
            hasOverflow = false,
            isCalenderVisible = false,
            homeToolbar = false,
            isSearch = false
        )
    }

    override fun onNfoItemClick(mNfo: JSONObject) {
        val bundle = Bundle()

        // The whole scheme object is serialized under "dataNfoScheme", so the profile screen must
        // parse the string back into JSON.
        bundle.putString("dataNfoScheme", mNfo.toString())
        // the profile chooser of the session's exchange: BSE for "2", else NSE
        mClientActivity?.displayViewOther(if (mSession?.exchangeNseBseMfu == "2") ClientActivity.SCREEN_NFO_BSE_PROFILE else ClientActivity.SCREEN_NFO_NSE_PROFILE, bundle)
    }

    private fun callNfoApi() {
        // The loader stays visible and animating until one of the two listeners hides it.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).startShimmerAnimation()

        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).visibility =
            View.VISIBLE

        val url = "https://${mSession?.userBrokerDomain}${mSession!!.hostingPath}${Config.GET_NFO_SCHEME_LIST_API}" +
                "?filters=[]" +
                "&orderBy=schemeGroupName&orderByDesc=false" +
                "&pageSize=100" +
                "&componentForLoader=%7B%22componentName%22:%22newInvestmentTable%22%7D&currentPage=1"
        // Response received from the server
        val responseListener: Response.Listener<String> = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // The screen may be gone (left before the answer came): nothing to show it on
                if (view == null) return
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo).visibility =
                    View.GONE
                try {
                    val obj = JSONObject(response)
                    // optInt returns 0 when "status" is missing, so a reply without a status also
                    // takes the success branch.
                    if (obj.optInt("status") == 0) {
                        val resultJson = obj.optJSONObject("result")
                        // A missing "result" or "data" leaves nfoList empty, which shows the
                        // no-data panel.
                        val nfoArray = resultJson?.optJSONArray("data")
                        val nfoList = ArrayList<JSONObject>()

                        if (nfoArray != null) {
                            for (i in 0 until nfoArray.length()) {
                                // A non-object element throws JSONException, which is caught below
                                // with the shimmer already hidden and the no-data panel unchanged.
                                nfoList.add(nfoArray.getJSONObject(i))
                            }
                        }
                        if (nfoList.size > 0) {
                            mNfoAdapter.setAdapter(nfoList)
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                                View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility =
                            View.VISIBLE
                        mClientActivity?.apply {
                            // The server's "message" text is shown in a snackbar anchored to the
                            // list.
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo),
                                obj.optString("message"),
                                this
                            )
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Error Listener
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Same guard as onResponse: nothing is touched once the view is gone.
                if (view == null) return
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)
                    .stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container_nfo)?.visibility =
                    View.GONE
                // Only an error that carries a response body shows the no-data view and tries to
                // read an "error" field from that body as JSON. A body that is not JSON is just
                // logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Wraps the raw body bytes, decoded with the platform default charset, so that
                    // the error's message is the body text.
                    val apiError: VolleyError = VolleyError(String(error.networkResponse.data))

                    requireView().findViewById<LinearLayout>(R.id.ll_no_nfo_data).visibility = View.VISIBLE

                    try {
                        // A null message becomes "", which JSONObject rejects, so that case is
                        // only logged.
                        val errorJson = JSONObject(apiError.message ?: "")
                        mClientActivity?.apply {
                            UtilityKotlin.onSnackFailure(
                                requireView().findViewById(R.id.rv_nfo),
                                errorJson.optString("error"),
                                this
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (error is NoConnectionError) {
                    mClientActivity?.apply {
                        UtilityKotlin.onSnackFailure(
                            requireView().findViewById(R.id.rv_nfo),
                            resources.getString(R.string.no_internet),
                            this
                        )
                    }
                }
            }
        }

        // Request to get the response from
        // the provided URL
        val getRequest: StringRequest = object : StringRequest(
            Method.GET, url, responseListener, errorListener
        ) {
            override fun getHeaders(): HashMap<String, String> {
                val params: HashMap<String, String> = HashMap()
                params["User-Agent"] = "MintApp"
                params["cookie"] = "connect.sid=${mSession?.serverToken}; c_ux=${mSession?.serverTokenID}"
                params["Referer"] = ("https://${mSession?.userBrokerDomain}${mSession!!.hostingPath}").replace("api/", "")
                return params
            }
        }
        // Each attempt waits up to 50000 ms. Because retry always rethrows, Volley never makes a
        // second attempt, whatever the reported retry count, and the error goes straight to
        // errorListener.
        getRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                // A 401 shows the session-expired dialog asking the user to log in again and ends
                // the retries.
                if (error.networkResponse?.statusCode == 401) {
                    (activity!!.application as AppApplication).showCommonDailog(activity,getString(R.string.txt_session_expired),getString(R.string.txt_please_login_again_for_continue),"sessionExpired")
                }
                throw error
            }
        }
        // RequestQueue initialized
        val mRequestQueue = Volley.newRequestQueue(context)
        // Adding the request starts it on Volley's worker threads, and this method returns at
        // once.
        mRequestQueue.add(getRequest)
    }
}
