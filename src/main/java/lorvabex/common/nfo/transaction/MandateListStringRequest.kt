package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * GET request whose URL is fixed from url.element at construction, not when the request is sent.
 */
class MandateListStringRequest(private val activity: NfoNseTransactionActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {
    /**
     * Sends the cookie built from serverToken and serverTokenID, and a Referer without "api/".
     * Throws if mSession is null.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val  nseVolley = kotlin.collections.HashMap<String, String>()
        nseVolley["User-Agent"] = "MintApp"
        nseVolley["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        nseVolley["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return nseVolley
    }
}
