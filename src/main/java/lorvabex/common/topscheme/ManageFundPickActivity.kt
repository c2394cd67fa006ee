/*
 * Lets the user pick a fund and then one of its schemes from two dropdown fields, add that scheme
 * to the favorite funds, and browse a list of schemes that can be opened, bought or marked and
 * unmarked as favorites. onCreate starts two GET requests: one for the fund list that fills the
 * fund dropdown, and one for the first page of schemes that fills the RecyclerView. Choosing a
 * fund sends a third GET, filtered by that fund and the exchange flags, which fills the scheme
 * dropdown and shows the add button. Choosing a scheme fills jsonFav, and the button POSTs it.
 * Every favorite POST reloads the current page of the list. All requests go through one Volley
 * queue with the same cookie headers and single-attempt retry policy, and each GET response that
 * parses as JSON is also written to the local API log through insertApiData.
 */
package lorvabex.common.topscheme

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import lorvabex.activity.AppApplication
import lorvabex.common.debugmode.db.ApiDataBase
import lorvabex.common.debugmode.db.ApiDataModel
import lorvabex.common.debugmode.db.AppExecutors
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.topscheme.adapter.ManageFpAdapter
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.TimeDateUtils
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import lorvabex.utils.customView.CustomProgressBar

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_manage_fund_pick.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * Implements OnTopSchemeClickListener so the ManageFpAdapter built here can send name, buy and
 * favorite taps on a row back to this screen.
 */
class ManageFundPickActivity : AppCompatActivity(), OnTopSchemeClickListener {

    /**
     * Assigned in initializer. insertApiData dereferences it with !!, so initializer must run
     * before any request is sent, which the call order in onCreate guarantees.
     */
    private var db: ApiDataBase? = null

