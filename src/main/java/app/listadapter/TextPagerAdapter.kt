/*
 * Builds ViewPager pages for a list of TextItem entries: instantiateItem inflates one page per
 * position and destroyItem removes it. Every page layout holds both an ad area and a text area.
 * Kind 2 shows the ad area and loads a native ad into it; any other kind fills the text view. The
 * inflated view itself is the page key, and isViewFromObject matches it by identity.
 */
package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.status.AppConfig
import app.status.TextItem
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.ixnotor.bjpvs.R

/**
 * One page per TextItem: kind 2 pages show a native ad, all others the text.
 */
class TextPagerAdapter(private val context: Context, private val items: ArrayList<TextItem>) : PagerAdapter() {

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, o: Any): Boolean = view === o

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_text_pager, container, false)
        val template: TemplateView = itemView.findViewById(R.id.my_template)
        if (items[position].kind == 2) {
            itemView.findViewById<View>(R.id.layoutAdv).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.layoutData).visibility = View.GONE
            // A new ad request is made each time this page is instantiated, so paging away and
            // back loads another ad. The template is styled and filled only when the ad arrives in
            // the callback.
            AdLoader.Builder(context, AppConfig.nativeAdId()).forNativeAd { nativeAd ->
                template.setStyles(NativeTemplateStyle.Builder().build())
                template.setNativeAd(nativeAd)
            }.build().loadAd(AdRequest.Builder().build())
        } else {
            itemView.findViewById<TextView>(R.id.textview).text = items[position].text
        }
        // The page must be added to the container here, because destroyItem later removes the same
        // view object this method returns.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
