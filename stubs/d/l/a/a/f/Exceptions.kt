// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: its client and
// service exceptions.
package d.l.a.a.f

class a_2(message: String, cause: Throwable? = null) : Exception(message, cause)

class b_2(message: String) : Exception(message)
