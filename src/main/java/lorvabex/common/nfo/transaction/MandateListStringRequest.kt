/*
 * Runs a GET returning a String to the listener, with headers derived from the activity's current
 * session: a fixed User-Agent, a cookie of the two tokens, and a Referer.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class MandateListStringRequest(private val activity: NfoNseTransactionActivity, private val url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        // The Referer is the broker domain plus hostingPath with each case-sensitive "api/"
        // removed, so "API/" stays.
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return headers
    }
}
