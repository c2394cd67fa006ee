package lorvabex.common.onboarding.profile

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import kotlin.jvm.internal.Ref

/**
 * This is a GET request. The URL is read from the Ref only when the object is built.
 */
class CallCheckIinStatusStringRequest(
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
        headers["cookie"] =
            "connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        // Builds the Referer from the broker domain and hosting path with every "api/" stripped.
        // It throws if mSession is null.
        headers["Referer"] =
            "https://${activity.mSession!!.getUserBrokerDomain()}${activity.mSession!!.hostingPath}".replace(
                "api/",
                ""
            )
        return headers
    }
}
