/*
 * Bridges a Flutter method channel to Tencent COS uploads. initCos builds a TransferManager whose
 * credentials come from a GET request to an address passed from Dart. The two upload calls then
 * send several local files at once under "temp/<userId>/" keys. Each transfer's callback records
 * its outcome in a shared nullable flag while holding a lock on the call's Result. Once every flag
 * is set, a finish method posts a single reply to the main thread: a map of keys without the
 * "temp/" prefix when all parts succeeded, or null otherwise. Uploads answer null at once until
 * initCos has succeeded.
 */
package app.album.cos

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.album.log.AppLogger
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.SessionCredentialProvider
import com.tencent.qcloud.core.http.HttpRequest
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URL

/**
 * One instance owns the channel, the main-thread handler and the transfer client; the two upload
 * methods read the client, and the two finish methods post through the handler.
 */
class AlbumCosPlugin : MethodChannel.MethodCallHandler, FlutterPlugin {

    companion object {
        /**
         * The key passed in is the full object key, including the "temp/" prefix added by callers.
         * Every request gets the same region and asks for an MD5 check.
         */
        fun buildRequest(key: String, filePath: String) = PutObjectRequest("album-YOUR_APPID", key, filePath).apply {
            setRegion("ap-shanghai")
            setNeedMD5(true)
        }
    }

