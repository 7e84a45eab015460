// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: an HTTP request
// and its builder.
package d.l.b.a.c

import java.net.URL

class f_2<T>(val url: URL?, val method: String) {

    class a_2<T> {
        private var url: URL? = null
        private var method = "GET"

        fun o(url: URL) = apply { this.url = url }

        fun h(method: String) = apply { this.method = method }

        fun d() = f_2<T>(url, method)
    }
}
