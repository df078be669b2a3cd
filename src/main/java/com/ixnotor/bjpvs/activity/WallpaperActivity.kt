/*
 * Fetches wallpaper image names with a POST request and shows them in a two-column grid. The
 * entries go into the shared AppConfig.tagList, with an ad entry (tagType 2) after every six
 * wallpapers (tagType 1). The grid gives every seventh position both columns, which lines up with
 * those ad entries when the list was filled from empty. onResume reuses the list or fetches it,
 * and a tap opens WallpaperDetailActivity and remembers the position so the grid can scroll back
 * to it.
 */
package com.ixnotor.bjpvs.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import app.listadapter.WallpaperGridAdapter
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import app.status.AppConfig
import app.status.VideoTag

class WallpaperActivity : AppCompatActivity() {
    private lateinit var context: Context
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Counts the wallpapers added since the last ad entry; between responses it holds a value from
     * 0 to 5.
     */
    private var itemsSinceAd = 0
    private var selectedPosition = 0

    private fun openDetail() {
        // onResume uses selectedIndex to scroll back to this item; the same position also goes to
        // the detail screen as the "pos" extra.
        AppConfig.selectedIndex = selectedPosition
        val intent = Intent(this, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    private fun loadWallpapers() {
        // Without a network, only the connection layout is shown and no request is sent.
        if (AppConfig.isNetworkAvailable(context)) {
            connectionLayout?.setVisibility(View.GONE)
            progressDialog?.show()

            val url = AppConfig.currentCategory + AppConfig.wallpaperEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["secure_token_key"] = AppConfig.secureToken

            val request = WallpaperRequest(url, params,
                Response.Listener<JSONObject> { response ->
                    try {
                        // Each entry needs an "image" string. A missing key throws JSONException,
                        // which dismisses the dialog and leaves any entries parsed before it in
                        // tagList without setting an adapter.
                        val dataArray = response.getJSONArray("data")
                        for (i in 0 until dataArray.length()) {
                            val obj = dataArray.getJSONObject(i)
                            val tag = VideoTag()
                            tag.tagName = obj.getString("image")
                            tag.tagType = 1
                            // Appends to the shared list rather than replacing it.
                            AppConfig.tagList.add(tag)

                            // An ad entry follows every sixth wallpaper
                            itemsSinceAd++
                            if (itemsSinceAd == 6) {
                                val adTag = VideoTag()
                                adTag.tagType = 2
                                AppConfig.tagList.add(adTag)
                                itemsSinceAd = 0
                            }
                        }

                        recyclerView?.setAdapter(WallpaperGridAdapter(context, AppConfig.tagList))
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                },
                Response.ErrorListener { error ->
                    progressDialog?.dismiss()
                    // Showing the connection layout reveals the retry text, whose click calls
                    // loadWallpapers again.
                    connectionLayout?.setVisibility(View.VISIBLE)
                }
            )
            // With caching off, every call fetches fresh data; each call also creates a new
            // request queue.
            request.setShouldCache(false)
            Volley.newRequestQueue(context).add(request)
        } else {
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    fun onItemClicked(position: Int) {
        selectedPosition = position

        // Both branches add one to AppConfig.pageIndex and open the detail screen.
        if (AppConfig.pageIndex == 2) {
            AppConfig.pageIndex = AppConfig.pageIndex + 1
            openDetail()
        } else {
            AppConfig.pageIndex = AppConfig.pageIndex + 1
            openDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)

        context = this
        // Reset so that, if tagList is already filled, the first onResume scrolls to the top
        // instead of to an earlier selection.
        AppConfig.selectedIndex = 0

        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)

        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        // Every seventh item spans both columns
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions 6, 13, 20 and so on span both columns, which are the places where an
                // ad entry lands.
                return if ((position + 1) % 7 == 0) 2 else 1
            }
        })
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())

        progressDialog = ProgressDialog(context).apply {
            setMessage("Loading Data")
            // The user can't dismiss this dialog; only the response and error listeners close it.
            setCancelable(false)
        }
        retryText?.setOnClickListener { loadWallpapers() }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so this check does the first load whenever
        // tagList has 0 or 1 entries.
        if (AppConfig.tagList.size > 1) {
            recyclerView?.setAdapter(WallpaperGridAdapter(context, AppConfig.tagList))
            // Scrolls to the position that openDetail stored, or to 0 after onCreate.
            recyclerView?.getLayoutManager()?.scrollToPosition(AppConfig.selectedIndex)
        } else {
            loadWallpapers()
        }
    }

    /**
     * Ignores view and only calls onBackPressed.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }
}
