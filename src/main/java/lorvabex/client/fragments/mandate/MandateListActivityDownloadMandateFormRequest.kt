/*
 * Downloads a GET response as a ByteArray through InputStreamVolleyRequest for
 * MandateListActivity, passing null as the last argument. The headers carry the session cookie
 * pair and a Referer derived from the broker domain.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import lorvabex.utils.InputStreamVolleyRequest

/**
 * Downloads the mandate form as bytes.
 */
internal class MandateListActivityDownloadMandateFormRequest(private val activity: MandateListActivity,
                                                 private val url: String,
                                                             listener: Response.Listener<ByteArray>,
                                                             errorListener: Response.ErrorListener
)
    : InputStreamVolleyRequest(Method.GET,url,listener,
    errorListener,null)
{

    /**
     * Headers are rebuilt on each call from activity.mSession, so they reflect the session at send
     * time.
     */
    override fun getHeaders(): MutableMap<String, String> {

        val headers = HashMap<String, String>()
        headers["User-Agent"] ="MintApp";
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}").replace("api/","")

        return headers

    }
}
