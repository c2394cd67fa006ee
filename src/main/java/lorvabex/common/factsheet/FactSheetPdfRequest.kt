package lorvabex.common.factsheet

import com.android.volley.Request
import com.android.volley.Response

import lorvabex.utils.InputStreamVolleyRequest

import kotlin.jvm.internal.Ref

/**
 * url.element is read once, at construction, so later changes to it do not alter this request.
 */
class FactSheetPdfRequest(private val activity: FactSheetActivity, private val url: Ref.ObjectRef<String>, listener: Response.Listener<ByteArray>, errorListener: Response.ErrorListener) : InputStreamVolleyRequest(Request.Method.GET, url.element, listener, errorListener,null) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] =
                "connect.sid=" + activity.mSession?.serverToken + "; c_ux=" +
                        activity.mSession?.serverTokenID
        headers["Referer"] = ("https://" + activity.mSession!!.userBrokerDomain + activity.mSession!!.hostingPath).replace("api/", "")
        return headers
    }
}
