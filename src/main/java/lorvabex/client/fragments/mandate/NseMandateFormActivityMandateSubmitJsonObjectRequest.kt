/*
 * Posts objectMain as a JSON body for NseMandateFormActivity and passes the parsed JSON reply to
 * listener or any failure to errorListener. Headers are built fresh on each send from the
 * activity's mSession.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class NseMandateFormActivityMandateSubmitJsonObjectRequest(
    private val activity: NseMandateFormActivity,private val url: String,
    private val objectMain: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
)
    : JsonObjectRequest(Method.POST, url, objectMain, listener, errorListener)
{

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] ="MintApp";
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/","")

        return headers
    }
}