    /**
     * Posts replies onto the main looper, where Flutter expects Result calls to be made; it is
     * null before attach and after detach, so a transfer that ends after detach posts no reply.
     */
    private var mHandler: Handler? = null
    private var context: Context? = null
    private var methodChannel: MethodChannel? = null
    /**
     * Null until initCos succeeds; a later successful initCos replaces it, and a failed one leaves
     * the previous client in place.
     */
    private var cosClient: TransferManager? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, "com.jiangqiantech.album.plugin_COS").apply {
            setMethodCallHandler(this@AlbumCosPlugin)
        }
        mHandler = Handler(Looper.getMainLooper())
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = null
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        mHandler = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        // Every method is read as a string-to-string map, and getValue throws
        // NoSuchElementException for a missing key, so a call lacking an argument never reaches
        // init or upload code.
        val arguments = call.arguments as Map<String, String>

        // initCos answers synchronously with its Boolean, while both upload methods keep the
        // Result and answer later from a transfer callback.
        when (call.method) {
            "initCos" -> result.success(
                initCos(arguments.getValue("address"))
            )
            "uploadDynamicVideo" -> uploadDynamicVideo(
                arguments.getValue("videoPath"),
                arguments.getValue("thumb"),
                arguments.getValue("userId"),
                result
            )
            "uploadDynamicPhoto" -> uploadDynamicPhoto(
                arguments.getValue("origin"),
                arguments.getValue("normal"),
                arguments.getValue("thumb"),
                arguments.getValue("userId"),
                result
            )
            else -> result.notImplemented()
        }

    }

    /**
     * Returns false only when the address fails to parse as a URL; nothing else in this method
     * reports failure.
     */
    private fun initCos(address: String): Boolean {

        // The region set here matches the one buildRequest puts on every request.
        val cosXmlServerConfig = CosXmlServiceConfig.Builder().apply {
            setRegion("ap-shanghai")
            isHttps(true)
        }.builder()

        val url = try {
            URL(address)
        } catch (e: Exception) {
            AppLogger.w("init cos error address=$address  e-->$e")
            return false
        }

        val httpRequest = HttpRequest.Builder<String>().apply {
            url(url)
            method("GET")
        }.build()


        // The session credentials come from the GET request built above, aimed at the address Dart
        // supplied.
        val credentialProvider = SessionCredentialProvider(httpRequest)
        val cosXmlService = CosXmlService(context, cosXmlServerConfig, credentialProvider)
        // 2 MB / 1 MB transfer size settings
        val transferConfig = TransferConfig.Builder().apply {
            setDividsionForCopy(2097152L)
            setSliceSizeForCopy(2097152L)
            setDivisionForUpload(2097152L)
            setSliceSizeForUpload(1048576L)
        }.build()

        // Uploads started after this point use the new manager; tasks already returned by an
        // earlier manager keep their own listeners.
        cosClient = TransferManager(cosXmlService, transferConfig)

        AppLogger.i("android cos init $address")

        return true
    }

    /**
     * With userId "7" and origin "/cache/a.jpg", the object key is "temp/7/a.jpg" and the reply
     * maps originKeyInTemp to "7/a.jpg"; only the file name is kept, so two paths with the same
     * name map to the same key.
     */
    private fun uploadDynamicPhoto(origin: String, normal: String, thumb: String, userId: String, result: MethodChannel.Result) {

        // This is the same null reply the finish step sends on failure, so Dart cannot tell a
        // missing client from a failed upload.
        if (cosClient == null) {
            result.success(null)
            return
        }

        val originFile = File(origin)
        val normalFile = File(normal)
        val thumbFile = File(thumb)

        val originKey = "$userId/${originFile.name}"
        val normalKey = "$userId/${normalFile.name}"
        val thumbKey = "$userId/${thumbFile.name}"

        // Null means that part has not reported yet; all six callbacks below share these three
        // locals.
        var originSucc: Boolean? = null
        var normalSucc: Boolean? = null
        var thumbSucc: Boolean? = null

        AppLogger.i("android cos upload photos start--- ")

        // Each callback sets only its own flag and then passes the current three flags on, holding
        // the call's Result so that parts finishing together on different threads reply once.
        cosClient!!.upload(buildRequest("temp/$originKey", origin), null)
                .setCosXmlResultListener(object : CosXmlResultListener {
                    // Only a client exception is logged; a service exception still marks the part
                    // failed but is not written to the log.
                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        clientException?.let {
                            AppLogger.w("android cos upload photo error", it)
                        }
                        synchronized(result) {
                            originSucc = false
                            // Passes the flags' current values, so only the last of the three
                            // callbacks to run sees none of them null and triggers the reply.
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }

                    override fun onSuccess(request: CosXmlRequest?, cosResult: CosXmlResult?) {
                        synchronized(result) {
                            originSucc = true
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }
                })

        // Same pattern for the normal-size file, whose outcome goes into normalSucc.
        cosClient!!.upload(buildRequest("temp/$normalKey", normal), null)
                .setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        clientException?.let {
                            AppLogger.w("android cos upload photo error", it)
                        }
                        synchronized(result) {
                            normalSucc = false
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }

                    override fun onSuccess(request: CosXmlRequest?, cosResult: CosXmlResult?) {
                        synchronized(result) {
                            normalSucc = true
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }
                })

        // Same pattern for the thumbnail, whose outcome goes into thumbSucc.
        cosClient!!.upload(buildRequest("temp/$thumbKey", thumb), null)
                .setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        clientException?.let {
                            AppLogger.w("android cos upload photo error", it)
                        }
                        synchronized(result) {
                            thumbSucc = false
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }

                    override fun onSuccess(request: CosXmlRequest?, cosResult: CosXmlResult?) {
                        synchronized(result) {
                            thumbSucc = true
                            finishPhotoUpload(originSucc, normalSucc, thumbSucc, thumbKey, normalKey, originKey, result)
                        }
                    }
                })


    }

    //上传视频
    private fun uploadDynamicVideo(videoPath: String, thumb: String, userId: String, result: MethodChannel.Result) {
        // As with photos, a missing client yields a null reply right away.
        if (cosClient == null) {
            result.success(null)
            return
        }
        val videoFile = File(videoPath)
        val thumbFile = File(thumb)

        val videoKey = "$userId/${videoFile.name}"
        val thumbKey = "$userId/${thumbFile.name}"

        // Null means not reported yet. finishVideoUpload waits for both; as with photos, each
        // callback holds the call's Result while it sets its flag and passes both on.
        var videoSucc: Boolean? = null
        var thumbSucc: Boolean? = null

        AppLogger.i("android cos upload video start--- ")

        // The task is held so its listener can be attached after the thumbnail upload has been
        // started.
        val videoUploadTask = cosClient!!.upload(buildRequest("temp/$videoKey", videoPath), null)

        cosClient!!.upload(buildRequest("temp/$thumbKey", thumb), null)
                .setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        // Here the flag is set and passed on before logging, the reverse of the
                        // photo callbacks; the order does not change which reply is sent.
                        synchronized(result) {
                            thumbSucc = false
                            finishVideoUpload(videoSucc, thumbSucc, videoKey, thumbKey, result)
                        }
                        clientException?.let {
                            AppLogger.w("android cos upload video error", it)
                        }

                    }

                    override fun onSuccess(request: CosXmlRequest?, cosResult: CosXmlResult?) {
                        synchronized(result) {
                            thumbSucc = true
                            finishVideoUpload(videoSucc, thumbSucc, videoKey, thumbKey, result)
                        }
                    }
                })

        videoUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                synchronized(result) {
                    videoSucc = false
                    finishVideoUpload(videoSucc, thumbSucc, videoKey, thumbKey, result)
                }
                clientException?.let {
                    AppLogger.w("android cos upload video error", it)
                }
            }

            override fun onSuccess(request: CosXmlRequest?, cosResult: CosXmlResult?) {
                synchronized(result) {
                    videoSucc = true
                    finishVideoUpload(videoSucc, thumbSucc, videoKey, thumbKey, result)
                }
            }

        })
    }

    /**
     * Waits for both flags: if the video reports true while the thumbnail is still null, this
     * returns; the later thumbnail callback then sees true and false and posts null.
     */
    private fun finishVideoUpload(videoSucc: Boolean?, thumbSucc: Boolean?, videoKey: String, thumbKey: String, result: MethodChannel.Result) {
        if (videoSucc == null || thumbSucc == null) {
            return
        }
        if (videoSucc && thumbSucc) {
            // These keys omit the "temp/" prefix that the uploaded object keys carry.
            val keys = hashMapOf("videoKeyInTemp" to videoKey, "thumbKeyInTemp" to thumbKey)
            // If mHandler is null at this point, the Result is never answered.
            mHandler?.post {
                result.success(keys)
                AppLogger.i("android cos upload video succ... $keys")
            }
        } else {
            mHandler?.post {
                result.success(null)
                AppLogger.w("android cos upload fail videoSucc=$videoSucc thumbSucc=$thumbSucc")
            }
        }
    }

    /**
     * The keys arrive in thumb, normal, origin order, unlike the flags, and every caller passes
     * them positionally in that order.
     */
    private fun finishPhotoUpload(originSucc: Boolean?, normalSucc: Boolean?, thumbSucc: Boolean?, thumbKey: String,
                                  normalKey: String, originKey: String, result: MethodChannel.Result) {
        if (originSucc == null || normalSucc == null || thumbSucc == null) {
            return
        }
        // Any false flag yields a null reply even when the other two parts uploaded; nothing here
        // removes parts that did upload.
        if (originSucc && normalSucc && thumbSucc) {
            val keys = hashMapOf("originKeyInTemp" to originKey,
                    "thumbKeyInTemp" to thumbKey, "normalKeyInTemp" to normalKey)
            mHandler?.post {
                result.success(keys)
                AppLogger.i("android cos upload photos succ... $keys")
            }
        } else {
            mHandler?.post {
                result.success(null)
                AppLogger.w("android cos upload fail originSucc=$originSucc normalSucc=$normalSucc thumbSucc=$thumbSucc")
            }
        }
    }
}