    private lateinit var mTopSchemeAdapter: ManageFpAdapter
    private lateinit var mBundle: Bundle
    private var mObjId: String = ""
    /**
     * Id of the fund chosen in the fund dropdown. It stays empty until a pick is made, and the
     * chosen value is what callSchemeListApi sends as the fundid filter.
     */
    private var mFundId: String = ""
    /**
     * Exchange flags set from the session in initializer. At most one of them is true, and all
     * three stay false when the session value is null or is not "1", "2" or "3".
     */
    private var hasBse: Boolean = false
    private var hasMfu: Boolean = false
    private var hasNse: Boolean = false
    private var mSchId: String = ""
    private var mSchGroupId: String = ""
    /**
     * Passed to the adapter with each loaded page and to every reload. Nothing on this screen
     * changes it, so it stays "1Year".
     */
    private var mSelectedReturn: String = "1Year"
    /**
     * Rows of the last loaded page. setTopSchemeUiData clears and refills it, and onAddFavClick
     * clears it before the reload that follows a favorite change.
     */
    private val mTopSchemeList = ArrayList<JSONObject>()
    private var mJsonTopSchemeList: List<JSONObject>? = null
    /**
     * Page last requested. A successful favorite POST requests this page again, and
     * callSchemeListApi and onAddFavClick reset it to 1.
     */
    private var mCurrentPageNo = 1
    /**
     * Must hold an ArrayList when setFundFilterUi runs, because that method casts it and appends
     * to it. callTopSchemeFundApi assigns a fresh list for each response just before the call.
     */
    private var mJsonFundList: List<JSONObject>? = null
    /**
     * Result object of the last fund response, or an empty object after a non-zero status or a
     * request error.
     */
    private var mFundListObj: JSONObject? = null
    lateinit var mSession: AppSession
    /**
     * One dialog shared by every request here. Each response and error listener dismisses it, so
     * when two requests overlap, the first reply closes the dialog for both.
     */
    val progressBar = CustomProgressBar()
    // One request queue (and its threads) for the screen's requests, stopped when it is destroyed
    private val mRequestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }
    var mRequestCount: Int = 0
    /**
     * Index of the picked entry in the scheme dropdown, or -1 until one is picked.
     */
    var mPosScheme: Int = -1
    /**
     * mFundCode and mFundName are rebuilt on each fund response and share indices with the fund
     * dropdown's entries, so a dropdown index selects the fund id directly.
     */
    private var mFundCode: Array<String?> = arrayOfNulls(0)
    private var mFundName: Array<String?> = arrayOfNulls(0)
    private var mFundNameSelected: String = ""
    /**
     * mSchemeId and mSchemeGroupId are rebuilt by each scheme-list response and share indices with
     * the scheme dropdown's entries.
     */
    private var mSchemeId: Array<String?> = arrayOfNulls(0)
    private var mSchemeGroupId: Array<String?> = arrayOfNulls(0)
    /**
     * Body source for the add button. Picking a scheme writes schemeId and schemeGroupId into it,
     * and it keeps the last pick until another one replaces those keys.
     */
    private val jsonFav = JSONObject()

    /**
     * Wraps one request/response pair in an ApiDataModel tagged "Top Scheme". The insert is handed
     * to the diskIO executor so the response listener does not wait on the database.
     */
    private fun insertApiData(url: String, req: String, res: String, dateTime: String, endPoint: String) {
        val model =
            ApiDataModel(url, req, res, "Top Scheme", dateTime, endPoint)
        AppExecutors.getInstance()
            .diskIO()
            .execute { db!!.apiDao().insertApiData(model) }
    }

    /**
     * Order matters here. initializer sets db and mSession, which both requests read, and
     * setLayoutManager creates the lateinit adapter before any list response can reach
     * setTopSchemeUiData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_fund_pick)
        initializer()
        setUpToolBar()
        setLayoutManager()
        // The fund request and the first page request are in flight at the same time. They fill
        // different views, so their replies may arrive in either order.
        callTopSchemeFundApi()
        callTopSchemeApi(mCurrentPageNo, mSelectedReturn)
        setListener()
    }

    /**
     * The fund and scheme fields are made pick-only: their key listener is stashed in the view tag
     * and then cleared, so typing does not edit the text and values come only from the dropdown's
     * item clicks.
     */
    private fun setListener() {
        spFund!!.setTag(spFund!!.keyListener)
        spFund!!.keyListener = null
        spFundPickScheme!!.setTag(spFundPickScheme!!.keyListener)
        spFundPickScheme!!.keyListener = null

        // Always posts with isRecommended 1. jsonFav only carries a scheme after the scheme
        // dropdown has been used, and the button is made visible only once a scheme list has
        // loaded.
        btn_add_fav.setOnClickListener {
            callAddToFavApi(jsonFav, 1)
        }
    }

    /**
     * Reads the database and session singletons and turns the session's exchange code into the
     * three flags sent as filters by callSchemeListApi.
     */
    private fun initializer() {
        db = ApiDataBase.getInstance(applicationContext)
        mBundle = Bundle()
        mSession = AppSession.getInstance(this)
        // Code "1" selects NSE, "2" BSE and "3" MFU. Any other value leaves all three flags at
        // their false defaults.
        if (mSession.exchangeNseBseMfu != null) {
            when (mSession.exchangeNseBseMfu) {
                "1" -> {
                    hasNse = true
                    hasBse = false
                    hasMfu = false
                }

                "2" -> {
                    hasNse = false
                    hasBse = true
                    hasMfu = false
                }

                "3" -> {
                    hasNse = false
                    hasBse = false
                    hasMfu = true
                }
            }
        }
    }

    private fun setUpToolBar() {
        tv_tool_bar_transaction!!.text = "Manage Fund Picks"
        iv_back_transactions!!.setOnClickListener { onBackPressed() }
    }

    private fun setLayoutManager() =
        setTopSchemeAdapter(LinearLayoutManager(this, RecyclerView.VERTICAL, false))

    /**
     * Attaches a vertical LinearLayoutManager and a new ManageFpAdapter that reports row taps to
     * this activity. This must run before setTopSchemeUiData, which uses mTopSchemeAdapter.
     */
    private fun setTopSchemeAdapter(mLayoutManager: LinearLayoutManager) {
        rv_fav_fund!!.layoutManager = mLayoutManager
        mTopSchemeAdapter = ManageFpAdapter(this, this)
        rv_fav_fund!!.adapter = mTopSchemeAdapter
    }

    /**
     * Copies result.data into mTopSchemeList and hands it to the adapter along with
     * mSelectedReturn. A missing "data" array leaves both the list and the adapter untouched.
     */
    private fun setTopSchemeUiData(mTopSchemeData: JSONObject) {
        val jArray = mTopSchemeData.optJSONArray("data")
        if (jArray != null) {
            mTopSchemeList.clear()
            run {
                var i = 0
                val l = jArray.length()
                while (i < l) {
                    mTopSchemeList.add(jArray.getJSONObject(i))
                    i++
                }
            }
            // An empty array clears mTopSchemeList but does not update the adapter. It only shows
            // the "no data" snackbar.
            if (mTopSchemeList.size > 0) {
                mTopSchemeAdapter.setAdapter(mTopSchemeList, mSelectedReturn)
            } else
                UtilityKotlin.onSnackFailureWithoutAction(
                    rv_fav_fund,
                    getString(R.string.no_data_available),
                    this
                )
        }
    }

    /**
     * Builds the fund dropdown from result.data, where each row supplies the fundid and fundName
     * at the same index, and appends every row to mJsonFundList.
     */
    private fun setFundFilterUi(mFundListObj: JSONObject) {
        val listSp1: MutableList<String> = ArrayList()
        if (mFundListObj.has("data")) {
            val jsonArray = mFundListObj.getJSONArray("data")
            if (mFundListObj.has("data") && jsonArray != null) {
                mFundCode = arrayOfNulls(jsonArray.length())
                mFundName = arrayOfNulls(jsonArray.length())
                var i = 0
                val l = jsonArray.length()
                while (i < l) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // getString throws JSONException when a row lacks fundid or fundName. That
                    // exception reaches the response listener's catch, so the dropdown gets no new
                    // adapter for that response.
                    mFundCode[i] = jsonObject.getString("fundid")
                    mFundName[i] = jsonObject.getString("fundName")
                    if (mFundName[i] != null) {
                        listSp1.add(mFundName[i]!!)
                        (mJsonFundList as ArrayList<JSONObject>).add(jsonObject)
                    }
                    i++
                }
                val adapter = ArrayAdapter<String>(this, R.layout.list_item, listSp1)
                spFund!!.setAdapter(adapter)
                // Maps the picked text back to an index by scanning the names, and the first match
                // wins. For example, with names [A, B, A], picking the third entry scans to index
                // 0, so the first A's fund id is used.
                spFund!!.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, _, position, _ ->
                        val selection = parent.getItemAtPosition(position) as String
                        var ii = 0
                        val l1 = listSp1.size
                        while (ii < l1) {
                            if (listSp1[ii] == selection) {
                                posFund = ii
                                mFundId = mFundCode[ii].toString()
                                mFundNameSelected =
                                    mFundName[ii].toString()
                                break
                            }
                            ii++
                        }
                        // Every pick, including picking the same fund again, sends a new
                        // scheme-list request for that fund.
                        callSchemeListApi(mFundId)

                    }
            }
        }
    }

    /**
     * Index of the picked fund in the fund dropdown, or -1 until one is picked.
     */
    var posFund = -1
    /**
     * Sets the scheme names as the scheme dropdown's entries. A pick is mapped back to mSchemeId
     * and mSchemeGroupId by matching the text, and the first equal name wins, as in the fund
     * dropdown.
     */
    private fun setTopSchemeList(listSp1: MutableList<String>) {
        try {

            val adapter = ArrayAdapter<String>(this, R.layout.list_item, listSp1)
            spFundPickScheme!!.setAdapter(adapter)
            spFundPickScheme!!.onItemClickListener =
                AdapterView.OnItemClickListener { parent, _, position, _ ->
                    val selection = parent.getItemAtPosition(position) as String
                    var ii = 0
                    val l1 = listSp1.size
                    while (ii < l1) {
                        if (listSp1[ii] == selection) {
                            mPosScheme = ii
                            mSchId = mSchemeId[ii].toString()
                            mSchGroupId = mSchemeGroupId[ii].toString()
                            break
                        }
                        ii++
                    }
                    // Overwrites the ids in jsonFav on each pick, so the add button always posts
                    // the most recent choice.
                    jsonFav.put("schemeId", mSchId)
                    jsonFav.put("schemeGroupId", mSchGroupId)

                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops the queue so pending requests are not dispatched after the activity is destroyed.
     */
    override fun onDestroy() {
        mRequestQueue.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The caller receives result code 2 with an empty Intent. setResult has to come before
        // super.onBackPressed finishes the activity for the result to be delivered.
        setResult(2, Intent())
        super.onBackPressed()
        finish()
    }

    /**
     * Loads one page of up to 100 schemes, ordered by schemeGroupName ascending with an empty
     * filter list. On a status 0 reply, result is passed to setTopSchemeUiData.
     */
    private fun callTopSchemeApi(
        mCurrentPage: Int,
        mSelectedReturn: String
    ) {
        // Records the page so a later favorite change reloads the same page.
        mCurrentPageNo = mCurrentPage
        val objectDataJsonObject = JSONObject()
        val schemeNameJsonObject = JSONObject()
        val objectiveJsonObject = JSONObject()
        val fundJsonObject = JSONObject()
        val hasNse1Obj = JSONObject()
        val hasBse1Obj = JSONObject()
        val hasMfu1Obj = JSONObject()
        val jArray = JSONArray()
        objectDataJsonObject.put("ratio", "false")
        schemeNameJsonObject.put("schemeNameLike", "")
        objectiveJsonObject.put("objectiveid", mObjId)
        fundJsonObject.put("fundid", mFundId)
        hasNse1Obj.put("hasNseCode", hasNse)
        hasBse1Obj.put("hasBseCode", hasBse)
        hasMfu1Obj.put("hasMfuCode", hasMfu)
        jArray.put(objectDataJsonObject)
        jArray.put(schemeNameJsonObject)
        jArray.put(objectiveJsonObject)
        jArray.put(fundJsonObject)
        jArray.put(hasNse1Obj)
        jArray.put(hasBse1Obj)
        jArray.put(hasMfu1Obj)
        Log.e("FILTER ARRAY:", jArray.toString())
        progressBar.show(
            this,
            "Loading your favorite funds...", R.mipmap.ic_fund_pick
        )
        val url = if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            if (!mSession.hasLoging)
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=" + mSession.userBrokerDomain + "&currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
            else if (mSession.loginType == "broker")
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
            else
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_DATA + "?currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
        } else {
            if (!mSession.hasLoging)
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=" + "demo" + "&currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
            else if (mSession.loginType == "broker")
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
            else
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_DATA + "?currentPage=" + mCurrentPage + "&pageSize=100&isLorvabexOnline=1&orderBy=schemeGroupName&orderByDesc=false&filters=" + "[]"
        }
        val stringRequestTopScheme: StringRequest =
            object : StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    progressBar.dialog.dismiss()
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not JSON. In that case the JSONException is only printed, and neither the
                    // list nor the log changes.
                    try {
                        val mTopSchemeQueryObj = JSONObject(response)
                        insertApiData(
                            url, "GET REQUEST URL",
                            mTopSchemeQueryObj.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_TOP_SCHEME_DATA
                        )
                        // A status of 0 means success. Any other status shows the server's
                        // message, and a missing message shows an empty string.
                        if (mTopSchemeQueryObj.optInt("status") == 0) {
                            val mTopSchemeData = mTopSchemeQueryObj.optJSONObject("result")
                            if (mTopSchemeData != null) setTopSchemeUiData(mTopSchemeData)
                        } else {
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                mTopSchemeQueryObj.optString("message"),
                                this
                            )

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    progressBar.dialog.dismiss()
                    // When the error carries a body, the body is decoded as UTF-8 and shown as the
                    // snackbar text. A NoConnectionError shows the no_internet string, and any
                    // other error without a body shows nothing.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        val jsonError =
                            String(volleyError.networkResponse.data, Charsets.UTF_8)
                        val volleyErrorNew = VolleyError(jsonError)
                        try {
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                volleyErrorNew.message.toString(),
                                this
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {
                        val strError = resources.getString(R.string.no_internet)
                        UtilityKotlin.onSnackFailure(rv_fav_fund, strError, this)
                    }
                }) {
                // Sends the session tokens as the connect.sid and c_ux cookies with every request,
                // and these are read again each time the headers are built.
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] =
                        "connect.sid=" + mSession.serverToken + "; " + "c_ux=" + mSession.serverTokenID

                    headers["Referer"] = ("https://" + mSession.userBrokerDomain +
                            mSession.hostingPath).replace("api/", "")
                    return headers
                }
            }
        // Allows 50000 ms for the attempt. Because retry always rethrows, Volley never tries again
        // and the error goes straight to the ErrorListener.
        stringRequestTopScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val errorCode = error.networkResponse?.statusCode
                // Before giving up, an HTTP 401 also opens the application's session-expired
                // dialog with the "sessionExpired" tag.
                if (errorCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(
                        this@ManageFundPickActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        // Every call goes through the screen's one request queue.
        mRequestQueue.add(stringRequestTopScheme)
    }

    /**
     * Fetches the fund list ordered by name, using the same host and endpoint choice as
     * callTopSchemeApi, and hands result to setFundFilterUi. No progress dialog is shown for this
     * request.
     */
    private fun callTopSchemeFundApi() {
        val url = if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            if (!mSession.hasLoging)
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_FUND_DATA + "?orderBy=name&orderByDesc=false"
            else if (mSession.loginType == "broker")
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_FUND_DATA + "?orderBy=name&orderByDesc=false"
            else
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_FUND_DATA + "?orderBy=name&orderByDesc=false"
        } else {
            if (!mSession.hasLoging)
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_FUND_DATA + "?orderBy=name&orderByDesc=false"
            else if (mSession.loginType == "broker")
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_FUND_DATA + "?orderBy=name&orderByDesc=false"
            else
                "https://demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_FUND_DATA + "?orderBy=name&orderByDesc=false"
        }
        val stringRequestTopScheme: StringRequest =
            object : StringRequest(Request.Method.GET, url,
                Response.Listener { response: String? ->
                    try {
                        val result = JSONObject(response)
                        insertApiData(
                            url, "GET REQUEST URL",
                            result.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_TOP_SCHEME_FUND_DATA
                        )
                        // A fresh list for each response, assigned before setFundFilterUi casts
                        // and appends to it. Funds from an earlier response therefore never
                        // accumulate.
                        mJsonFundList = ArrayList()
                        if (result.optInt("status") == 0) {
                            val mFundListQueryObj = result.optJSONObject("result")
                            if (mFundListQueryObj != null) {
                                mFundListObj = mFundListQueryObj
                                setFundFilterUi(mFundListQueryObj)
                            }
                        } else {
                            // On a non-zero status, mFundListObj becomes an empty object and the
                            // dropdown keeps whatever it showed before.
                            mFundListObj = JSONObject()
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                result.optString("message"),
                                this
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    mFundListObj = JSONObject()
                    // Error handling is the same as for the scheme page request, and mFundListObj
                    // was already reset to an empty object above.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        val jsonError =
                            String(volleyError.networkResponse.data, Charsets.UTF_8)
                        val volleyErrorNew = VolleyError(jsonError)
                        try {
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                volleyErrorNew.message.toString(),
                                this
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {
                        val strError = resources.getString(R.string.no_internet)
                        UtilityKotlin.onSnackFailure(rv_fav_fund, strError, this)
                    }
                }) {
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] =
                        "connect.sid=" + mSession.serverToken + "; " + "c_ux=" + mSession.serverTokenID
                    headers["Referer"] = ("https://" + mSession.userBrokerDomain +
                            mSession.hostingPath).replace("api/", "")
                    return headers
                }
            }
        stringRequestTopScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val errorCode = error.networkResponse?.statusCode
                if (errorCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(
                        this@ManageFundPickActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        mRequestQueue.add(stringRequestTopScheme)
    }

    /**
     * POSTs a favorite change. isRec 1 adds the scheme and 0 removes it. The target is always
     * userBrokerDomain, with no "demo" fallback, and only successful replies are logged.
     */
    private fun callAddToFavApi(mScheme: JSONObject, isRec: Int) {
        progressBar.show(
            this,
            "Loading funds for you...", R.mipmap.ic_fund_pick
        )
        val url =
            "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.ADD_TO_FAV_FUND
        try {
            val addToFav = JSONObject()
            // The body carries the scheme id taken from mScheme through Utils.getSchemeIdFromAll,
            // its schemeGroupId (empty when absent), and the isRecommended flag.
            addToFav.put("schid", Utils.getSchemeIdFromAll(mScheme))
            addToFav.put("schemeGroupId", mScheme.optString("schemeGroupId"))
            addToFav.put("isRecommended", isRec)

            val request: JsonObjectRequest = object : JsonObjectRequest(
                Method.POST, url, addToFav,
                Response.Listener { response ->
                    try {
                        progressBar.dialog.dismiss()
                        // On status 0, the current page is reloaded so the list reflects the
                        // change. The snackbar text depends on isRec: 1 reads "added", and any
                        // other value reads "removed".
                        if (response.optInt("status") == 0) {
                            insertApiData(
                                url,
                                addToFav.toString(),
                                response.toString(),
                                TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                                Config.ADD_TO_FAV_FUND
                            )
                            callTopSchemeApi(mCurrentPageNo, mSelectedReturn)
                            if (isRec == 1) UtilityKotlin.onSnackSuccess(
                                rv_fav_fund,
                                "Item added to your favorite funds",
                                this
                            )
                            else UtilityKotlin.onSnackSuccess(
                                rv_fav_fund,
                                "Item removed from your favorite funds",
                                this
                            )
                        } else
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                response.optString("message"),
                                this
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    progressBar.dialog.dismiss()
                    // Only a NoConnectionError produces a message here. Any other failure just
                    // closes the dialog.
                    if (error is NoConnectionError) {
                        UtilityKotlin.showSnack(
                            this,
                            getString(R.string.no_internet)
                        )
                    }
                }) {
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] =
                        "connect.sid=" + mSession.serverToken + "; " + "c_ux=" + mSession.serverTokenID
                    headers["Referer"] = ("https://" + mSession.userBrokerDomain +
                            mSession.hostingPath).replace("api/", "")
                    return headers
                }
            }
            // Same policy as the GET requests: a single attempt, plus the session-expired dialog
            // on a 401.
            request.retryPolicy = object : RetryPolicy {
                override fun getCurrentTimeout(): Int {
                    return 50000
                }

                override fun getCurrentRetryCount(): Int {
                    return 50000
                }

                @Throws(VolleyError::class)
                override fun retry(error: VolleyError) {
                    val errorCode = error.networkResponse?.statusCode
                    if (errorCode == 401) {
                        val app = application as AppApplication
                        app.showCommonDailog(
                            this@ManageFundPickActivity,
                            getString(R.string.txt_session_expired),
                            getString(R.string.txt_please_login_again_for_continue),
                            "sessionExpired"
                        )
                    }
                    throw error
                }
            }
            mRequestQueue.add(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads up to 100 schemes of one fund, ordered by 1Year descending. It fills the scheme
     * dropdown and its id arrays instead of the RecyclerView.
     */
    private fun callSchemeListApi(mFundId: String?) {

        // Resets the page counter, so a later favorite reload asks for page 1.
        mCurrentPageNo = 1
        val slectFundJsonObject = JSONObject()
        val hasNse1Obj = JSONObject()
        val hasBse1Obj = JSONObject()
        val hasMfu1Obj = JSONObject()
        val jArray = JSONArray()
        // The filter array is appended to the URL as its JSON text. For example, fund "12" with
        // NSE selected gives
        // [{"fundid":"12"},{"hasNseCode":true},{"hasBseCode":false},{"hasMfuCode":false}].
        slectFundJsonObject.put("fundid", mFundId)
        hasNse1Obj.put("hasNseCode", hasNse)
        hasBse1Obj.put("hasBseCode", hasBse)
        hasMfu1Obj.put("hasMfuCode", hasMfu)
        jArray.put(slectFundJsonObject)
        jArray.put(hasNse1Obj)
        jArray.put(hasBse1Obj)
        jArray.put(hasMfu1Obj)
        Log.e("FILTER ARRAY:", jArray.toString())
        progressBar.show(
            this,
            "Loading your favorite funds...", R.mipmap.ic_fund_pick
        )
        val url = if (!TextUtils.isEmpty(mSession.userBrokerDomain)) {
            if (!mSession.hasLoging)
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=" + mSession.userBrokerDomain + "&currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
            else if (mSession.loginType == "broker")
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
            else
                "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_DATA + "?currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
        } else {
            if (!mSession.hasLoging)
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_OPEN_DATA + "?domain=" + "demo" + "&currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
            else if (mSession.loginType == "broker")
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_BROKER_DATA + "?currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
            else
                "https://" + "demo" + mSession.hostingPath + Config.GET_TOP_SCHEME_DATA + "?currentPage=" + 1 + "&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + jArray
        }
        val stringRequestTopScheme: StringRequest =
            object : StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    progressBar.dialog.dismiss()
                    try {
                        val mTopSchemeQueryObj = JSONObject(response)
                        insertApiData(
                            url, "GET REQUEST URL",
                            mTopSchemeQueryObj.toString(),
                            TimeDateUtils.getTimeFromTimeStamp(System.currentTimeMillis()),
                            Config.GET_TOP_SCHEME_DATA
                        )
                        val mListSchemes: MutableList<String> = ArrayList()

                        // The body is parsed a second time here so that a failure inside this
                        // block is caught by the broad catch below and still reaches the finally
                        // block.
                        try {
                            val responseJson = JSONObject(response)
                            if (responseJson.optInt("status") == 0) {
                                // When result or data is missing, optJSONObject or optJSONArray
                                // returns null, and the resulting exception is caught below,
                                // leaving an empty scheme list.
                                val mArray = responseJson.optJSONObject("result").optJSONArray("data")
                                mSchemeId = arrayOfNulls(mArray.length())
                                mSchemeGroupId = arrayOfNulls(mArray.length())
                                var i = 0
                                val l1 = mArray.length()
                                while (i < l1) {
                                    val jsonObject = mArray.getJSONObject(i)
                                    // A missing schemeid or schemeGroupId throws mid-loop. The
                                    // names added before that point still line up with the id
                                    // arrays, which keep null entries after them.
                                    mSchemeId[i] = jsonObject.getString("schemeid")
                                    mSchemeGroupId[i] = jsonObject.getString("schemeGroupId")
                                    mListSchemes.add(jsonObject.optString("schemeGroupName"))
                                    if (mJsonTopSchemeList is ArrayList<JSONObject>)
                                        (mJsonTopSchemeList as ArrayList<JSONObject>).add(
                                            jsonObject
                                        )
                                    i++
                                }
                            } else if (responseJson.optInt("status") == -1)
                                Toast.makeText(this, responseJson.optString("message"), Toast.LENGTH_SHORT)
                                    .show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Runs on success, failure and exceptions alike, so the dropdown is
                            // always replaced, possibly with an empty list, and the add button
                            // becomes visible.
                            setTopSchemeList(mListSchemes)
                            btn_add_fav.visibility = View.VISIBLE
                        }
                        // A non-zero status also shows the message as a snackbar. Status 0 needs
                        // nothing further because the dropdown was filled above.
                        if (mTopSchemeQueryObj.optInt("status") == 0) {
                            mTopSchemeQueryObj.optJSONObject("result")
                        } else {
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                mTopSchemeQueryObj.optString("message"),
                                this
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    progressBar.dialog.dismiss()
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        val jsonError =
                            String(volleyError.networkResponse.data, Charsets.UTF_8)
                        val volleyErrorNew = VolleyError(jsonError)
                        try {
                            UtilityKotlin.onSnackFailure(
                                rv_fav_fund,
                                volleyErrorNew.message.toString(),
                                this
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (volleyError is NoConnectionError) {
                        val strError = resources.getString(R.string.no_internet)
                        UtilityKotlin.onSnackFailure(rv_fav_fund, strError, this)
                    }
                }) {
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["User-Agent"] = "MintApp"
                    headers["cookie"] =
                        "connect.sid=" + mSession.serverToken + "; " + "c_ux=" + mSession.serverTokenID

                    headers["Referer"] = ("https://" + mSession.userBrokerDomain +
                            mSession.hostingPath).replace("api/", "")
                    return headers
                }
            }
        stringRequestTopScheme.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 50000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                val errorCode = error.networkResponse?.statusCode
                if (errorCode == 401) {
                    val app = application as AppApplication
                    app.showCommonDailog(
                        this@ManageFundPickActivity,
                        getString(R.string.txt_session_expired),
                        getString(R.string.txt_please_login_again_for_continue),
                        "sessionExpired"
                    )
                }
                throw error
            }
        }
        mRequestQueue.add(stringRequestTopScheme)
    }

    /**
     * Opens FactSheetActivity with the scheme id, its name and the whole row as JSON. mBundle is
     * reused across taps, and these three keys are overwritten each time.
     */
    override fun onTopSchemeNameClick(mSchemeObj: JSONObject) {
        mBundle.putString("schemeId", Utils.getSchemeIdFromAll(mSchemeObj))
        mBundle.putString("SchemeName", mSchemeObj.optString("schemeName"))
        mBundle.putString("dataNfoScheme", mSchemeObj.toString())
        val mIntent = Intent(this, FactSheetActivity::class.java)
        mIntent.putExtras(mBundle)
        startActivity(mIntent)
    }

    override fun onByClick(mSchemeObj: JSONObject) {
        // Buy: the NSE profile to buy with, then the purchase screen with the scheme, as the
        // top-scheme list's cart does
        startActivity(Intent(this, ChooseOnBoardNseProfileActivity::class.java).putExtra("dataNfoScheme", mSchemeObj.toString()))
    }

    /**
     * Clears the shown rows and resets the page to 1 before posting. The flag "y" sends
     * isRecommended 1, and any other value sends 0, so it counts as a removal.
     */
    override fun onAddFavClick(mSchemeObj: JSONObject, mIsAddFav: String) {
        mTopSchemeList.clear()
        mCurrentPageNo = 1
        if (mIsAddFav == "y") {
            callAddToFavApi(mSchemeObj, 1)
        } else {
            callAddToFavApi(mSchemeObj, 0)
        }
    }
}
