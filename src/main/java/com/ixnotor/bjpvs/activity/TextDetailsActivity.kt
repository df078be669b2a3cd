/*
 * Shows the texts of AppConfig.textItemList one per page in a ViewPager, starting at the index
 * passed as pos, and shares the current page's text. onCreate binds the pager to the shared list.
 * It registers this activity as the page listener and as the click listener of all five buttons.
 * onPageSelected keeps currentPosition in step with the visible page and hides the buttons on kind
 * 2 placeholders. onClick reads the text at currentPosition to copy it or put it in a send intent.
 */
package com.ixnotor.bjpvs.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.listadapter.TextPagerAdapter
import app.status.AppConfig
import com.ixnotor.bjpvs.R
import androidx.appcompat.app.AppCompatActivity

class TextDetailsActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var facebookButton: ImageView? = null
    private var moreButton: ImageView? = null
    private var copyButton: ImageView? = null
    private var pager: ViewPager? = null
    private var pagerAdapter: TextPagerAdapter? = null
    private var buttonLayout: LinearLayout? = null
    private var context: Context? = null
    /**
     * Index from the intent extra pos, or 0 when it is absent.
     */
    private var startPosition: Int = 0
    /**
     * Updated only by onPageSelected; every button action reads the text at this index.
     */
    private var currentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)
        context = this
        startPosition = getIntent().getIntExtra("pos", 0)
        currentPosition = startPosition
        copyButton = findViewById(R.id.btnCopy) as ImageView?
        whatsappButton = findViewById(R.id.btnWhatsapp) as ImageView?
        instaButton = findViewById(R.id.btnInsta) as ImageView?
        facebookButton = findViewById(R.id.btnFb) as ImageView?
        moreButton = findViewById(R.id.btnMore) as ImageView?
        buttonLayout = findViewById<View>(R.id.layoutButton) as LinearLayout?
        val layoutAdv = findViewById<View>(R.id.layoutAdv) as RelativeLayout?
        pager = findViewById<View>(R.id.pager) as ViewPager?
        pagerAdapter = TextPagerAdapter(context!!, AppConfig.textItemList)
        pager?.adapter = pagerAdapter
        // The listener is added after setCurrentItem, so onPageSelected does not run for the
        // starting page and the buttons keep their initial visibility until the page changes.
        pager?.setCurrentItem(startPosition)
        pager?.addOnPageChangeListener(this)
        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
    }


    /**
     * Ends this screen directly, returning to the text list.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Left empty, like onPageScrolled; only onPageSelected of the listener is used.
     */
    override fun onPageScrollStateChanged(i: Int) {

    }

    // share buttons are hidden on placeholder pages (kind 2)
    override fun onPageSelected(i: Int) {
        currentPosition = i
        if (AppConfig.textItemList.get(currentPosition).kind == 2) {
            buttonLayout?.visibility = View.GONE
        } else {
            buttonLayout?.visibility = View.VISIBLE
        }
    }

    override fun onPageScrolled(i: Int, f: Float, i1: Int) {

    }

    override fun onClick(view: View?) {

        // Each branch acts on the text of the current page. onPageSelected hides the buttons on
        // kind 2 placeholder pages.
        val id = view?.id
        if (id != null && id == R.id.btnCopy) {
            // The clip holds the raw message and is set only when the clipboard service is found.
            val clipboard: ClipboardManager? =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("text", AppConfig.textItemList[currentPosition].text)
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip)
                    }
                    Toast.makeText(this@TextDetailsActivity, "Text Copied", Toast.LENGTH_SHORT).show()
        } else if (id != null && id == R.id.btnWhatsapp) {
            val intent = Intent()
            intent.setAction("android.intent.action.SEND")
            // setPackage limits the intent to WhatsApp; when it is not installed, startActivity
            // throws ActivityNotFoundException and a toast is shown instead.
            intent.setPackage("com.whatsapp")
            intent.setType("text/plain")
            intent.putExtra("android.intent.extra.TEXT", AppConfig.textItemList[currentPosition].text)
            try {
                this@TextDetailsActivity.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
            }

        } else if (id != null && id == R.id.btnInsta) {
            val intent2 = Intent()
            intent2.setAction("android.intent.action.SEND")
            intent2.setPackage("com.instagram.android")
            intent2.putExtra("android.intent.extra.TEXT", AppConfig.textItemList[currentPosition].text)
            intent2.setType("text/plain")
            // Instagram and Facebook follow the WhatsApp pattern with their own package names,
            // plus a read-URI grant flag.
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                this@TextDetailsActivity.startActivity(intent2)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(getApplicationContext(), "Instagram Not Installed", Toast.LENGTH_SHORT).show()
            }

        } else if (id != null && id == R.id.btnFb) {
            val intent3 = Intent()
            intent3.setAction("android.intent.action.SEND")
            intent3.setPackage("com.facebook.katana")
            intent3.putExtra("android.intent.extra.TEXT", AppConfig.textItemList[currentPosition].text)
            intent3.setType("text/plain")
            intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                this@TextDetailsActivity.startActivity(intent3)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(getApplicationContext(), "Facebook Not Installed", Toast.LENGTH_SHORT).show()
            }

        } else if (id != null && id == R.id.btnMore) {
            val intent4 = Intent()
            intent4.setAction("android.intent.action.SEND")
            intent4.setType("text/plain")
            intent4.putExtra("android.intent.extra.TEXT", AppConfig.textItemList[currentPosition].text)
            // No package is set, so the system chooser lets the user pick any app that accepts
            // plain text.
            startActivity(Intent.createChooser(intent4, "Share Text"))
        }
    }

    fun openSearch(v: View) {
        // Finishes through onBackPressed, the same as the back key.
        onBackPressed()
    }
}
