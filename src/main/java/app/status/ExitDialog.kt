/*
 * Shows the exit layout as a dialog owned by the given activity, with a three-column grid of the
 * apps in AppConfig.mapList and labels for rate, exit and cancel. All three labels share one click
 * handler, which picks the action by view id.
 */
package app.status

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listadapter.AppListAdapter
import com.ixnotor.bjpvs.R

/**
 * The exit screen's content as a dialog over [activity]: more apps, rate, exit, and cancel, which
 * only closes the dialog.
 */
class ExitDialog(private val activity: Activity) : Dialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        val adsList = findViewById<RecyclerView>(R.id.listAdv)
        adsList.layoutManager = GridLayoutManager(activity, 3)
        adsList.itemAnimator = DefaultItemAnimator()
        // The adapter is given AppConfig.mapList as it stands when the dialog is created.
        adsList.adapter = AppListAdapter(activity, AppConfig.mapList)
        findViewById<View>(R.id.lblRate).setOnClickListener(this)
        findViewById<View>(R.id.lblExit).setOnClickListener(this)
        findViewById<View>(R.id.lblCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Rating leaves the dialog open and builds the store link from this app's own package
            // name.
            R.id.lblRate -> activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
            R.id.lblExit -> {
                dismiss()
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so the app leaves. Cancel, by contrast, only dismisses the dialog.
                activity.finishAffinity()
            }
            R.id.lblCancel -> dismiss()
        }
    }
}
