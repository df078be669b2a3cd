/*
 * Shows a short preview of wallpapers from VideoTag items, capped at five rows, with ad slots
 * among them. Items whose tagType is 2 map to view type 1: they get the wallpaper ad template,
 * which a native ad request fills at bind time. All other items map to view type 0: they load
 * tagName through Glide and report taps to the hosting WallpaperActivity. The class is open, so
 * subclasses can override its overridable members.
 */
package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.status.AppConfig
import app.status.VideoTag
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.ixnotor.bjpvs.R
import com.ixnotor.bjpvs.activity.WallpaperActivity

open class WallpaperAdapter(context: Context, wallpaperList: ArrayList<VideoTag>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private val items: ArrayList<VideoTag>

    private fun bindNativeAd(wallpaperHolder: WallpaperHolder, nativeAd: NativeAd) {
        val style = NativeTemplateStyle.Builder().build()
        wallpaperHolder.adTemplate.setStyles(style)
        wallpaperHolder.adTemplate.setNativeAd(nativeAd)
    }

    private fun onItemClick(position: Int, view: View) {
        // A tap is passed on only when the context is a WallpaperActivity; with any other context
        // it is ignored.
        if (context is WallpaperActivity) {
            (context as WallpaperActivity).onItemClicked(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: tagType 2 gives 1 (an ad slot), while tagType 0 or 1 gives 0 (a wallpaper
        // image).
        return if (items[position].tagType == 2) 1 else 0
    }

    /**
     * Wraps both the wallpaper row and the ad template, so R.id.image must exist in each layout
     * for the cast to succeed.
     */
    inner class WallpaperHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView
        val adTemplate: TemplateView

        init {
            image = itemView.findViewById<View>(R.id.image) as ImageView
            adTemplate = view.findViewById(R.id.my_template)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val wallpaperHolder = holder as WallpaperHolder
                Glide.with(context).load(items[position].tagName).into(wallpaperHolder.image)
                // The click listener captures the position at bind time and replaces any listener
                // from an earlier bind.
                wallpaperHolder.image.setOnClickListener { view -> onItemClick(position, view) }
            }
            1 -> {
                val wallpaperHolder = holder as WallpaperHolder
                // A new native ad request is made on each bind of an ad slot, and the ad is shown
                // in the captured holder once it loads.
                AdLoader.Builder(context, AppConfig.nativeAdId()).forNativeAd { nativeAd -> bindNativeAd(wallpaperHolder, nativeAd) }.build().loadAd(AdRequest.Builder().build())
            }
            else -> {
                val wallpaperHolder = holder as WallpaperHolder
                Glide.with(context).load(items[position].tagName).into(wallpaperHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // View type 1 inflates the wallpaper ad template; every other type inflates the
                // home wallpaper row.
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_home_wallpaper, parent, false)
                WallpaperHolder(mView)
            }
            1 -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.new_wallpaper_tamplate, parent, false)
                WallpaperHolder(mView)
            }
            else -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_home_wallpaper, parent, false)
                WallpaperHolder(mView)
            }
        }
    }

    // Shows at most five wallpapers
    override fun getItemCount(): Int {
        // Example: with 8 items only positions 0 to 4 are bound and the rest never appear; with 3
        // items all 3 show.
        return minOf(5, items.size)
    }

    init {
        this.context = context
        // The list is kept by reference, so items the caller adds can raise the count up to the
        // cap of five.
        items = wallpaperList
    }

    companion object
}
