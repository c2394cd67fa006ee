package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * GET request that reads its URL once from url.element. Later reassignment of the Ref is ignored.
 */
class SchemeDetailsStringRequest(private val activity: NfoNseTransactionActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {
    /**
     * Sends the same header set as the other transaction requests. The !! calls on mSession throw
     * when it is null.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val  nseVolley = kotlin.collections.HashMap<String, String>()
        nseVolley["User-Agent"] = "MintApp"
        nseVolley["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        nseVolley["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return nseVolley
    }
}
