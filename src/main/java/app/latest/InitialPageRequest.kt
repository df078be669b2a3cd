/*
 * Declares the POST request for the first page of videos; the URL, parameters and both listeners
 * are passed unchanged to JsonRequest.
 */
package app.latest

import app.status.JsonRequest
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject

class InitialPageRequest(
    url: String,
    params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)
