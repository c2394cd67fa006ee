/*
 * Performs a GET through InputStreamVolleyRequest with null as its last argument and delivers the
 * body as a ByteArray. It sends the same User-Agent, session cookie and derived Referer as the
 * other mandate requests, reading them from NseMandateFormActivity.
 */
package lorvabex.client.fragments.mandate

import com.android.volley.Response
import lorvabex.utils.InputStreamVolleyRequest

/**
 * Returns the form as a byte array.
 */
internal class NseMandateFormActivityDownloadMandateFormRequest(private val activity: NseMandateFormActivity,
                                                 private val url: String,
                                                                listener: Response.Listener<ByteArray>,
                                                                errorListener: Response.ErrorListener
)
    : InputStreamVolleyRequest(Method.GET,url,listener,
    errorListener,null)
{

    /**
     * Volley calls this when sending, so token values come from mSession at that moment.
     */
    override fun getHeaders(): MutableMap<String, String> {

        val headers = HashMap<String, String>()

        headers["User-Agent"] ="MintApp";
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/","")

        return headers

    }
}
