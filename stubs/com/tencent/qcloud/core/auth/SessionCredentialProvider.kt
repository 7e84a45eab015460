// Stand-in for the Tencent COS SDK (not served), with the members AlbumCosPlugin calls: the source of
// temporary credentials: the answer to its request.
package com.tencent.qcloud.core.auth

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.qcloud.core.http.HttpRequest
import java.io.IOException
import java.net.HttpURLConnection

class SessionCredentialProvider(private val request: HttpRequest<String>) {

    /** Sends the request; a 2xx answer's body is the credentials, anything else a client exception. */
    fun fetch(): String {
        try {
            val connection = request.url!!.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw CosXmlClientException("credentials answered $code")
                }
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw CosXmlClientException("credentials failed", e)
        }
    }
}
