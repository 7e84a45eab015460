// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the transfer
// manager and its upload task. All uploads run one at a time on one background worker.
package com.tencent.cos.xml.transfer

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import java.util.concurrent.Executors

class TransferManager(private val service: CosXmlService, val config: TransferConfig) {

    fun upload(request: PutObjectRequest, uploadId: String?) = COSXMLUploadTask(service, request)

    companion object {
        internal val worker = Executors.newSingleThreadExecutor { Thread(it, "cos-upload").apply { isDaemon = true } }
    }
}

class COSXMLUploadTask(private val service: CosXmlService, private val request: PutObjectRequest) {

    /** Starts the upload; [listener] hears of it on the worker. */
    fun setCosXmlResultListener(listener: CosXmlResultListener) {
        TransferManager.worker.execute {
            try {
                service.putObject(request)
                listener.onSuccess(request, CosXmlResult(request))
            } catch (e: CosXmlClientException) {
                listener.onFail(request, e, null)
            }
        }
    }
}
