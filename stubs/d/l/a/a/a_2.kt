// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the service
// config and its builder.
package d.l.a.a

class a_2(val region: String?, val https: Boolean) {

    class b_2 {
        private var region: String? = null
        private var https = false

        fun s(region: String) = apply { this.region = region }

        fun q(https: Boolean) = apply { this.https = https }

        fun p() = a_2(region, https)
    }
}
