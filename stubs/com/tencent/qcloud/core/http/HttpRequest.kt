// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: an HTTP request
// and its builder.
package com.tencent.qcloud.core.http

import java.net.URL

class HttpRequest<T>(val url: URL?, val method: String) {

    class Builder<T> {
        private var url: URL? = null
        private var method = "GET"

        fun url(url: URL) = apply { this.url = url }

        fun method(method: String) = apply { this.method = method }

        fun build() = HttpRequest<T>(url, method)
    }
}
