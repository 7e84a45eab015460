// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the transfer
// manager and its upload task. All uploads run one at a time on one background worker.
package d.l.a.a.i

import java.util.concurrent.Executors

class g_2(private val service: d.l.a.a.b_2, val config: f_2) {

    fun a(request: d.l.a.a.h.c.o, uploadId: String?) = UploadTask(service, request)

    class UploadTask(private val service: d.l.a.a.b_2, private val request: d.l.a.a.h.c.o) {

        /** Starts the upload; [listener] hears of it on the worker. */
        fun j(listener: d.l.a.a.g.b_2) {
            worker.execute {
                try {
                    service.putObject(request)
                    listener.b(request, d.l.a.a.h.b_2(request))
                } catch (e: d.l.a.a.f.a_2) {
                    listener.a(request, e, null)
                }
            }
        }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "cos-upload").apply { isDaemon = true } }
    }
}
