/*
 * Sends a Volley GET whose response reaches the listener as a string, with User-Agent, cookie and
 * Referer headers taken from the activity's session.
 */
package lorvabex.common.topscheme

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The url parameter is stored as a property and also passed to StringRequest, which issues the
 * request with it.
 */
class TopSchemeStringRequest(private val activity : TopSchemeActivity,
                             private val url: String?,
                             listener: Response.Listener<String?>?,
                             errorListener: Response.ErrorListener?
) : StringRequest(Method.GET, url, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["User-Agent"] = "MintApp"
        // The cookie header carries two pairs, connect.sid and c_ux, separated by a semicolon and
        // space.
        params["cookie"] = "connect.sid=${activity.mSession.serverToken}; c_ux=${activity.mSession.serverTokenID}"
        // Referer points at the web host, without the "api/" path segment
        params["Referer"]="https://${activity.mSession.userBrokerDomain}${activity.mSession.hostingPath}".replace("api/","")
        return params
    }
}
