/*
 * Fetches a string body by GET through Volley, building authentication headers from the activity's
 * session; parsing and error handling are left to the listeners passed in.
 */
package lorvabex.common.topscheme

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class TopSchemeObjectiveStringRequest(
    private val activity : TopSchemeActivity,
    private val url: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.GET, url, listener, errorListener) {
    /**
     * Reads mSession at call time, so the activity must stay usable until the request's headers
     * are requested.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["User-Agent"] = "MintApp"
        params["cookie"] = "connect.sid=${activity.mSession.serverToken}; c_ux=${activity.mSession.serverTokenID}"
        // Referer points at the web host, without the "api/" path segment
        params["Referer"]="https://${activity.mSession.userBrokerDomain}${activity.mSession.hostingPath}".replace("api/","")
        // Returns a mutable map of exactly three headers and adds none of StringRequest's default
        // headers.
        return params
    }
}
