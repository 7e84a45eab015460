package app.update

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * The update notice's dialogs.
 */
object UpdateDialog {

    /** Title and content, a confirm button that calls [listener], and one that only closes it. */
    fun showUpdateDialog(activity: Activity, title: String?, content: String?, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton("立即更新", listener)
            .setNegativeButton("以后再说", null)
            .show()
    }

    /** Title and content in a dialog that can't be cancelled; the download starts beside it. */
    fun showForceDialog(activity: Activity, title: String?, content: String?) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .setCancelable(false)
            .show()
    }
}
