package com.ixnotor.bjpvs.activity

import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject
import app.status.JsonRequest

/**
 * Sends the given params as a POST through JsonRequest; everything else passes straight through.
 */
class WallpaperRequest(
    url: String,
    params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)
