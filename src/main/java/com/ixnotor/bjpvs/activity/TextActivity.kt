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
import e.d_2
import m3.p_2
import n3.n_2
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class TextActivity : d_2() {

    private var progressDialog: ProgressDialog? = null
    private var adCounter: Int = 0
    private var selectedPosition: Int = 0
    private var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        // Later calls use context with !!, so they rely on it being set here in onCreate.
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
        // Retry runs the same load as onCreate.
        retryText?.setOnClickListener {view -> onRetryClick(view) }
        loadTexts()
    }

    private fun onRetryClick(view: View) {
        loadTexts()
    }

    fun onItemClick(pos: Int) {
        selectedPosition = pos
        if (AppConfig.getPageIndex() == 2) {
            val pageIndex = AppConfig.getPageIndex()
            AppConfig.setPageIndex(pageIndex + 1)
        } else {
            val pageIndex2 = AppConfig.getPageIndex()
            AppConfig.setPageIndex(pageIndex2 + 1)
        }
        this.openDetails()
    }

    private fun openDetails() {
        // pos is an index into AppConfig's shared text list, which TextDetailsActivity pages over,
        // so that list must not change between here and the details screen.
        AppConfig.setLoadedCount(selectedPosition)
        val intent = Intent(this@TextActivity, TextDetailsActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Results are appended to the list held by AppConfig, not to a list owned by this activity.
     * TextDetailsActivity reads that same list.
     */
    private fun loadTexts() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppConfig.getCurrentCategory() + AppConfig.getTextStatusEndpoint()
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.getAppTag()
            params["secure_token_key"] = AppConfig.getSearchQuery()
            val successListener = p_2.b_2<JSONObject> { jsonObject: JSONObject ->
                try {
                    val ar = jsonObject.getJSONArray("data")
                    for (i in 0 until ar.length()) {
                        val obj = ar.getJSONObject(i)
                        val item = TextItem()
                        item.setText(obj.getString("text_message"))
                        item.setKind(1)
                        AppConfig.getTextItemList().add(item)
                        // adCounter survives across loads. Starting from zero, 7 texts give 8
                        // entries, with the kind 2 placeholder at index 6.
                        adCounter++
                        // after every six texts a placeholder item of kind 2 is inserted
                        if (adCounter == 6) {
                            val nad = TextItem()
                            nad.setKind(2)
                            AppConfig.getTextItemList().add(nad)
                            adCounter = 0
                        }
                    }
                    // The adapter is set even when data is empty, which gives an empty list with
                    // no separate empty view.
                    recyclerView?.adapter = TextAdapter(context!!, AppConfig.getTextItemList())
                    progressDialog?.dismiss()
                } catch (jex: JSONException) {
                    progressDialog?.dismiss()
                }
            }
            val errorListener = p_2.a_2 { progressDialog?.dismiss() }
            val request = TextRequest(url, params, successListener, errorListener)
            request.b0(false)
            n_2.a(context!!).a(request)
        } else {
            // Offline, only the connection layout is shown, and the retry text calls loadTexts
            // again.
            connectionLayout?.visibility = View.VISIBLE
        }
    }


    class TextRequest(
        url: String, params: HashMap<String, String>,
        listener: p_2.b_2<JSONObject>,
        errorListener: p_2.a_2
    ) : JsonRequest(1, url, params, listener, errorListener)

    fun openSearch(v: View) {
        onBackPressed()
    }
}
