// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the service.
// A folder, cos/<bucket>/<key> under the app's files dir, stands in for the COS server.
package d.l.a.a

import android.content.Context
import d.l.b.a.a.k_2
import java.io.File
import java.io.IOException

class b_2(private val context: Context?, val config: a_2, private val credentials: k_2) {

    /** Fetches credentials, then stores the request's source file as its key in its bucket. */
    fun putObject(request: d.l.a.a.h.c.o) {
        credentials.fetch()
        val filesDir = context?.filesDir ?: throw d.l.a.a.f.a_2("no context")
        try {
            val target = File(filesDir, "cos/${request.bucket}/${request.key}")
            target.parentFile?.mkdirs()
            File(request.srcPath).copyTo(target, overwrite = true)
        } catch (e: IOException) {
            throw d.l.a.a.f.a_2("can't store ${request.srcPath}", e)
        }
    }
}
