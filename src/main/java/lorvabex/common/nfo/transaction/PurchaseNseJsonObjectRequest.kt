/*
 * Posts objectMain as the JSON body and hands the parsed JSONObject reply to the listener. The
 * request carries the same session headers as the GET requests here: a fixed User-Agent, a cookie
 * from the session tokens and a Referer.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class PurchaseNseJsonObjectRequest(private val activity: NfoNseTransactionActivity, url: String, private val objectMain: JSONObject,
                                   listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.POST, url, objectMain, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        // Headers are read when Volley builds the request, so they reflect the session at that
        // moment; mSession must be set, or the !! throws.
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return headers
    }
}
