package lorvabex.utils

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

/** A request whose answer is the raw bytes of the body, for file downloads. */
open class InputStreamVolleyRequest(
    method: Int,
    url: String,
    private val mListener: Response.Listener<ByteArray>,
    errorListener: Response.ErrorListener,
    private val mParams: HashMap<String, String>?
) : Request<ByteArray>(method, url, errorListener) {

    /** The answer's headers, for the file name (Content-Disposition) */
    var responseHeaders: Map<String, String>? = null

    override fun getParams(): MutableMap<String, String>? = mParams

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        responseHeaders = response.headers
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: ByteArray) {
        mListener.onResponse(response)
    }
}
