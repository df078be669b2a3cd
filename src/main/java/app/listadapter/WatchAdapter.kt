package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.status.VideoItem
import com.ixnotor.bjpvs.R

/**
 * The detail feeds' pages, one full-height page per item; the activity shows the video or the ad
 * of the page in view, and the buttons report to [listener] with that page's item.
 */
class WatchAdapter(
    private val context: Context,
    private val items: ArrayList<VideoItem>?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<WatchAdapter.WatchHolder>() {

    interface OnItemClickListener {
        fun onItemClick(index: Int, item: VideoItem?, v: View?)
    }

    inner class WatchHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchHolder =
        WatchHolder(LayoutInflater.from(context).inflate(R.layout.row_watch, parent, false))

    override fun onBindViewHolder(holder: WatchHolder, position: Int) {
        for (id in intArrayOf(R.id.btnDownload, R.id.btnWhatsapp, R.id.btnInsta, R.id.btnFacebook, R.id.btnShare)) {
            holder.itemView.findViewById<View>(id).setOnClickListener { v -> listener.onItemClick(position, items?.get(position), v) }
        }
    }
}
