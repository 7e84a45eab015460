// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the put-object
// request.
package com.tencent.cos.xml.model.`object`

import com.tencent.cos.xml.model.CosXmlRequest

class PutObjectRequest(bucket: String, key: String, val srcPath: String) : CosXmlRequest(bucket, key) {
    var region: String? = null
        private set
    var needMD5 = false
        private set

    fun setRegion(region: String) {
        this.region = region
    }

    fun setNeedMD5(needMD5: Boolean) {
        this.needMD5 = needMD5
    }
}
