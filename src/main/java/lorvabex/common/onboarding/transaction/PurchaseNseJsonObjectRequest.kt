/*
 * Volley serialises objectMain as the request body, sends it as application/json, and parses the
 * reply into a JSONObject for listener. Failures, including replies that are not JSON, go to
 * errorListener. The headers come from the activity's session when the request is sent.
 */
package lorvabex.common.onboarding.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * POSTs objectMain as the JSON body to url, with the session cookie and Referer
 * headers.
 */
internal class PurchaseNseJsonObjectRequest(private val activity: OnBoardNewNseTransactionActivity, private val url: String, private val objectMain: JSONObject,
                                            listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener?) :
    JsonObjectRequest(Method.POST,url, objectMain, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        // The !! means the request can only be sent while activity.mSession is set. Every "api/"
        // in the joined domain and hostingPath is removed.
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "")
        return headers
    }
}
