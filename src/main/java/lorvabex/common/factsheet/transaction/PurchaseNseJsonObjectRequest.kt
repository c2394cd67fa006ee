/*
 * A POST request that sends objectMain as its JSON body and parses the reply into a JSONObject for
 * the listener. It carries the same session-derived User-Agent, cookie and Referer headers as the
 * GET request classes in this package.
 */
package lorvabex.common.factsheet.transaction

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class PurchaseNseJsonObjectRequest(private val activity: FactNewNseTransactionActivity, url: String?, private val objectMain: JSONObject?, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) :
    JsonObjectRequest(Request.Method.POST, url, objectMain, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.getServerToken() + "; c_ux=" + activity.mSession?.serverTokenID
        headers["Referer"] = "https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}".replace("api/", "")
        return headers
    }
}
