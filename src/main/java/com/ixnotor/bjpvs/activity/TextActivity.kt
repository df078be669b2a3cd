/*
 * Loads text messages from the server into a single-column list and opens TextDetailsActivity on a
 * tap. onCreate sets context and the views, then calls loadTexts, which the retry text also calls.
 * loadTexts posts AppConfig values and, on a JSON answer, refills AppConfig.textItemList with a
 * kind 2 placeholder after every six texts. It then sets a TextAdapter over that list. onItemClick
 * stores the position in AppConfig.loadedCount and passes it as pos, and TextDetailsActivity pages
 * through the same shared list.
 */
package com.ixnotor.bjpvs.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listadapter.TextAdapter
import app.status.AppConfig
import app.status.JsonRequest
import app.status.TextItem
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class TextActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null
    /**
     * Texts added since the last placeholder; it is reset at the start of each load and after each
     * placeholder.
     */
    private var adCounter: Int = 0
    private var selectedPosition: Int = 0
    private var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    /**
     * Set to this in onCreate; loadTexts dereferences it with !!, so it must not run before
     * onCreate has set it.
     */
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        context = this
        val layoutAdv = findViewById<View>(R.id.layoutAdv) as RelativeLayout?
        connectionLayout = findViewById<View>(R.id.layoutConnection) as RelativeLayout?
        recyclerView = findViewById<View>(R.id.listLatest) as RecyclerView?
        retryText = findViewById<View>(R.id.txtRetry) as TextView?
        val manager = GridLayoutManager(context, 1)
        recyclerView?.setLayoutManager(manager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        progressDialog = ProgressDialog(context)
        progressDialog?.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        // Retry reloads through the same path, which hides the connection layout again when the
        // network is available.
        retryText?.setOnClickListener {view -> onRetryClick(view) }
        loadTexts()
    }

    private fun onRetryClick(view: View) {
        loadTexts()
    }

    fun onItemClick(pos: Int) {
        selectedPosition = pos
        // Both branches add one to AppConfig.pageIndex on every tap.
        if (AppConfig.pageIndex == 2) {
            val pageIndex = AppConfig.pageIndex
            AppConfig.pageIndex = pageIndex + 1
        } else {
            val pageIndex2 = AppConfig.pageIndex
            AppConfig.pageIndex = pageIndex2 + 1
        }
        this.openDetails()
    }

    private fun openDetails() {
        AppConfig.loadedCount = selectedPosition
        val intent = Intent(this@TextActivity, TextDetailsActivity::class.java)
        // Only the index is passed; the detail screen indexes whatever AppConfig.textItemList
        // holds when it opens.
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Results replace the contents of the list held by AppConfig, not a list owned by this
     * activity. TextDetailsActivity reads that same list.
     */
    private fun loadTexts() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            // Same request shape as the search screen, but without a search term.
            val url = AppConfig.currentCategory + AppConfig.textStatusEndpoint
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appTag
            params["secure_token_key"] = AppConfig.secureToken
            val successListener = Response.Listener<JSONObject> { jsonObject: JSONObject ->
                try {
                    val ar = jsonObject.getJSONArray("data")
                    AppConfig.textItemList.clear()
                    adCounter = 0
                    for (i in 0 until ar.length()) {
                        val obj = ar.getJSONObject(i)
                        val item = TextItem()
                        item.text = obj.getString("text_message")
                        item.kind = 1
                        AppConfig.textItemList.add(item)
                        // adCounter starts from zero on each load, so 7 texts give 8
                        // entries, with the kind 2 placeholder at index 6.
                        adCounter++
                        // after every six texts a placeholder item of kind 2 is inserted
                        if (adCounter == 6) {
                            val adItem = TextItem()
                            adItem.kind = 2
                            AppConfig.textItemList.add(adItem)
                            adCounter = 0
                        }
                    }
                    // An empty data array still sets an adapter over the empty list; no
                    // empty-state layout exists here.
                    recyclerView?.adapter = TextAdapter(context!!, AppConfig.textItemList)
                    progressDialog?.dismiss()
                } catch (jex: JSONException) {
                    progressDialog?.dismiss()
                    // Here both a JSON error and a network error show the connection layout, whose
                    // retry text starts loadTexts again.
                    connectionLayout?.visibility = View.VISIBLE
                }
            }
            val errorListener = Response.ErrorListener {
                progressDialog?.dismiss()
                connectionLayout?.visibility = View.VISIBLE
            }
            val request = TextRequest(url, params, successListener, errorListener)
            request.setShouldCache(false)
            // Caching is off and a new request queue is created per load, so each retry goes to
            // the server.
            Volley.newRequestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }


    /**
     * Fixes the method to POST; the remaining request handling is in JsonRequest.
     */
    class TextRequest(
        url: String, params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : JsonRequest(Request.Method.POST, url, params, listener, errorListener)

    fun openSearch(v: View) {
        /**
         * Despite the name, it only returns to the previous screen.
         */
        onBackPressed()
    }
}
