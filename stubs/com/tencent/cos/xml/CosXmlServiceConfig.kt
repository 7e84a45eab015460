// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the service
// config and its builder.
package com.tencent.cos.xml

class CosXmlServiceConfig(val region: String?, val https: Boolean) {

    class Builder {
        private var region: String? = null
        private var https = false

        fun setRegion(region: String) = apply { this.region = region }

        fun isHttps(https: Boolean) = apply { this.https = https }

        fun builder() = CosXmlServiceConfig(region, https)
    }
}
