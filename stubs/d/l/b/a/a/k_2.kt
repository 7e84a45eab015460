// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the source of
// temporary credentials: the answer to its request.
package d.l.b.a.a

import d.l.b.a.c.f_2
import java.io.IOException
import java.net.HttpURLConnection

class k_2(private val request: f_2<*>) {

    /** Sends the request; a 2xx answer's body is the credentials, anything else a client exception. */
    fun fetch(): String {
        try {
            val connection = request.url!!.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw d.l.a.a.f.a_2("credentials answered $code")
                }
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw d.l.a.a.f.a_2("credentials failed", e)
        }
    }
}
