/*
 * Lists video items in a RecyclerView and mixes ordinary rows with native ad slots.
 * getItemViewType maps items whose type is 2 to view type 1 and every other item to view type 0.
 * From that type, onCreateViewHolder picks either the ad template layout or the video row layout.
 * onBindViewHolder then either fills the title and thumbnail or starts a native ad request that
 * fills the template when the ad arrives. Taps on a thumbnail go back to the owning fragment, and
 * only a LatestFragment or a PopularFragment acts on them.
 */
package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.latest.LatestFragment
import app.latest.PopularFragment
import app.status.AppConfig
import app.status.VideoItem
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.ixnotor.bjpvs.R

class LatestAdapter(context: Context, videoList: ArrayList<VideoItem>, fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private val items: ArrayList<VideoItem>
    private val fragment: Fragment

    /**
     * Runs from the ad loader's callback: it applies a default template style and then gives the
     * loaded ad to the row's template view.
     */
    private fun bindNativeAd(latestHolder: LatestHolder, nativeAd: NativeAd) {
        val style = NativeTemplateStyle.Builder().build()
        latestHolder.adTemplate.setStyles(style)
        latestHolder.adTemplate.setNativeAd(nativeAd)
    }

    /**
     * Chooses the callback by the fragment's runtime type; with any other kind of fragment the tap
     * does nothing.
     */
    private fun onItemClick(position: Int, view: View) {
        if (fragment is LatestFragment) {
            val latestFragment = fragment
            latestFragment.onVideoSelected(position)
        } else if (fragment is PopularFragment) {
            val popularFragment = fragment
            popularFragment.onVideoClick(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: an item with type 2 gives 1 (an ad row), while an item with type 0 or 3 gives 0
        // (a video row).
        return if (items[position].type == 2) 1 else 0
    }

    /**
     * One holder class wraps both the video row and the ad template layout, so the title and image
     * lookups must succeed in each, because casting a missing view fails.
     */
    inner class LatestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLabel: TextView
        val image: ImageView
        val adTemplate: TemplateView

        init {
            titleLabel = view.findViewById<View>(R.id.lblTitle) as TextView
            image = view.findViewById<View>(R.id.image) as ImageView
            adTemplate = view.findViewById(R.id.my_template)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                // The listener captures the position at bind time; each new bind replaces the
                // earlier listener on that image view.
                val latestHolder = holder as LatestHolder
                latestHolder.titleLabel.text = items[position].name
                Glide.with(context).load(items[position].thumbnail).into(latestHolder.image)
                latestHolder.image.setOnClickListener { view -> onItemClick(position, view) }
            }
            1 -> {
                val latestHolder = holder as LatestHolder
                // Each bind of an ad row starts a new request, and when the callback runs the ad
                // goes into the holder captured here.
                AdLoader.Builder(context, AppConfig.nativeAdId()).forNativeAd { nativeAd -> bindNativeAd(latestHolder, nativeAd) }
                    .build().loadAd(AdRequest.Builder().build())
            }
            else -> {
                val latestHolder = holder as LatestHolder
                latestHolder.titleLabel.text = items[position].name
                Glide.with(context).load(items[position].thumbnail).into(latestHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                // View type 1 inflates the native ad template; every other type inflates the video
                // row layout.
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
                return LatestHolder(mView)
            }
            1 -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.new_native_template, parent, false)
                return LatestHolder(mView)
            }
            else -> {
                val mView: View = LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
                return LatestHolder(mView)
            }
        }
    }

    init {
        this.context = context
        // The list is kept by reference, so changes the caller makes to it show through here.
        items = videoList
        this.fragment = fragment
    }

    companion object
}
