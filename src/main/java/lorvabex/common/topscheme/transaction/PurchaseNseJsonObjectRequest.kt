/*
 * Posts objectMain as the JSON body of a Volley POST to url and hands the parsed JSONObject reply
 * to listener, or the error to errorListener. Cookie and Referer headers are rebuilt from
 * transaction.mSession each time Volley calls getHeaders.
 */
package lorvabex.common.topscheme.transaction

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class PurchaseNseJsonObjectRequest(
    private val transaction: TopSchemeNewNseTransaction,
    private val url: String,
    private val objectMain: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.POST, url, objectMain, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "MintApp"
        // Null token fields are written into the cookie as the text null.
        headers["cookie"] =
            "connect.sid=" + transaction.mSession?.serverToken + "; c_ux=" + transaction.mSession?.serverTokenID
        headers["Referer"] =
            ("https://" + transaction.mSession!!.userBrokerDomain + transaction.mSession!!.hostingPath).replace("api/", "")
        return headers
    }


}
