// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: a request and a
// request's result.
package d.l.a.a.h

open class a_2(val bucket: String, val key: String)

class b_2(val request: a_2)
