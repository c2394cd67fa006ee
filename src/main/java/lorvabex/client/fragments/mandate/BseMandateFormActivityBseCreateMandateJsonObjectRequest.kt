/*
 * Posts objectMain as the JSON body and passes the parsed JSON reply to listener or any failure to
 * errorListener. Each send builds fresh headers from the activity's current mSession.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class BseMandateFormActivityBseCreateMandateJsonObjectRequest(
    private val activity: BseMandateFormActivity,
    private val url: String,
    private val objectMain: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
)
    : JsonObjectRequest(Method.POST, url, objectMain, listener, errorListener)
{

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        headers["User-Agent"] ="MintApp";
        // If mSession were null, the safe calls would put the text "null" into both cookie values,
        // but the !! on the next line throws first.
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/","")

        return headers
    }
}
