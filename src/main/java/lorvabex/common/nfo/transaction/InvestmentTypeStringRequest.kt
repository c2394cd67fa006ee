package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * GET request whose URL is taken once from url.element in the constructor. Changing the Ref later
 * has no effect on it.
 */
class InvestmentTypeStringRequest(private val activity: NfoNseTransactionActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {


    /**
     * Sends the session cookie, plus a Referer built from domain and hostingPath with "api/"
     * removed. This requires mSession to be non-null.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val  nseVolley = kotlin.collections.HashMap<String, String>()
        nseVolley["User-Agent"] = "MintApp"
        nseVolley["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        nseVolley["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return nseVolley
    }
}
