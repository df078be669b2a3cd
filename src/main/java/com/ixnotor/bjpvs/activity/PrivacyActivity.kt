/*
 * Shows the privacy policy web page in a transparent WebView, and its openSearch click handler
 * simply returns to the previous screen.
 */
package com.ixnotor.bjpvs.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixnotor.bjpvs.R

class PrivacyActivity : AppCompatActivity() {
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        val adView = findViewById<RelativeLayout>(R.id.layoutAdv)

        webView = findViewById<WebView>(R.id.webview1)
        val progressSocial = findViewById<ProgressBar>(R.id.progressSocial)
        webView?.setBackgroundColor(Color.TRANSPARENT)
        // Loads a fixed remote page; its background is cleared first so the layout shows behind
        // the page.
        webView?.loadUrl("https://privacy-policy.example/2022/01/bjp-video-status-privacy-policy.html")
    }


    fun openSearch(v: View) {
        onBackPressed()
    }
}
