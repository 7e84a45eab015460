// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the service.
// A folder, cos/<bucket>/<key> under the app's files dir, stands in for the COS server.
package com.tencent.cos.xml

import android.content.Context
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.qcloud.core.auth.SessionCredentialProvider
import java.io.File
import java.io.IOException

class CosXmlService(private val context: Context?, val config: CosXmlServiceConfig, private val credentials: SessionCredentialProvider) {

    /** Fetches credentials, then stores the request's source file as its key in its bucket. */
    fun putObject(request: PutObjectRequest) {
        credentials.fetch()
        val filesDir = context?.filesDir ?: throw CosXmlClientException("no context")
        try {
            val target = File(filesDir, "cos/${request.bucket}/${request.key}")
            target.parentFile?.mkdirs()
            File(request.srcPath).copyTo(target, overwrite = true)
        } catch (e: IOException) {
            throw CosXmlClientException("can't store ${request.srcPath}", e)
        }
    }
}
