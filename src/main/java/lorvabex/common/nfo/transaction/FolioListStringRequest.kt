/*
 * Fetches a String by GET with the activity's session headers: a fixed User-Agent, a cookie
 * holding serverToken and serverTokenID, and a Referer built from the broker domain.
 */
package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class FolioListStringRequest(private val activity: NfoNseTransactionActivity, private val url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return headers
    }
}
