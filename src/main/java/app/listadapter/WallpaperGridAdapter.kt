package app.listadapter

import android.content.Context
import app.status.VideoTag

/**
 * WallpaperAdapter for the full Wallpapers grid: every wallpaper, without the home row's cap.
 */
class WallpaperGridAdapter(context: Context, private val items: ArrayList<VideoTag>) : WallpaperAdapter(context, items) {
    override fun getItemCount(): Int = items.size
}
