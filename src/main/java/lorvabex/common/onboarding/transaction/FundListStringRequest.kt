/*
 * Sends a Volley GET to url and delivers the String response to listener, or any error to
 * errorListener. getHeaders adds a fixed User-Agent, session cookies and a Referer built from the
 * session's domain and hosting path.
 */
package lorvabex.common.onboarding.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class FundListStringRequest(private val activity: OnBoardNewNseTransactionActivity, private val url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) :
    StringRequest(Method.GET,url,listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        // The !! throws if activity.mSession is null. Every "api/" is removed from the result, not
        // only a trailing one.
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "")
        return headers
    }
}
