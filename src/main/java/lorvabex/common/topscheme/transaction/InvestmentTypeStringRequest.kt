package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * url.element is read once at construction, so later changes to the ref do not alter this GET's
 * address.
 */
class InvestmentTypeStringRequest(
    private val transaction: TopSchemeNewNseTransaction,
    private val url: Ref.ObjectRef<String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url.element, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] =
            "connect.sid=" + transaction.mSession?.serverToken + "; c_ux=" + transaction.mSession?.serverTokenID
        // mSession must be non-null here. Every "api/" in domain plus path is removed to form the
        // Referer.
        headers["Referer"] =
            ("https://" + transaction.mSession!!.userBrokerDomain + transaction.mSession!!.hostingPath).replace("api/", "")
        return headers
    }


}
