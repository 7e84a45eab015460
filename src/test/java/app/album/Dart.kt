/*
 * Plays Dart's side for the tests and the example. call sends one method call over a channel of
 * the activity's engine and returns a Reply, and the channel names are shared constants.
 * CredentialServer serves fixed COS credentials over loopback, with a status that a test may
 * change between calls.
 */
package app.album

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** Dart's side of the channels: one call, and its reply once the main looper delivers it. */
class Reply : MethodChannel.Result {
    var answered = false
    var notImplemented = false
    var value: Any? = null

    override fun success(result: Any?) {
        answered = true
        value = result
    }

    override fun notImplemented() {
        answered = true
        notImplemented = true
    }

    /**
     * Polls for up to five seconds, idling the main looper each turn so that replies posted there
     * by background work get delivered. It returns the Reply even if it is still unanswered, so
     * callers check answered themselves.
     */
    fun await(): Reply {
        val deadline = System.currentTimeMillis() + 5000
        while (!answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!answered) Thread.sleep(10)
        }
        return this
    }
}

const val COS = "com.jiangqiantech.album.plugin_COS"
const val UPDATE = "com.jiangqiantech.album.plugin_update"
const val WX = "com.jiangqiantech.album.plugin_wx"

fun MainActivity.call(channel: String, method: String, arguments: Any? = emptyMap<String, Any>()): Reply =
    Reply().also { flutterEngine!!.dartExecutor.send(channel, MethodCall(method, arguments), it) }

/** A loopback server that hands out COS credentials at [address], answering with [status]. */
class CredentialServer(var status: Int = 200) {
    /**
     * Port 0 lets the system pick a free port, and address reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sts") { exchange ->
            val body = """{"tmpSecretId":"id","tmpSecretKey":"key"}""".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    val address get() = "http://127.0.0.1:${server.address.port}/sts"

    fun stop() = server.stop(0)
}
