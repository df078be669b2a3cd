/*
 * Declares the POST request for every page after the first; all of its arguments are passed
 * unchanged to JsonRequest.
 */
package app.latest

import app.status.JsonRequest
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject

class NextPageRequest(
    url: String,
    params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)
