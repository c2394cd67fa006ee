/*
 * Sends a Volley GET to url, passing the body as a String to listener and failures to
 * errorListener. Session cookie and Referer headers are read from transaction.mSession whenever
 * Volley calls getHeaders.
 */
package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class BankListStringRequest(
    private val transaction: TopSchemeNewNseTransaction,
    private val url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.GET, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // A null serverToken or serverTokenID is joined in as the literal text null.
        headers["cookie"] =
            "connect.sid=" + transaction.mSession?.serverToken + "; c_ux=" + transaction.mSession?.serverTokenID
        headers["Referer"] =
            ("https://" + transaction.mSession!!.userBrokerDomain + transaction.mSession!!.hostingPath).replace("api/", "")
        return headers
    }


}
