// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the put-object
// request.
package d.l.a.a.h.c

class o(bucket: String, key: String, val srcPath: String) : d.l.a.a.h.a_2(bucket, key) {
    var region: String? = null
        private set
    var flag = false
        private set

    fun v(region: String) {
        this.region = region
    }

    fun t(flag: Boolean) {
        this.flag = flag
    }
}
