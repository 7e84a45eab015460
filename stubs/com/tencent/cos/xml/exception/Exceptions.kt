// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: its client and
// service exceptions.
package com.tencent.cos.xml.exception

class CosXmlClientException(message: String, cause: Throwable? = null) : Exception(message, cause)

class CosXmlServiceException(message: String) : Exception(message)
