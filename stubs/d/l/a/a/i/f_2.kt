// Stand-in for the Tencent COS SDK (not served), under the names AlbumCosPlugin calls: the transfer
// config (its sizes are kept; the stand-in stores each file whole) and its builder.
package d.l.a.a.i

class f_2(val sizes: List<Long>) {

    class a_2 {
        private val sizes = LongArray(4)

        fun f(size: Long) = apply { sizes[0] = size }

        fun h(size: Long) = apply { sizes[1] = size }

        fun g(size: Long) = apply { sizes[2] = size }

        fun i(size: Long) = apply { sizes[3] = size }

        fun e() = f_2(sizes.toList())
    }
}
