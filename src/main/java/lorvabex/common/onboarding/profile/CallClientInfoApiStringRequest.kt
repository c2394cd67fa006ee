/*
 * Volley GET request whose headers are rebuilt from the activity's session on each send: a
 * User-Agent, a two-part session cookie, and a Referer derived from the broker domain.
 */
package lorvabex.common.onboarding.profile

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap


class CallClientInfoApiStringRequest(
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
        // Unlike the cookie, this line uses !! and throws if mSession is null. The replace removes
        // every "api/", so a hosting path of /v1/api/ becomes /v1/.
        headers["Referer"] =
            "https://${activity.mSession!!.getUserBrokerDomain()}${activity.mSession!!.hostingPath}".replace(
                "api/",
                ""
            )
        return headers
    }
}
