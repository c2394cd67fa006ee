/*
 * Shows top schemes along with the data for their filter sheet. onCreate starts up to four
 * independent requests: funds and objectives fill mFundListObj and mCategoryObj for the sheet, the
 * scheme list fills the adapter, and, when logged in, client info stores the appid in the session.
 * The sheet calls back onCategoryClick, which stores the chosen objective and fund and reloads the
 * list. Each request's URL depends on login state through path, and FundPicksActivity changes
 * showFilter and mFundPick.
 */
package lorvabex.common.topscheme

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Response
import kotlinx.android.synthetic.main.activity_top_scheme.*
import lorvabex.activity.AppApplication
import lorvabex.common.factsheet.FactSheetActivity
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.topscheme.adapter.TopSchemesListAdapter
import lorvabex.common.topscheme.callback.OnBottomFilterClickListener
import lorvabex.common.topscheme.callback.OnTopSchemeClickListener
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import lorvabex.utils.Utils
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/**
 * Top schemes: the list (1-year returns, best first) through TopSchemesListAdapter, the filter sheet
 * with the categories and funds loaded here, a name opens the factsheet and the cart the purchase
 * screen. Holder of the top-scheme requests; FundPicksActivity is this screen kept to the fund picks.
 */
open class TopSchemeActivity : AppCompatActivity(), OnTopSchemeClickListener, OnBottomFilterClickListener {

