/*
 * Receives an update broadcast that carries a version, a force flag, dialog text and a download
 * link. It shows an update dialog on a weakly held Activity and downloads the APK through
 * DownloadManager. A forced update starts the download at once, alongside its dialog; an optional
 * update starts it only from the dialog's click listener. startDownload queues the file for the
 * public Downloads folder and records the download id and target path in the "album" shared
 * preferences.
 */
package app.update

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.File
import java.lang.ref.WeakReference

class DownloadReceiver(activity: Activity) : BroadcastReceiver() {

    /**
     * Held weakly so the receiver does not keep the Activity alive; once the Activity is
     * collected, broadcasts are ignored.
     */
    private val activityRef = WeakReference<Activity>(activity)

    fun startDownload(activity: Activity, version: String?, downloadLink: String?) {
        // Without storage permission, this call only asks for it and returns, so nothing is
        // queued; the download must be started again after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 18)
            return
        }
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val apkFile = File(folder, "album_$version.apk")
        // Rejects names that lead out of Downloads: a version of "/../../x" resolves outside the
        // folder, so the method returns without downloading. A null version gives album_null.apk.
        if (!apkFile.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
            return
        }
        // Deletes any earlier file at this path so the download writes a fresh one.
        if (apkFile.exists()) {
            apkFile.delete()
        }
        val request = DownloadManager.Request(Uri.parse(downloadLink))
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationUri(Uri.fromFile(apkFile))
        // Wi-Fi only and no roaming, so on mobile data the download stays queued.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        request.setAllowedOverRoaming(false)
        request.allowScanningByMediaScanner()
        request.setMimeType("application/vnd.android.package-archive")
        request.setTitle("骆驼相册")
        request.setDescription("v$version")
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(request)
        // downloadId keeps only the latest id, while each path is stored under its own key; for
        // example, id 42 gives the key apk42.
        activity.getSharedPreferences("album", Context.MODE_PRIVATE)
            .edit()
            .putLong("downloadId", id)
            .putString("apk$id", apkFile.absolutePath)
            .apply()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            val version = it.getStringExtra("lastVersion")
            val force = it.getBooleanExtra("updateForce", false)
            val title = it.getStringExtra("title")
            val content = it.getStringExtra("content")
            val downloadLink = it.getStringExtra("downloadLink")

            activityRef.get()?.let {
                // Forced updates download at once; optional ones wait for the dialog listener.
                if (force) {
                    UpdateDialog.showForceDialog(it, title, content)
                    startDownload(it, version, downloadLink)
                } else {
                    UpdateDialog.showUpdateDialog(
                        it, title, content,
                        DownloadConfirmListener(it, force, title, content, version, downloadLink, this@DownloadReceiver)
                    )
                }
            }
        }
    }

    private class DownloadConfirmListener(
        private val activity: Activity, force: Boolean, title: String?,
        content: String?, private val version: String?, private val downloadLink: String?,
        private val receiver: DownloadReceiver
    ) : DialogInterface.OnClickListener {
        /**
         * Starts the download for any button given this listener, whatever the value of which.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            receiver.startDownload(activity, version, downloadLink)
        }
    }

}
