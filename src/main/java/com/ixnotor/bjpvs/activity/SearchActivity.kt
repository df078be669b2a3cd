/*
 * Searches videos on a server and shows the results in a two-column grid. Typing four or more
 * characters, or submitting the query, calls searchVideo. It posts the query with AppConfig values
 * and, on a JSON answer, rebuilds the items list with a placeholder after every six videos.
 * SearchSpanLookup makes exactly those placeholder cells span both columns, so the grid layout
 * depends on the insertion rule in searchVideo. onItemClick records a position, and openDetail
 * starts DetailActivity with fields of that item while pointing AppConfig.vData at the same items
 * list.
 */
package com.ixnotor.bjpvs.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listadapter.SearchAdapter
import app.status.AppConfig
import app.status.JsonRequest
import app.status.VideoItem
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class SearchActivity : AppCompatActivity() {

    private var searchVideoLayout: RelativeLayout? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Counts videos added since the last placeholder; it is reset to zero at the start of each
     * answer and after each placeholder.
     */
    private var adCounter: Int = 0
    /**
     * Set by onItemClick and read by openDetail as an index into items.
     */
    private var selectedPosition: Int = 0
    private var searchView: SearchView? = null
    private var recyclerView: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    private var noRecordLayout: RelativeLayout? = null
    /**
     * Created once and refilled in place by each answer; openDetail hands this same list object to
     * AppConfig.vData, so a later search changes what that reference holds.
     */
    private val items = ArrayList<VideoItem>()

    private fun searchVideo(query: String) {
        noRecordLayout?.visibility = View.GONE
        // The search layout is hidden before every search, online or not.
        searchVideoLayout?.visibility = View.GONE
        // Offline, no request is made and only the connection layout appears; the earlier results
        // stay in the grid.
        if (AppConfig.isNetworkAvailable(this)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            // The endpoint is appended to the current category base, and the three parameters are
            // handed to JsonRequest.
            val url = AppConfig.currentCategory + AppConfig.searchEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["search_name"] = query
            params["secure_token_key"] = AppConfig.secureToken
            // Fields are stored under other names: url holds video_id, date holds video_name,
            // author holds user_view and description holds user_download.
            val successListener = Response.Listener<JSONObject> { response: JSONObject ->
                try {
                    val ar = response.getJSONArray("data")
                    items.clear()
                    adCounter = 0
                    for (i in 0 until ar.length()) {
                        val obj = ar.getJSONObject(i)
                        val item = VideoItem()
                        item.url = obj.getString("video_id")
                        item.name = obj.getString("video_disp_name")
                        item.thumbnail = obj.getString("video_thumbnail")
                        item.date = obj.getString("video_name")
                        item.author = obj.getString("user_view")
                        item.description = obj.getString("user_download")
                        item.type = 1
                        items.add(item)
                        // Each answer replaces the earlier results and restarts the count, so
                        // 13 results give 15 items: six videos, a placeholder,
                        // six videos, a placeholder, one video.
                        adCounter++
                        // after every six videos a placeholder item of type 2 is inserted
                        if (adCounter == 6) {
                            val adItem = VideoItem()
                            adItem.type = 2
                            items.add(adItem)
                            adCounter = 0
                        }
                    }
                    // An empty result shows the no-record layout instead.
                    if (items.size > 0) {

                        recyclerView?.adapter = SearchAdapter(this, items)
                    } else {
                        recyclerView?.adapter = null
                        noRecordLayout?.visibility = View.VISIBLE
                    }
                    progressDialog?.dismiss()
                } catch (jex: JSONException) {
                    // A missing key or a data value that is not an array ends parsing with only
                    // the dialog dismissed; no layout is shown and the adapter is not replaced.
                    progressDialog?.dismiss()
                }
            }
            // Network and server errors likewise only dismiss the dialog.
            val errorListener = Response.ErrorListener { progressDialog?.dismiss() }
            val request = SearchRequest(url, params, successListener, errorListener)
            // Caching is off, so each search goes to the server, through a new request queue every
            // time.
            request.setShouldCache(false)
            Volley.newRequestQueue(this).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    fun onItemClick(pos: Int) {
        selectedPosition = pos
        // Both branches add one to AppConfig.pageIndex, so it rises by one on every tap before the
        // detail screen opens.
        if (AppConfig.pageIndex == 2) {
            val pageIndex = AppConfig.pageIndex
            AppConfig.pageIndex = pageIndex + 1
        } else {
            val pageIndex2 = AppConfig.pageIndex
            AppConfig.pageIndex = pageIndex2 + 1
        }
        this.openDetail()
    }

    private fun openDetail() {

        // loadedCount and vData give DetailActivity the tapped index and the whole result list,
        // alongside the extras below.
        AppConfig.loadedCount = selectedPosition
        AppConfig.vData = items
        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
        intent.putExtra("position", selectedPosition)
        // VideoLink carries date, which searchVideo filled from video_name, and videoId carries
        // url, filled from video_id.
        intent.putExtra("VideoLink", items[selectedPosition].date)
        intent.putExtra("VideoName", items[selectedPosition].name)
        intent.putExtra("view", items[selectedPosition].author)
        intent.putExtra("download", items[selectedPosition].description)
        intent.putExtra("videoId", items[selectedPosition].url)
        startActivity(intent)
    }

    fun backClick(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        connectionLayout = findViewById<View>(R.id.layoutConnection) as RelativeLayout?
        noRecordLayout = findViewById<View>(R.id.layoutNorecord) as RelativeLayout?
        searchVideoLayout = findViewById<View>(R.id.searchVideo) as RelativeLayout?
        recyclerView = findViewById<View>(R.id.listLatest) as RecyclerView?
        val txtRetry = findViewById<View>(R.id.txtRetry) as TextView?
        progressDialog = ProgressDialog(this)
        // The user cannot cancel the dialog; every response path of searchVideo dismisses it.
        progressDialog?.setMessage(this@SearchActivity.resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        // Two columns; the span lookup widens placeholder cells to both.
        val manager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        manager.setSpanSizeLookup(SearchSpanLookup())
        recyclerView?.setLayoutManager(manager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        searchView = findViewById<View>(R.id.searchView) as SearchView?
        searchView?.onActionViewExpanded()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Only texts longer than three characters search while typing, so each further
                // keystroke sends a new request; returning false keeps the SearchView default
                // handling.
                if (newText.length > 3) {
                    searchVideo(newText)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit searches regardless of length.
                searchVideo(query)
                return false
            }
        })
    }

    /**
     * Fixes the method to POST; the rest of the request is built by JsonRequest.
     */
    class SearchRequest(
        url: String, params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)

    class SearchSpanLookup : GridLayoutManager.SpanSizeLookup() {

        // every seventh cell spans both columns
        override fun getSpanSize(i: Int): Int {
            // Zero-based cells 6, 13, 20 and so on span both columns: exactly the positions of
            // the type 2 placeholders, as adCounter starts at zero for every answer.
            val nc = i + 1
            return if (nc % 7 == 0) 2 else 1
        }
    }
}
