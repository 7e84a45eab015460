/*
 * Drives the update plug-in through its channel. showUpdate should answer null at once and show a
 * dialog with the given title and content. The APK download is queued with DownloadManager only
 * when the user confirms, or at once for a forced update, and only with the storage permission
 * granted. Queuing leaves the download id and the APK's path in the album shared preferences.
 */
package app.update

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import app.album.MainActivity
import app.album.UPDATE
import app.album.call
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Robolectric's shadow of the system DownloadManager records each enqueued request, so the
     * tests read the count and the details from it.
     */
    private val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @After
    fun destroy() {
        controller.destroy()
    }

    /**
     * Passing grant as false leaves WRITE_EXTERNAL_STORAGE ungranted, the path that must ask for
     * permission instead of downloading.
     */
    private fun showUpdate(force: Boolean, grant: Boolean = true): AlertDialog {
        if (grant) {
            shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val reply = activity.call(UPDATE, "showUpdate", mapOf("lastVersion" to "2.1.0", "lastVersionCode" to 210,
            "updateForce" to force, "title" to "New 2.1.0", "content" to "Faster uploads",
            "downloadLink" to "https://downloads.test/album.apk"))
        // Idling lets any work posted to the main looper run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reply.answered)
        assertNull(reply.value)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("New 2.1.0", shadowOf(dialog).title)
        assertEquals("Faster uploads", shadowOf(dialog).message)
        return dialog
    }

    private fun assertQueued() {
        assertEquals(1, downloads.requestCount)
        val prefs = activity.getSharedPreferences("album", Context.MODE_PRIVATE)
        // The id stored under downloadId selects the queued request, and apk<id> should hold the
        // APK's absolute path.
        val id = prefs.getLong("downloadId", -1)
        val request = shadowOf(downloads.getRequest(id))
        // The name is album_ plus lastVersion, in the public Downloads folder, so 2.1.0 gives
        // album_2.1.0.apk.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "album_2.1.0.apk")
        assertEquals("https://downloads.test/album.apk", request.uri.toString())
        assertEquals(apk.path, request.destination.path)
        assertEquals(apk.absolutePath, prefs.getString("apk$id", null))
        assertEquals("骆驼相册", request.title)
        assertEquals("v2.1.0", request.description)
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.allowedNetworkTypes)
    }

    @Test
    fun confirmingTheUpdateQueuesTheApkAndClosingQueuesNothing() {
        // The negative button must queue nothing. A second dialog is then shown to test the
        // positive button.
        showUpdate(force = false).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, downloads.requestCount)

        showUpdate(force = false).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertQueued()
    }

    @Test
    fun aForcedUpdateQueuesAtOnceBehindADialogThatCantBeCancelled() {
        val dialog = showUpdate(force = true)
        // The forced dialog can't be dismissed, and the download is queued without any click.
        assertFalse(shadowOf(dialog).isCancelable)
        assertQueued()
    }

    @Test
    fun withoutTheStoragePermissionItAsksAndQueuesNothing() {
        showUpdate(force = true, grant = false)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(18, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            asked.requestedPermissions)
        assertEquals(0, downloads.requestCount)
        // No download id is stored when nothing is queued.
        assertNull(activity.getSharedPreferences("album", Context.MODE_PRIVATE).all["downloadId"])
    }
}
