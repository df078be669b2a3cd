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
import androidx.recyclerview.widget.c_2
import com.ixnotor.bjpvs.R
import e.d_2
import app.listadapter.WallpaperAdapter2
import m3.p_2
import n3.n_2
import org.json.JSONException
import org.json.JSONObject
import app.status.AppConfig
import app.status.VideoTag

/**
 * Wallpapers go into the shared AppConfig.tagList and are reused on resume rather than fetched
 * again.
 */
class WallpaperActivity : d_2() {
    private lateinit var context: Context
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Wallpapers since the last ad entry, 0..5 between responses. It is a field, so the count
     * carries over into a retry.
     */
    private var loadedCount = 0
    private var selectedPosition = 0

    private fun openDetail() {
        // Stored so onResume can scroll back to the opened item.
        AppConfig.selectedIndex = selectedPosition
        val intent = Intent(this, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    private fun loadWallpapers() {
        if (AppConfig.isNetworkAvailable(context)) {
            connectionLayout?.setVisibility(View.GONE)
            progressDialog?.show()

            val url = AppConfig.getCurrentCategory() + AppConfig.getWallpaperEndpoint()
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["secure_token_key"] = AppConfig.getSearchQuery()

            val request = WallpaperRequest(url, params,
                p_2.b_2<JSONObject> { response ->
                    try {
                        val dataArray = response.getJSONArray("data")
                        for (i in 0 until dataArray.length()) {
                            val obj = dataArray.getJSONObject(i)
                            val tag = VideoTag()
                            tag.setTagName(obj.getString("image"))
                            tag.setTagType(1)
                            // This method only appends, so each successful response adds to
                            // whatever the list already holds.
                            AppConfig.tagList.add(tag)

                            // An ad entry follows every sixth wallpaper
                            loadedCount++
                            if (loadedCount == 6) {
                                val adTag = VideoTag()
                                adTag.setTagType(2)
                                AppConfig.tagList.add(adTag)
                                loadedCount = 0
                            }
                        }

                        recyclerView?.setAdapter(WallpaperAdapter2(context, AppConfig.tagList))
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                },
                p_2.a_2 { error ->
                    progressDialog?.dismiss()
                }
            )
            request.b0(false)
            n_2.a(context).a(request)
        } else {
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    fun onItemClicked(position: Int) {
        selectedPosition = position

        if (AppConfig.getPageIndex() == 2) {
            AppConfig.setPageIndex(AppConfig.getPageIndex() + 1)
            openDetail()
        } else {
            AppConfig.setPageIndex(AppConfig.getPageIndex() + 1)
            openDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)

        context = this
        AppConfig.selectedIndex = 0

        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)

        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        // Every seventh item spans both columns
        layoutManager.d3(object : GridLayoutManager.c_2() {
            override fun f(position: Int): Int {
                // Starting from an empty list, ads land at positions 6, 13, 20…, where (position +
                // 1) % 7 == 0. That makes each ad span both columns.
                return if ((position + 1) % 7 == 0) 2 else 1
            }
        })
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setItemAnimator(c_2())

        progressDialog = ProgressDialog(context).apply {
            setMessage("Loading Data")
            setCancelable(false)
        }
        retryText?.setOnClickListener { loadWallpapers() }
    }

    override fun onResume() {
        super.onResume()
        // Zero or one entry counts as not loaded and triggers a fetch.
        if (AppConfig.tagList.size > 1) {
            recyclerView?.setAdapter(WallpaperAdapter2(context, AppConfig.tagList))
            recyclerView?.getLayoutManager()?.x1(AppConfig.selectedIndex)
        } else {
            loadWallpapers()
        }
    }

    fun openSearch(view: View) {
        onBackPressed()
    }
}
