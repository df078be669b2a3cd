package app.listadapter

import android.content.Context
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

/**
 * The home screen's row of videos of the day: each video's thumbnail and name. Entries with type 2
 * (ad slots the Latest tab adds to the same list) become native ad rows, as in LatestAdapter.
 * SearchAdapter adds a tap on the thumbnail.
 */
open class VideoAdapter(private val context: Context, private val items: ArrayList<VideoItem>) :
    RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    inner class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLabel: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        val adTemplate: TemplateView = view.findViewById(R.id.my_template)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val layout = if (viewType == 2) R.layout.new_native_template else R.layout.row_latest
        return VideoHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        if (items[position].type == 2) {
            AdLoader.Builder(context, AppConfig.nativeAdId()).forNativeAd { nativeAd ->
                holder.adTemplate.setStyles(NativeTemplateStyle.Builder().build())
                holder.adTemplate.setNativeAd(nativeAd)
            }.build().loadAd(AdRequest.Builder().build())
            return
        }
        holder.titleLabel.text = items[position].name
        Glide.with(context).load(items[position].thumbnail).into(holder.image)
    }
}
