package com.ixnotor.bjpvs.activity

import com.android.volley.Response
import org.json.JSONObject
import app.status.JsonRequest

/**
 * Fixes the first JsonRequest argument at 1. Everything else passes straight through.
 */
class WallpaperRequest(
    url: String,
    params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonRequest(1, url, params, listener, errorListener)
