/*
 * Fetches a resource as raw bytes via GET, delivering a ByteArray to the listener, with the same
 * session-derived user agent, cookie and Referer headers as the string requests.
 */
package lorvabex.common.factsheet

import com.android.volley.Request
import com.android.volley.Response

import lorvabex.utils.InputStreamVolleyRequest

class FactSheetPdfRequest(private val activity: FactSheetActivity, private val url: String, listener: Response.Listener<ByteArray>, errorListener: Response.ErrorListener) : InputStreamVolleyRequest(Request.Method.GET, url, listener, errorListener,null) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] =
                "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" +
                        activity.mSession?.serverTokenID
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain + activity.mSession!!.hostingPath).replace("api/", "")
        return headers
    }
}
