/*
 * A Volley request that sends a string map as form parameters and delivers the reply parsed as a
 * JSONObject. Volley calls getParams to build the body and runs parseNetworkResponse on its worker
 * thread. On success it passes the parsed object to deliverResponse, which hands it to the
 * listener.
 */
package app.status

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Sends params as form fields and hands the answer, parsed as a JSON object, to listener.
 */
open class JsonRequest(
    method: Int,
    url: String,
    private val params: Map<String, String?>?,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): MutableMap<String, String>? =
        params?.mapValues { it.value.orEmpty() }?.toMutableMap()

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> = try {
        // The charset comes from the Content-Type header, with utf-8 as the fallback. A body that
        // is not a JSON object, such as an image file, throws JSONException, which becomes a
        // ParseError for the error listener.
        val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8"))
        Response.success(JSONObject(String(response.data, charset)), HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: JSONException) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
