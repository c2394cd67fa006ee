package lorvabex.common.topscheme

import android.app.Activity
import android.view.View
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import lorvabex.activity.AppApplication
import lorvabex.utils.UtilityKotlin
import org.json.JSONObject
import tvs.moneycount.R

/** Sends a request of the top-scheme and factsheet screens: one attempt, with the code's 50 s timeout */
fun Activity.send(request: Request<*>) {
    request.retryPolicy = DefaultRetryPolicy(50000, 0, 1f)
    Volley.newRequestQueue(this).add(request)
}

/** A failed call: a 401 asks to log in again, an error body's "error" is shown on [anchor], no connection says so */
fun Activity.onRequestError(error: VolleyError, anchor: View) {
    val response = error.networkResponse
    when {
        response?.statusCode == 401 -> (application as AppApplication).showCommonDailog(this,
            getString(R.string.txt_session_expired), getString(R.string.txt_please_login_again_for_continue), "sessionExpired")
        response?.data != null -> UtilityKotlin.onSnackFailure(anchor, JSONObject(String(response.data, Charsets.UTF_8)).optString("error"), this)
        error is NoConnectionError -> UtilityKotlin.onSnackFailure(anchor, getString(R.string.no_internet), this)
    }
}
