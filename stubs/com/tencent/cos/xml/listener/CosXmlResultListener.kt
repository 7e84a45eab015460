// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the upload listener.
package com.tencent.cos.xml.listener

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

interface CosXmlResultListener {
    /** The upload failed. */
    fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?)

    /** The upload succeeded. */
    fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?)
}
