package app.listadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.status.AppConfig
import app.status.VideoItem
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.SearchActivity

/**
 * Search results grid; entries with type 2 become native ad rows, and a tap on a thumbnail goes
 * to SearchActivity.onItemClick.
 */
class SearchAdapter(private val activity: SearchActivity, private val items: ArrayList<VideoItem>) :
    RecyclerView.Adapter<SearchAdapter.SearchHolder>() {

    inner class SearchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLabel: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        val adTemplate: TemplateView = view.findViewById(R.id.my_template)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position].type == 2) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val layout = if (viewType == 1) R.layout.new_native_template else R.layout.row_latest
        return SearchHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            AdLoader.Builder(activity, AppConfig.nativeAdId()).forNativeAd { nativeAd ->
                holder.adTemplate.setStyles(NativeTemplateStyle.Builder().build())
                holder.adTemplate.setNativeAd(nativeAd)
            }.build().loadAd(AdRequest.Builder().build())
        } else {
            holder.titleLabel.text = items[position].name
            Glide.with(activity).load(items[position].thumbnail).into(holder.image)
            holder.image.setOnClickListener { activity.onItemClick(position) }
        }
    }
}
