package lorvabex.common.factsheet.transaction

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * url.element is read once, at construction, so changing the ref afterwards does not change this
 * GET's target.
 */
class InvestmentTypeStringRequest(private val activity: FactNewNseTransactionActivity,
                                  url: Ref.ObjectRef<String>?,
                                  listener: Response.Listener<String>?,
                                  errorListener: Response.ErrorListener?) : StringRequest(Request.Method.GET, url!!.element, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.getServerToken() + "; c_ux=" + activity.mSession?.serverTokenID
        headers["Referer"] = "https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}".replace("api/", "")
        return headers
    }

}
