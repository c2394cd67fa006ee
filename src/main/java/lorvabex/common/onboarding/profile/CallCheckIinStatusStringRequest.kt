/*
 * Volley GET request that carries the user's session cookie (connect.sid and c_ux from the
 * activity's mSession), a fixed User-Agent and a Referer built from the broker domain and hosting
 * path.
 */
package lorvabex.common.onboarding.profile

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap


class CallCheckIinStatusStringRequest(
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
        // A null session or token is written into the cookie as the text null instead of raising
        // an error.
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
