package lorvabex.common.nfo.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * GET request whose URL comes from url.element when the object is built. Later edits to the Ref
 * are not seen.
 */
class FolioListStringRequest(private val activity: NfoNseTransactionActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {

    /**
     * Builds the session cookie and Referer. If mSession is null, the !! on the Referer line
     * throws NullPointerException.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val  nseVolley = kotlin.collections.HashMap<String, String>()
        nseVolley["User-Agent"] = "MintApp"
        nseVolley["cookie"] = "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" + activity.mSession?.serverTokenID
        nseVolley["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain.toString() + activity.mSession!!.hostingPath).replace("api/", "",false)
        return nseVolley
    }
}
