// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the upload listener.
package d.l.a.a.g

interface b_2 {
    /** The upload failed. */
    fun a(request: d.l.a.a.h.a_2?, clientException: d.l.a.a.f.a_2?, serviceException: d.l.a.a.f.b_2?)

    /** The upload succeeded. */
    fun b(request: d.l.a.a.h.a_2?, result: d.l.a.a.h.b_2?)
}
