/*
 * A string GET request whose headers come from FactNewNseTransactionActivity.mSession. The session
 * is read lazily inside getHeaders, so the request can be built before the session holds its token
 * values, as long as they are set before Volley sends it.
 */
package lorvabex.common.factsheet.transaction

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class InvestmentTypeStringRequest(private val activity: FactNewNseTransactionActivity,
                                  url: String?,
                                  listener: Response.Listener<String>?,
                                  errorListener: Response.ErrorListener?) : StringRequest(Request.Method.GET, url!!, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.getServerToken() + "; c_ux=" + activity.mSession?.serverTokenID
        headers["Referer"] = "https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}".replace("api/", "")
        return headers
    }

}
