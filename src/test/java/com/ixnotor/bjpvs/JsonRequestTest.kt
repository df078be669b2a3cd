/*
 * Checks that JsonRequest reports a reply that is not JSON to the error listener as a ParseError.
 * Here the reply is an image file served by the local API.
 */
package com.ixnotor.bjpvs

import app.status.AppConfig
import app.status.JsonRequest
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonRequestTest : AppTest() {

    @Test
    fun anAnswerThatIsNotJsonReachesTheErrorListener() {
        var error: VolleyError? = null
        val url = AppConfig.currentCategory + "media/any/thumb.png"
        Volley.newRequestQueue(app).add(JsonRequest(Request.Method.POST, url, hashMapOf("category_name" to AppConfig.appTag),
            Response.Listener { }, Response.ErrorListener { error = it }))
        // The request runs on Volley's own threads, so the test polls with waitFor until the error
        // listener has set error.
        waitFor("the answer") { error != null }
        assertTrue(error is ParseError)
    }
}
