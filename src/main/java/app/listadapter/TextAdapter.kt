/*
 * Lists text statuses in a RecyclerView with native ad rows mixed in. Items whose kind is 2 become
 * view type 1: they use the text ad template layout, and an ad request fills them at bind time.
 * Every other item becomes view type 0: its text is shown in a row, and a tap on that row is
 * reported to the hosting TextActivity.
 */
package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.status.AppConfig
import app.status.TextItem
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.TextActivity

class TextAdapter(context: Context, quotesDataList: ArrayList<TextItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private val items: ArrayList<TextItem>
    override fun getItemCount(): Int {
        return items.size
    }

    private fun bindNativeAd(textHolder: TextHolder, nativeAd: NativeAd) {
        val styles = NativeTemplateStyle.Builder().build()
        textHolder.adTemplate.setStyles(styles)
        textHolder.adTemplate.setNativeAd(nativeAd)
    }

    /**
     * Taps reach TextActivity.onItemClick only when the adapter was built with that activity as
     * its context; with any other context they are dropped.
     */
    private fun onItemClick(position: Int, view: View) {
        if (context is TextActivity) {
            (context as TextActivity).onItemClick(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: kind 2 gives 1 (an ad row), while kind 0 or 5 gives 0 (a text row).
        return if (items[position].kind == 2) 1 else 0
    }
    /**
     * Wraps both the text row and the ad template layout, so R.id.textview must exist in each,
     * because the cast of a missing view fails.
     */
    inner class TextHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView
        val adTemplate: TemplateView

        init {
            textView = view.findViewById<View>(R.id.textview) as TextView
            adTemplate = view.findViewById(R.id.my_template)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val textHolder = holder as TextHolder
                textHolder.textView.text = items[position].text
                // The listener captures the position at bind time, and each bind replaces the
                // listener set earlier on that text view.
                textHolder.textView.setOnClickListener { view -> onItemClick(position, view) }
            }
            1 -> {
                val textHolder = holder as TextHolder
                // Every bind of an ad row, including when it scrolls back into view, sends a new
                // ad request into this holder.
                AdLoader.Builder(context, AppConfig.nativeAdId()).forNativeAd { nativeAd -> bindNativeAd(textHolder, nativeAd) }
                    .build().loadAd(AdRequest.Builder().build())
            }
            else -> {
                val textHolder = holder as TextHolder
                textHolder.textView.text = items[position].text
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 inflates the native text ad template; every other type inflates the plain
        // text status row.
        return when (viewType) {
            0 -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_textstatus, parent, false)
                TextHolder(mView)
            }
            1 -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.new_native_text_tamplate, parent, false)
                TextHolder(mView)
            }
            else -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_textstatus, parent, false)
                TextHolder(mView)
            }
        }
    }

    init {
        this.context = context
        // The caller's list is kept by reference rather than copied.
        items = quotesDataList
    }

    companion object
}
