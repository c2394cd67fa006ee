package lorvabex.common.onboarding.profile

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import kotlin.jvm.internal.Ref

/**
 * This is a GET request. The URL is captured from url.element at construction and never re-read.
 */
class CallClientInfoApiStringRequest(
    val activity: ChooseOnBoardNseProfileActivity,
    val url: Ref.ObjectRef<String>,
    stringListener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(
    Method.GET,
    url.element, stringListener, errorListener
) {
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        // If mSession is null, both cookie values become the text "null" rather than failing.
        headers["cookie"] =
            "connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        // The Referer removes every "api/" occurrence from domain plus path. It throws when
        // mSession is null.
        headers["Referer"] =
            "https://${activity.mSession!!.getUserBrokerDomain()}${activity.mSession!!.hostingPath}".replace(
                "api/",
                ""
            )
        return headers
    }
}
