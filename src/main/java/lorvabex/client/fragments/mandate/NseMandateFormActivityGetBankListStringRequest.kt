package lorvabex.client.fragments.mandate

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.jvm.internal.Ref

/**
 * url.element is copied once, so this GET keeps the address it was built with.
 */
class NseMandateFormActivityGetBankListStringRequest(
    private val activity: NseMandateFormActivity,
    private val url: Ref.ObjectRef<String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
)
    : StringRequest(Method.GET,(url.element),listener,errorListener)
{

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        headers["User-Agent"] ="MintApp";
        headers["cookie"] ="connect.sid=${activity.mSession?.serverToken}; c_ux=${activity.mSession?.serverTokenID}"
        // Throws if mSession is null. All "api/" occurrences are stripped.
        headers["Referer"] =("https://${activity.mSession!!.userBrokerDomain}${activity.mSession!!.hostingPath}")
            .replace("api/","")

        return headers
    }
}
