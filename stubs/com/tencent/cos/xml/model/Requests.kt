// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: a request and a
// request's result.
package com.tencent.cos.xml.model

open class CosXmlRequest(val bucket: String, val key: String)

class CosXmlResult(val request: CosXmlRequest)
