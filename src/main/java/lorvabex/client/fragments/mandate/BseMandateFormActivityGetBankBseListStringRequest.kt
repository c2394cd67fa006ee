/*
 * Fetches a list over GET and returns the raw String body to listener. Headers come from the
 * activity's session at send time.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class BseMandateFormActivityGetBankBseListStringRequest(
    private val activity: BseMandateFormActivity,
    private val url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        headers["User-Agent"] = "MintApp";
        headers["cookie"] =
            "connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] = ("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/", "")

        return headers
    }
}
