/*
 * Sends a GET from MandateListActivity and hands back the response as a String. The cookie and
 * Referer come from the activity's session when Volley asks for headers.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class MandateListActivityGetActivateMandateStringRequest(
    private val activity: MandateListActivity,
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
