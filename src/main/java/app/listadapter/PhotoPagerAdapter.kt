/*
 * Pages through VideoTag items in a ViewPager, where each page shows either an image or a native
 * ad. instantiateItem inflates one page layout that holds both an ad area and a data area. It
 * shows one area and hides the other according to the item's tagType, then adds the page to the
 * pager. The inflated page view itself serves as the page's key object: isViewFromObject matches
 * it by identity and destroyItem removes it.
 */
package app.listadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.status.AppConfig
import app.status.VideoTag
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.ixnotor.bjpvs.R

class PhotoPagerAdapter(private val context: Context, private val items: ArrayList<VideoTag>) :
    PagerAdapter() {
    private fun bindNativeAd(template: TemplateView, nativeAd: NativeAd) {
        val styles = NativeTemplateStyle.Builder().build()
        template.setStyles(styles)
        template.setNativeAd(nativeAd)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    /**
     * The container is cast to ViewGroup for inflating and to ViewPager for adding, so it has to
     * be a ViewPager.
     */
    override fun instantiateItem(container: View, position: Int): Any {
        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = mLayoutInflater.inflate(R.layout.row_pager,
            container as ViewGroup,false)
        val imgPager:ImageView = itemView.findViewById(R.id.imgviewphotos)
        val layoutAdv = itemView.findViewById<RelativeLayout>(R.id.layoutAdv)
        val layoutData = itemView.findViewById<RelativeLayout>(R.id.layoutData)
        val myTemplate: TemplateView = itemView.findViewById(R.id.my_template)
        // A tagType of 2 marks an ad page; a native ad is requested each time this page is
        // created, and bindNativeAd fills the template once the ad loads.
        if (items[position].tagType==2){
            layoutAdv.visibility=View.VISIBLE
            layoutData.visibility=View.GONE
            AdLoader.Builder(context, AppConfig.nativeAdId())
                .forNativeAd { nativeAd -> bindNativeAd(myTemplate, nativeAd) }.build().loadAd(AdRequest.Builder().build())
        }else{
            layoutAdv.visibility=View.GONE
            layoutData.visibility=View.VISIBLE
            // For image pages, tagName is the source that Glide loads into the page's image view.
            Glide.with(context).load(items[position].tagName).into(imgPager)

        }


        (container as ViewPager).addView(itemView)
        return itemView
    }

    /**
     * The cast requires the root view of row_pager to be a RelativeLayout, because the key object
     * is that inflated root.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}
