/*
 * Shows one scheme from the dataNfoScheme JSON text, saves its factsheet PDF to app-specific
 * external storage, and passes the same JSON on to the NSE profile chooser when the user buys.
 * onCreate fills mSchemeId and mScheme, which the download and buy handlers read later. For a
 * logged-in session it also fetches client info and stores the returned appid in the shared
 * AppSession. Both requests go through send, and onRequestError reports their errors against the
 * scheme name view.
 */
package lorvabex.common.factsheet

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import kotlinx.android.synthetic.main.activity_fact_sheet.*
import lorvabex.activity.AppApplication
import lorvabex.common.onboarding.profile.ChooseOnBoardNseProfileActivity
import lorvabex.common.topscheme.onRequestError
import lorvabex.common.topscheme.send
import lorvabex.utils.AppSession
import lorvabex.utils.Config
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject
import tvs.moneycount.R
import java.io.File

/**
 * A scheme's factsheet: its fund, category and 1-year return, the factsheet PDF to download (saved
 * in the app's Downloads folder) and the buy button. Extras: "schemeId", "SchemeName", "dataNfoScheme".
 */
class FactSheetActivity : AppCompatActivity() {

    var mSession: AppSession? = null
    private var mSchemeId = ""
    private var mScheme = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fact_sheet)
        mSession = AppSession.getInstance(this)
        mSchemeId = intent.getStringExtra("schemeId") ?: ""
        // Without this extra, mScheme stays an empty object, so the fields below show empty text
        // and buying passes {}.
        intent.getStringExtra("dataNfoScheme")?.let { mScheme = JSONObject(it) }
        tv_fact_sheet_scheme_name.text = intent.getStringExtra("SchemeName") ?: mScheme.optString("schemeGroupName")
        tv_fact_sheet_fund.text = mScheme.optString("fundName")
        tv_fact_sheet_category.text = mScheme.optString("objective")
        tv_fact_sheet_return.text = getString(R.string.fact_sheet_return_1y, mScheme.optString("1Year"))
        iv_back_fact_sheet.setOnClickListener { onBackPressed() }
        btn_download_fact_sheet.setOnClickListener { callFactSheetPdfApi() }
        btn_buy_fact_sheet.setOnClickListener {
            startActivity(Intent(this, ChooseOnBoardNseProfileActivity::class.java).putExtra("dataNfoScheme", mScheme.toString()))
        }
        if (mSession!!.hasLoging) callClientInfoApi()
    }

    private fun callFactSheetPdfApi() {
        // The scheme id is appended last, so with no schemeId extra the request goes to the bare
        // endpoint.
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_FACT_SHEET_PDF + mSchemeId
        send(FactSheetPdfRequest(this, url, Response.Listener { bytes ->
            val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "factsheet_$mSchemeId.pdf")
            // The file name depends only on the scheme id, so a new download overwrites the
            // earlier file.
            file.writeBytes(bytes)
            UtilityKotlin.onSnackSuccess(tv_fact_sheet_scheme_name, getString(R.string.fact_sheet_saved, file.path), this)
        }, Response.ErrorListener { onRequestError(it, tv_fact_sheet_scheme_name) }))
    }

    /** The investor's app id, which the purchase screen's profile calls use */
    private fun callClientInfoApi() {
        // A broker session acts for a client, so that client's uid is sent; any other login sends
        // its own uid.
        val investorUid = if (mSession!!.loginType == "broker") AppApplication.mJsonObjectClient.optString("uid") else mSession!!.uid
        val url = "https://" + mSession!!.userBrokerDomain + mSession!!.hostingPath + Config.GET_CLIENT_INFO_API + "?investorUid=" + investorUid
        send(FactSheetClientInfoStringRequest(this, url, Response.Listener { response ->
            val result = JSONObject(response)
            if (result.optInt("status") == 0 && result.optJSONObject("result") != null)
                // appId changes only on status 0 with a result object; otherwise the earlier value
                // stays.
                mSession!!.appId = result.optJSONObject("result")!!.optString("appid")
        }, Response.ErrorListener { onRequestError(it, tv_fact_sheet_scheme_name) }))
    }
}