    lateinit var mSession: AppSession
    private lateinit var mTopSchemeAdapter: TopSchemesListAdapter
    // The fund answer's result ({"data":[...]}) and the whole objectives answer ({"result":[...]})
    var mFundListObj = JSONObject()
    var mCategoryObj = JSONObject()
    /**
     * Empty until a filter is chosen; sent as-is in the list filters.
     */
    var mObjectiveId = ""
    var mFundId = ""
    /**
     * The value "yes" adds the isRecommended filter, and FundPicksActivity sets it before onCreate
     * runs.
     */
    var mFundPick = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_scheme)
        mSession = AppSession.getInstance(this)
        iv_back_top_scheme.setOnClickListener { onBackPressed() }
        iv_top_scheme_filter.setOnClickListener { showFilter() }
        rv_top_scheme.layoutManager = LinearLayoutManager(this)
        mTopSchemeAdapter = TopSchemesListAdapter(this, this)
        rv_top_scheme.adapter = mTopSchemeAdapter
        // Responses can arrive in any order, so a filter sheet opened early gets whatever has
        // loaded, possibly empty objects.
        callTopSchemeFundApi()
        callTopSchemeObjectiveApi()
        callTopSchemeApi()
        if (mSession.hasLoging) callClientInfoApi()
    }

    open fun showFilter() {
        val filter = TopSchemeFilter(this)
        filter.setFilterData(mFundListObj, mCategoryObj)
        filter.show(supportFragmentManager, TopSchemeFilter.TAG)
    }

    override fun onCategoryClick(objectiveId: String, objectiveName: String, fundId: String, fundName: String, fundPick: String) {
        mObjectiveId = objectiveId
        mFundId = fundId
        // An empty fundPick keeps the current mode, and any other value replaces it.
        if (fundPick.isNotEmpty()) mFundPick = fundPick
        callTopSchemeApi()
    }

    override fun onTopSchemeNameClick(mSchemeObj: JSONObject) {
        val mIntent = Intent(this, FactSheetActivity::class.java)
        mIntent.putExtra("schemeId", Utils.getSchemeIdFromAll(mSchemeObj))
        mIntent.putExtra("SchemeName", mSchemeObj.optString("schemeName"))
        // The factsheet also receives the whole row as text, under the same key the purchase flow
        // reads.
        mIntent.putExtra("dataNfoScheme", mSchemeObj.toString())
        startActivity(mIntent)
    }

    override fun onByClick(mSchemeObj: JSONObject) {
        // The cart leads to profile selection, carrying the row on to the purchase screen.
        startActivity(Intent(this, ChooseOnBoardNseProfileActivity::class.java).putExtra("dataNfoScheme", mSchemeObj.toString()))
    }

    // The top-scheme rows have no fund-pick toggle
    override fun onAddFavClick(mSchemeObj: JSONObject, mIsAddFav: String) {}

    /** The open path before login, the broker's or the client's after it */
    private fun path(open: String, broker: String, client: String) =
        "https://" + mSession.userBrokerDomain + mSession.hostingPath +
                if (!mSession.hasLoging) "$open?domain=${mSession.userBrokerDomain}&" else if (mSession.loginType == "broker") "$broker?" else "$client?"

    fun callTopSchemeApi() {
        // Exactly one exchange flag is true when exchangeNseBseMfu is "1", "2" or "3"; any other
        // value sends all three as false.
        val filters = JSONArray().put(JSONObject().put("objectiveid", mObjectiveId)).put(JSONObject().put("fundid", mFundId))
            .put(JSONObject().put("hasNseCode", mSession.exchangeNseBseMfu == "1"))
            .put(JSONObject().put("hasBseCode", mSession.exchangeNseBseMfu == "2"))
            .put(JSONObject().put("hasMfuCode", mSession.exchangeNseBseMfu == "3"))
        if (mFundPick == "yes") filters.put(JSONObject().put("isRecommended", 1))
        // path ends with "?" or "&", so these parameters follow it directly, and the filter array
        // is URL-encoded. Example before login: base + open path + "?domain=d&currentPage=1&...".
        val url = path(Config.GET_TOP_SCHEME_OPEN_DATA, Config.GET_TOP_SCHEME_BROKER_DATA, Config.GET_TOP_SCHEME_DATA) +
                "currentPage=1&pageSize=100&orderBy=1Year&orderByDesc=true&filters=" + Uri.encode(filters.toString())
        send(TopSchemeStringRequest(this, url, Response.Listener { response ->
            val result = JSONObject(response!!)
            if (result.optInt("status") == 0) {
                // A missing result or data field gives an empty list, which empties the adapter
                // and shows the no-data notice.
                val data = result.optJSONObject("result")?.optJSONArray("data") ?: JSONArray()
                val list = ArrayList<JSONObject>()
                for (i in 0 until data.length()) list.add(data.getJSONObject(i))
                mTopSchemeAdapter.updateList(list, "1Year")
                if (list.isEmpty()) UtilityKotlin.onSnackFailureWithoutAction(rv_top_scheme, getString(R.string.no_data_available), this)
            } else UtilityKotlin.onSnackFailure(rv_top_scheme, result.optString("message"), this)
        }, Response.ErrorListener { onRequestError(it, rv_top_scheme) }))
    }

    private fun callTopSchemeFundApi() {
        val url = path(Config.GET_TOP_SCHEME_OPEN_FUND_DATA, Config.GET_TOP_SCHEME_BROKER_FUND_DATA, Config.GET_TOP_SCHEME_FUND_DATA) +
                "orderBy=name&orderByDesc=false"
        send(TopSchemeFundStringRequest(this, url, Response.Listener { response ->
            val result = JSONObject(response!!)
            // A non-zero status keeps the previous fund object and shows no message.
            if (result.optInt("status") == 0) mFundListObj = result.optJSONObject("result") ?: JSONObject()
        }, Response.ErrorListener { onRequestError(it, rv_top_scheme) }))
    }

    private fun callTopSchemeObjectiveApi() {
        // The objectives URL is the same whether or not the user is logged in.
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_TOP_SCHEME_OBJECTIVE_DATA
        send(TopSchemeObjectiveStringRequest(this, url, Response.Listener { response ->
            val result = JSONObject(response!!)
            // Keeps the whole answer, not just its result, because that is what the filter sheet
            // is given.
            if (result.optInt("status") == 0) mCategoryObj = result
        }, Response.ErrorListener { onRequestError(it, rv_top_scheme) }))
    }

    /** The investor's app id, which the purchase screen's profile calls use */
    private fun callClientInfoApi() {
        // Only reached when logged in; a broker session uses the client held app-wide.
        val investorUid = if (mSession.loginType == "broker") AppApplication.mJsonObjectClient.optString("uid") else mSession.uid
        val url = "https://" + mSession.userBrokerDomain + mSession.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + investorUid
        send(ClientInfoStringRequest(this, url, Response.Listener { response ->
            val result = JSONObject(response!!)
            // The appid is stored only when the status is 0 and a result object is present.
            if (result.optInt("status") == 0 && result.optJSONObject("result") != null)
                mSession.appId = result.optJSONObject("result")!!.optString("appid")
        }, Response.ErrorListener { onRequestError(it, rv_top_scheme) }))
    }
}
