package app.album

import android.app.AlertDialog
import android.os.Looper
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The start example: starts MainActivity under Robolectric, as Android does, and plays Dart. Each
 * line of the file named by -Dcalls is "channel method {arguments as JSON}"; it is sent through the
 * engine's messenger and its reply printed, with any dialog the app then shows. $CREDENTIALS in a
 * line is the address of a loopback server that hands out COS credentials.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val credentials = CredentialServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var lastDialog: AlertDialog? = null
        File(System.getProperty("calls")).forEachLine { line ->
            if (line.isBlank() || line.startsWith("#")) return@forEachLine
            val call = line.replace("\$CREDENTIALS", credentials.address)
            val (channel, method, json) = call.split(" ", limit = 3)
            val arguments = JSONObject(json)
            println("> $call")
            val reply = activity.call(channel, method, arguments.keys().asSequence().associateWith { arguments.get(it) }).await()
            println(when {
                reply.notImplemented -> "< not implemented"
                reply.answered -> "< ${reply.value}"
                else -> "< no reply"
            })
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
                println("  dialog: ${shadowOf(dialog).title} / ${shadowOf(dialog).message}")
                lastDialog = dialog
            }
        }
        credentials.stop()
    }
}
