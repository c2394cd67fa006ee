/*
 * Volley GET request with session-based headers. Volley calls getHeaders when it sends the
 * request, so the session values are read at that point, not at construction.
 */
package lorvabex.common.onboarding.profile

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap


class CallAppIInApiStringRequest(
    val activity: ChooseOnBoardNseProfileActivity,
    url: String,
    stringListener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(
    Method.GET,
    url, stringListener, errorListener
) {
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] =
            "connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        headers["Referer"] =
            "https://${activity.mSession!!.getUserBrokerDomain()}${activity.mSession!!.hostingPath}".replace(
                "api/",
                ""
            )
        return headers
    }
}
