/*
 * Builds a JSON POST for an onboarding step. The session cookie and a Referer made from the broker
 * domain and hosting path are attached on every header build.
 */
package lorvabex.common.onboarding

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class UccStepOneRequest(
    private val activity: OnBoardingActivity,
    private var url: String,
    private val jsonObject: JSONObject,
    listener: Response.Listener<JSONObject>,
    error: Response.ErrorListener
) :
    JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, error) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        headers["cookie"] = "connect.sid="+activity.mSession?.serverToken+"; c_ux="+activity.mSession?.serverTokenID
        headers["Referer"] = ("https://"+activity.mSession!!.userBrokerDomain.toString()+activity.mSession!!.hostingPath).replace("api/","")
        return headers
    }
}
