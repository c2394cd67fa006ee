package lorvabex.common.topscheme

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * The target URL is copied from url.element when constructed, so later writes to the ref are
 * ignored.
 */
class TopSchemeObjectiveStringRequest(
    private val activity : TopSchemeActivity,
    private val url: Ref.ObjectRef<String?>,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Method.GET, url.element, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["User-Agent"] = "MintApp"
        // Both cookies come from the session at send time.
        params["cookie"] = "connect.sid=${activity.mSession.serverToken}; c_ux=${activity.mSession.serverTokenID}"
        // Referer points at the web host, without the "api/" path segment
        params["Referer"]="https://${activity.mSession.userBrokerDomain}${activity.mSession.hostingPath}".replace("api/","")
        return params
    }
}
