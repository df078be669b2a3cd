/*
 * Shows a two-column grid of videos that are fetched page by page with Volley POST requests and
 * appended to the shared AppConfig.randomVideoList, with an ad entry inserted after every sixth
 * video. onResume either rebinds the list already held in AppConfig and scrolls back to
 * AppConfig.loadedCount, or resets paging and calls fetchFirstPage. After that, the scroll
 * listener calls fetchNextPage whenever the end is reached and isLoading is true. Each successful
 * response appends items, advances the companion's currentPage and sets isLoading back to true.
 * onVideoClick records the position, and openDetailActivity stores it in loadedCount before
 * starting DetailActivity1.
 */
package app.latest

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listadapter.LatestAdapter
import app.status.AppConfig
import app.status.JsonRequest
import app.status.VideoItem
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.DetailActivity1
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject

class PopularFragment : Fragment() {

    /**
     * Shown when the network check fails or the first page request errors, and hidden at the start
     * of each fetch that passes the check.
     */
    private var connectionLayout: RelativeLayout? = null
    private var videoList: RecyclerView? = null
    /**
     * Filled from activity in onCreateView; the !! reads in the fetch methods, onResume and
     * onFirstPageLoaded depend on that having run.
     */
    private var context: Context? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Written by onVideoClick and read by openDetailActivity as an index into
     * AppConfig.randomVideoList.
     */
    private var selectedPosition = 0
    private var firstVisibleItem = 0
    /**
     * These three are refreshed only on downward scrolls (dy > 0).
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0

    private var adapter: LatestAdapter? = null
    private var retryText: TextView? = null

    /**
     * Only ever emptied, by clearViewCache when the view is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * An instance field, so it starts true again whenever the fragment is recreated, while
     * currentPage and itemCounter in the companion keep their values.
     */
    private var isLoading = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_popular, container, false)

        this.context = activity

        // onResume scrolls to loadedCount when the list is reused, so a freshly created view
        // starts at the top.
        AppConfig.loadedCount = 0

        connectionLayout = view.findViewById(R.id.layoutConnection)
        videoList = view.findViewById(R.id.listPopular)
        retryText = view.findViewById(R.id.txtRetry)

        // Two spans in a vertical, non-reversed grid; the lookup below widens ad rows to both
        // spans.
        val gridLayoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(PopularSpanSizeLookup())
        videoList?.layoutManager = gridLayoutManager
        videoList?.itemAnimator = DefaultItemAnimator()

        // Loads the next page once the end of the list is reached while scrolling down
        videoList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.childCount
                    totalItemCount = gridLayoutManager.itemCount
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()

                    // isLoading true means no page request is in flight. Clearing it before
                    // fetchNextPage stops later scroll events from sending the same page again,
                    // and only a page that parses fully, or a failed request, sets it back to true.
                    if (isLoading()) {
                        // Example: 6 children visible, the first at position 14, and 20 items in
                        // total gives 6 + 14 = 20 >= 20, so a page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            setLoading(false)
                            fetchNextPage()
                        }
                    }
                }
            }
        })

        // Not cancelable, so it stays up until a response or error handler dismisses it.
        progressDialog = ProgressDialog(context).apply {
            setMessage(resources.getString(R.string.loading_data))
            setCancelable(false)
        }

        // Retry always goes through fetchFirstPage, which requests the current value of
        // currentPage.
        retryText?.setOnClickListener { view -> onRetryClick(view) }

        return view
    }

    // Every seventh cell (the ad entry) spans both columns
    private class PopularSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Zero-based positions 6, 13 and 20 span 2, matching where the loaders insert ads: six
            // videos, then the ad.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    private fun fetchFirstPage() {
        // When offline, nothing is requested and the progress dialog is never shown.
        if (!AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.VISIBLE
            return
        }

        connectionLayout?.visibility = View.GONE
        progressDialog?.show()

        // This uses the same endpoint and params as fetchNextPage; requests differ only by
        // currentPage.
        val url = AppConfig.currentCategory + AppConfig.randomVideoEndpoint

        val params = HashMap<String, String?>().apply {
            put("category_name", AppConfig.appTag)
            put("most_download", "1")
            put("secure_token_key", AppConfig.secureToken)
            put("pagination", "yes")
            // currentPage is still 1 when the first load never succeeded, so a retry asks for page
            // 1.
            put("page_no", currentPage.toString())
        }

        val listener = Response.Listener<JSONObject> { response -> onFirstPageLoaded(response) }
        val errorListener = Response.ErrorListener { error -> onFirstPageError(error) }

        // With caching off, each page comes from the network and not from Volley's cache.
        val request = PopularRetryRequest(url, params, listener, errorListener).apply {
            setShouldCache(false)
        }

        // Each fetch builds a new request queue for its single request.
        Volley.newRequestQueue(context!!).add(request)
    }

    /**
     * A POST JsonRequest carrying params; it differs from PopularPageRequest only in its name.
     */
    private class PopularRetryRequest(
        url: String,
        params: HashMap<String, String?>?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)

    private fun onFirstPageLoaded(response: JSONObject) {
        try {
            // A missing "data" key or item field throws JSONException. Items added before the
            // failing one stay in the list, and currentPage is not advanced.
            val dataArray = response.getJSONArray("data")

            for (i in 0 until dataArray.length()) {
                val item = dataArray.getJSONObject(i)
                // Field names differ from the JSON keys, as in LatestFragment: url holds video_id and
                // date holds video_name. openDetailActivity reads them back by field, so both places
                // must change together.
                val videoItem = VideoItem().apply {
                    url = item.getString("video_id")
                    name = item.getString("video_disp_name")
                    thumbnail = item.getString("video_thumbnail")
                    date = item.getString("video_name")
                    author = item.getString("user_view")
                    description = item.getString("user_download")
                    type = 1
                }

                // Appends to the shared list, so items from earlier pages and earlier fragment
                // instances remain.
                AppConfig.randomVideoList.add(videoItem)

                // An ad entry follows every sixth video
                itemCounter++
                if (itemCounter == 6) {
                    val adItem = VideoItem().apply {
                        type = 2
                    }
                    AppConfig.randomVideoList.add(adItem)
                    itemCounter = 0
                }
            }

            // The first page binds a new adapter; later pages only notify the existing one.
            adapter = LatestAdapter(context!!, AppConfig.randomVideoList, this)
            videoList?.adapter = adapter

            // Advances only after the whole array parsed, so a failed parse requests the same page
            // again.
            currentPage++
            setLoading(true)
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    private fun onFirstPageError(error: VolleyError) {
        progressDialog?.dismiss()
        // Shows the connection layout, whose retry text calls fetchFirstPage.
        connectionLayout?.visibility = View.VISIBLE
    }

    private fun fetchNextPage() {
        if (!AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.VISIBLE
            return
        }

        connectionLayout?.visibility = View.GONE
        progressDialog?.show()

        val url = AppConfig.currentCategory + AppConfig.randomVideoEndpoint

        val params = HashMap<String, String?>().apply {
            put("category_name", AppConfig.appTag)
            put("most_download", "1")
            put("secure_token_key", AppConfig.secureToken)
            put("pagination", "yes")
            put("page_no", currentPage.toString())
        }

        val listener = Response.Listener<JSONObject> { response -> onMoreVideosLoaded(response) }
        val errorListener = Response.ErrorListener { error -> onMoreVideosError(error) }

        val request = PopularPageRequest(url, params, listener, errorListener).apply {
            setShouldCache(false)
        }

        Volley.newRequestQueue(context!!).add(request)
    }

    private class PopularPageRequest(
        url: String,
        params: HashMap<String, String?>?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)

    private fun onMoreVideosLoaded(response: JSONObject) {
        try {
            val dataArray = response.getJSONArray("data")

            for (i in 0 until dataArray.length()) {
                val item = dataArray.getJSONObject(i)
                val videoItem = VideoItem().apply {
                    url = item.getString("video_id")
                    name = item.getString("video_disp_name")
                    thumbnail = item.getString("video_thumbnail")
                    date = item.getString("video_name")
                    author = item.getString("user_view")
                    description = item.getString("user_download")
                    type = 1
                }

                AppConfig.randomVideoList.add(videoItem)

                // An ad entry follows every sixth video
                itemCounter++
                if (itemCounter == 6) {
                    val adItem = VideoItem().apply {
                        type = 2
                    }
                    AppConfig.randomVideoList.add(adItem)
                    itemCounter = 0
                }
            }

            // Redraws the whole list, not just the appended range.
            adapter?.notifyDataSetChanged()

            currentPage++
            setLoading(true)
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            // isLoading stays false on this path, so later scrolls send no further page requests.
            progressDialog?.dismiss()
        }
    }

    private fun onMoreVideosError(error: VolleyError) {
        progressDialog?.dismiss()
        // The next scroll to the end asks for the same page again.
        setLoading(true)
    }

    private fun onRetryClick(view: View) {
        fetchFirstPage()
    }

    override fun onResume() {
        super.onResume()

        // A list with more than one entry is treated as already loaded and reused as is. With 0 or
        // 1 entries, the counters are reset and page 1 is fetched.
        if (AppConfig.randomVideoList.size > 1) {
            videoList?.adapter = LatestAdapter(context!!, AppConfig.randomVideoList, this).also { adapter = it }
            // loadedCount is the position last opened by openDetailActivity, or 0 after
            // onCreateView.
            videoList?.layoutManager?.scrollToPosition(AppConfig.loadedCount)
        } else {
            currentPage = 1
            itemCounter = 0
            fetchFirstPage()
        }
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun onVideoClick(position: Int) {
        selectedPosition = position

        // Both branches increment AppConfig.pageIndex and then open the detail screen.
        if (AppConfig.pageIndex == AppConfig.pageSize) {
            AppConfig.pageIndex++
            openDetailActivity()
        } else {
            AppConfig.pageIndex++
            openDetailActivity()
        }
    }

    private fun openDetailActivity() {
        // Stored so that onResume scrolls back to this item after returning from the detail
        // screen.
        AppConfig.loadedCount = selectedPosition

        val intent = Intent(context, DetailActivity1::class.java).apply {
            putExtra("position", selectedPosition)
            // Throws if selectedPosition is outside AppConfig.randomVideoList.
            putExtra("VideoLink", AppConfig.randomVideoList[selectedPosition].date)
            putExtra("VideoName", AppConfig.randomVideoList[selectedPosition].name)
            putExtra("view", AppConfig.randomVideoList[selectedPosition].author)
            putExtra("download", AppConfig.randomVideoList[selectedPosition].description)
            putExtra("videoId", AppConfig.randomVideoList[selectedPosition].url)
        }

        context?.startActivity(intent)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied along with the view.
        clearViewCache()
    }

    /** Paging state of AppConfig.randomVideoList, which outlives this fragment, so it is kept beside it. */
    companion object {
        /**
         * Number of videos added since the last ad entry; it returns to 0 each time it reaches 6.
         */
        private var itemCounter = 0
        /**
         * Next page number to send as page_no. It starts at 1 and is reset to 1 by onResume when
         * the list holds at most one entry.
         */
        private var currentPage = 1
    }
}
