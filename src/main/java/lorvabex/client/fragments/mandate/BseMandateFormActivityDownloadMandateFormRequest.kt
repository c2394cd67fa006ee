/*
 * Issues a GET through InputStreamVolleyRequest, passing null as its last argument, and delivers
 * the body to listener as a ByteArray. The headers match the other mandate requests: a fixed
 * User-Agent, the session cookie pair and a Referer built from the broker domain.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import lorvabex.utils.InputStreamVolleyRequest

/**
 * Fetches the form as raw bytes.
 */
internal class BseMandateFormActivityDownloadMandateFormRequest(private val activity: BseMandateFormActivity,
                                                 private val url: String,
                                                                listener: Response.Listener<ByteArray>,
                                                                errorListener: Response.ErrorListener
)
    : InputStreamVolleyRequest(Method.GET,url,listener,
    errorListener,null)
{

    /**
     * A new map is built on each call, so a token change in mSession shows up on the next send.
     */
    override fun getHeaders(): MutableMap<String, String> {

        val headers = HashMap<String, String>()
        headers["User-Agent"] ="MintApp";
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        // mSession must not be null here. Every "api/" is dropped, so ".../api/" yields ".../".
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/","")

        return headers

    }
}
