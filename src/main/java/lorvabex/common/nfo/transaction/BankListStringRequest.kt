package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * GET request whose URL is read from url.element once, at construction. Reassigning the Ref
 * afterwards does not change this request.
 */
class BankListStringRequest(private val activity: NfoNseTransactionActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {

    /**
     * Sends the same headers as the purchase request: the session cookie and a Referer with "api/"
     * removed. This needs a non-null mSession.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val  nseVolley = kotlin.collections.HashMap<String, String>()
        nseVolley["User-Agent"] = "MintApp"
        nseVolley["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        nseVolley["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return nseVolley
    }
}
