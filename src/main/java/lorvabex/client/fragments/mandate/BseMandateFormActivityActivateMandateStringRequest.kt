/*
 * Sends a session-authenticated GET and hands the response body to listener as a String. Volley
 * calls getHeaders when it sends the request, so the session values are read at that point and not
 * at construction.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class BseMandateFormActivityActivateMandateStringRequest(
    private val activity: BseMandateFormActivity,
    private val url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener

) : StringRequest(Method.GET, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {

        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] =
            "connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] = ("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/", "")

        return headers

    }

}
