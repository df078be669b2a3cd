package com.ixnotor.bjpvs.activity

import m3.p_2
import org.json.JSONObject
import app.status.JsonRequest

/**
 * Fixes the first JsonRequest argument at 1. Everything else passes straight through.
 */
class WallpaperRequest(
    url: String,
    params: HashMap<String, String>,
    listener: p_2.b_2<JSONObject>,
    errorListener: p_2.a_2
) : JsonRequest(1, url, params, listener, errorListener)
