/*
 * Sends an onboarding step as a JSON POST. Each header build adds to the request count shared on
 * OnBoardingActivity. Once the count passes 30, a session-expired dialog is shown and the cookie
 * is withheld. At or below 30, the session cookie is attached.
 */
package lorvabex.common.onboarding

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import lorvabex.activity.AppApplication
import org.json.JSONObject
import tvs.moneycount.R

class VideoKycMfuRequest(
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
        // After too many requests the session is treated as expired
        activity.mRequestCount = activity.mRequestCount + 1
        // Starting from zero, the 31st build lands here. Every branch taken here returns headers
        // holding only User-Agent.
        if (activity.mRequestCount > 30) {
            (activity.application as AppApplication).showCommonDailog(
                activity,
                activity.getString(R.string.txt_session_expired),
                activity.getString(R.string.txt_please_login_again_for_continue),

                "sessionExpired"
            )
        }else{
            // This branch is reached only at a count of 30 or less. It reads mSession through !!,
            // so a null session throws.
            headers["cookie"] = "connect.sid="+activity.mSession!!.serverToken.toString()+"; c_ux="+activity.mSession!!.serverTokenID
        }
        return headers
    }
}
