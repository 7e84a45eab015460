// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the transfer
// config (its sizes are kept; the stand-in stores each file whole) and its builder.
package com.tencent.cos.xml.transfer

class TransferConfig(val sizes: List<Long>) {

    class Builder {
        private val sizes = LongArray(4)

        fun setDividsionForCopy(size: Long) = apply { sizes[0] = size }

        fun setSliceSizeForCopy(size: Long) = apply { sizes[1] = size }

        fun setDivisionForUpload(size: Long) = apply { sizes[2] = size }

        fun setSliceSizeForUpload(size: Long) = apply { sizes[3] = size }

        fun build() = TransferConfig(sizes.toList())
    }
}
