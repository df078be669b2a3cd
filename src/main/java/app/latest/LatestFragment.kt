/*
 * Shows a two-column grid of videos that are fetched page by page with POST requests, with an ad
 * slot inserted after every sixth video. onResume either rebuilds the adapter over the shared
 * AppConfig.videoList or resets paging and calls loadFirstPage. The scroll listener calls
 * loadNextPage when the end of the list is visible, and each success handler appends the parsed
 * items and advances currentPage. isLoading gates paging: the listener closes it before a fetch,
 * and the success and error handlers reopen it. Tapping a video records its position, so coming
 * back to the fragment scrolls to that item again.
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
import app.status.VideoItem
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.DetailActivity
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LatestFragment : Fragment() {
    /**
     * Shown as non-cancelable while a page request is in flight; every success, parse-failure and
     * error handler dismisses it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Made visible when there is no network or the first page fails, and hidden when a request
     * starts; the retry text inside it reloads the first page.
     */
    private var layoutConnection: RelativeLayout? = null
    /**
     * Set from the host activity in onCreateView; the `!!` uses in the loaders and in onResume
     * assume that this has already run.
     */
    private var context: Context? = null
    private var lstLatest: RecyclerView? = null
    private var txtRetry: TextView? = null
    /**
     * Adapter position of the last tapped item, read by openVideoDetail.
     */
    private var currentPosition: Int = 0
    /**
     * This field and the next two are snapshots of the layout manager, used only for the
     * end-of-list check in the scroll listener.
     */
    private var totalItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    /**
     * A paging gate despite its name: true means a next-page fetch may start, and the scroll
     * listener sets it to false before fetching.
     */
    var isLoading = true
    private var latestAdapter: LatestAdapter? = null

    /**
     * Requests currentPage; on success a new adapter is built over the whole AppConfig.videoList.
     * With no network it only shows the connection panel and sends nothing.
     */
    private fun loadFirstPage() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            layoutConnection?.visibility = View.GONE
            progressDialog?.show()
            val url = "${AppConfig.currentCategory}${AppConfig.videoEndpoint}"
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            // Reads the companion's page counter, which onResume resets to 1 before it calls here.
            params["page_no"] = currentPage.toString()
            val listener = Response.Listener<JSONObject> {
                loadFirstPageSuccess(it)
            }
            val errorListener = Response.ErrorListener { loadFirstPageError(it) }
            val request = InitialPageRequest(url, params, listener, errorListener)
            // Turns off Volley's response cache, so each page is fetched from the server and never
            // served from a stored copy.
            request.setShouldCache(false)
            val requestQueue = Volley.newRequestQueue(context!!)
            requestQueue.add(request)
        } else {
            layoutConnection?.visibility = View.VISIBLE
        }
    }

    /**
     * Appends one type-1 item for each element of the data array, then installs a fresh adapter
     * and advances the page. A missing key ends the loop early: items parsed before it stay in the
     * list, the page is not advanced, and the dialog is closed.
     */
    private fun loadFirstPageSuccess(response: JSONObject) {
        try {
            val jsonResponse: JSONArray = response.getJSONArray("data")
            for (i in 0 until jsonResponse.length()) {
                val jsonObj = jsonResponse.getJSONObject(i)
                val videoItem = VideoItem()
                videoItem.url = jsonObj.getString("video_id")
                videoItem.name = jsonObj.getString("video_disp_name")
                videoItem.thumbnail = jsonObj.getString("video_thumbnail")
                videoItem.date = jsonObj.getString("video_name")
                videoItem.author = jsonObj.getString("user_view")
                videoItem.description = jsonObj.getString("user_download")
                videoItem.type = 1
                AppConfig.videoList.add(videoItem)

                // An ad slot follows every sixth video
                itemsSinceAd++
                if (itemsSinceAd == 6) {
                    // The positions match AdSpanLookup only because this counter carries across
                    // pages. With 8 videos on page one, the ad lands at index 6 and itemsSinceAd
                    // ends at 2. Four more videos on page two then fill indices 9 to 12, and the
                    // next ad lands at 13, a position where (position + 1) % 7 == 0.
                    val adItem = VideoItem()
                    adItem.type = 2
                    AppConfig.videoList.add(adItem)
                    itemsSinceAd = 0
                }
            }
            // Replaces any existing adapter with a new one over the shared list; onResume builds
            // one the same way when the list is already filled.
            latestAdapter = LatestAdapter(context!!, AppConfig.videoList, this)
            lstLatest?.adapter = latestAdapter
            // Page 1 becomes 2 here, so the first fetch triggered by scrolling asks for page 2.
            currentPage++
            isLoading = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Shows the connection panel so that its retry text can request the first page again; the
     * paging counters are left unchanged.
     */
    private fun loadFirstPageError(error: VolleyError) {
        progressDialog?.dismiss()
        layoutConnection?.visibility = View.VISIBLE
    }

    /**
     * Sends the same request as loadFirstPage but through NextPageRequest; it is called only from
     * the scroll listener, after the isLoading gate has been closed.
     */
    private fun loadNextPage() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            layoutConnection?.visibility = View.GONE
            progressDialog?.show()
            val url = "${AppConfig.currentCategory}${AppConfig.videoEndpoint}"
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = currentPage.toString()
            val listener = Response.Listener<JSONObject> {
                loadNextPageSuccess(it)
            }
            val errorListener = Response.ErrorListener { loadNextPageError(it) }
            val request = NextPageRequest(url, params, listener, errorListener)
            request.setShouldCache(false)
            val requestQueue = Volley.newRequestQueue(context!!)
            requestQueue.add(request)
        } else {
            layoutConnection?.visibility = View.VISIBLE
        }
    }

    /**
     * Appends to the list that the current adapter already holds and refreshes that adapter,
     * instead of replacing it as the first-page handler does.
     */
    private fun loadNextPageSuccess(response: JSONObject) {
        try {
            val jsonResponse: JSONArray = response.getJSONArray("data")
            for (i in 0 until jsonResponse.length()) {
                val jsonObj = jsonResponse.getJSONObject(i)
                val videoItem = VideoItem()
                videoItem.url = jsonObj.getString("video_id")
                videoItem.name = jsonObj.getString("video_disp_name")
                videoItem.thumbnail = jsonObj.getString("video_thumbnail")
                videoItem.date = jsonObj.getString("video_name")
                videoItem.author = jsonObj.getString("user_view")
                videoItem.description = jsonObj.getString("user_download")
                videoItem.type = 1
                AppConfig.videoList.add(videoItem)

                // An ad slot follows every sixth video
                itemsSinceAd++
                if (itemsSinceAd == 6) {
                    val adItem = VideoItem()
                    adItem.type = 2
                    AppConfig.videoList.add(adItem)
                    itemsSinceAd = 0
                }
            }
            latestAdapter?.notifyDataSetChanged()
            currentPage++
            isLoading = true
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    private fun loadNextPageError(error: VolleyError) {
        progressDialog?.dismiss()
        // Reopens the gate, so scrolling to the end asks for the same page again.
        isLoading = true
    }

    private fun onRetryClick(view: View) {
        loadFirstPage()
    }

    /**
     * Saves the tapped position to AppConfig.loadedCount, which onResume scrolls back to, and
     * passes the item's fields to DetailActivity as extras. The keys differ from the field names:
     * date is sent as VideoLink and url as videoId.
     */
    private fun openVideoDetail() {
        AppConfig.loadedCount = currentPosition
        AppConfig.vData = AppConfig.videoList
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("position", currentPosition)
        intent.putExtra("VideoLink", AppConfig.videoList[currentPosition].date)
        intent.putExtra("VideoName", AppConfig.videoList[currentPosition].name)
        intent.putExtra("view", AppConfig.videoList[currentPosition].author)
        intent.putExtra("download", AppConfig.videoList[currentPosition].description)
        intent.putExtra("videoId", AppConfig.videoList[currentPosition].url)
        context?.startActivity(intent)
    }

    /**
     * If more than one item is already loaded, the list is shown again at the saved position.
     * Otherwise the paging counters are reset and loading starts again at page 1.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.videoList.size > 1) {
            lstLatest?.adapter = LatestAdapter(context!!, AppConfig.videoList, this).also { latestAdapter = it }
            lstLatest?.layoutManager?.scrollToPosition(AppConfig.loadedCount)
        } else {
            currentPage = 1
            // Reset together with the page counter, so ad slots again start after the sixth video
            // of page 1.
            itemsSinceAd = 0
            loadFirstPage()
        }
    }

    /**
     * Stores the tapped position and increases AppConfig.pageIndex by one in either branch before
     * opening the detail screen.
     */
    fun onVideoSelected(position: Int) {
        currentPosition = position
        if (AppConfig.pageIndex == AppConfig.pageSize) {
            AppConfig.pageIndex += 1
            openVideoDetail()
        } else {
            AppConfig.pageIndex += 1
            openVideoDetail()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_latest, container, false)
        context = activity
        // Reset so that a newly created view starts at the top when onResume scrolls to this
        // value.
        AppConfig.loadedCount = 0
        layoutConnection = rootView.findViewById(R.id.layoutConnection) as RelativeLayout?
        lstLatest = rootView.findViewById(R.id.listLatest) as RecyclerView?
        txtRetry = rootView.findViewById(R.id.txtRetry) as TextView?
        val layoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        // Two spans per row; AdSpanLookup gives positions 6, 13, 20 and so on both spans, which
        // matches where the loaders insert ad slots.
        layoutManager.setSpanSizeLookup(AdSpanLookup())
        lstLatest?.setLayoutManager(layoutManager)
        lstLatest?.itemAnimator = DefaultItemAnimator()
        lstLatest?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the end of the list comes into view
                if (dy > 0) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    if (isLoading) {
                        // For example, with 20 items, the first visible at 14 and 6 children on
                        // screen, 14 + 6 >= 20, so the gate closes and page currentPage is
                        // requested. No further fetch starts until a handler sets isLoading back
                        // to true.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                            isLoading = false
                            loadNextPage()
                        }
                    }
                }
            }
        })
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(resources.getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        txtRetry?.setOnClickListener { onRetryClick(it) }
        return rootView
    }

    /** Paging state of AppConfig.videoList, which outlives this fragment, so it is kept beside it. */
    companion object {
        /**
         * Number of videos added since the last ad slot, between 0 and 5 between calls; it is
         * static so the count carries across pages and fragment instances.
         */
        private var itemsSinceAd = 0
        /**
         * Next page number to request; it starts at 1 and is advanced only after a page parses
         * without error.
         */
        private var currentPage = 1
    }
}
