/*
 * Bridges a Flutter method channel to the WeChat Open SDK for login, mini-program sharing and an
 * install check. onAttachedToEngine builds the channel and the SDK handle, and adds a broadcast
 * receiver that registers the app id again when the SDK's refresh action arrives;
 * onDetachedFromEngine removes the receiver and the channel handler. The SDK answers requests
 * later, so onMethodCall stores the caller's Result and a status code in the companion object
 * before it sends a request. handleResponse and handleCancel then reply through that stored
 * Result, and the status decides what the reply holds.
 */
package app.album.cos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.TextUtils

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.io.FileInputStream
import java.io.IOException

class WxSharePlugin: MethodChannel.MethodCallHandler, FlutterPlugin {

    /**
     * Shared by every instance and by callers of handleResponse and handleCancel: result is the
     * most recent pending reply, and status marks its request as 1 for login or 2 for share. With
     * status 0 or any other value, neither handler replies.
     */
    companion object {
        private var result: MethodChannel.Result? = null
        private var status: Int = 0
        fun getResult(): MethodChannel.Result? {
            return result
        }
        fun getStatus(): Int {
            return status
        }
        fun handleResponse(resp: BaseResp?) {
            resp?.let {
                getResult()?.let {
                    if (getStatus() == 1) {
                        // Status 1 is set only just before a SendAuth.Req is sent, so the response
                        // is cast to SendAuth.Resp and Dart receives its code.
                        val authResp = resp as SendAuth.Resp
                        it.success(authResp.code)
                    } else if (getStatus() == 2) {
                        it.success(true)
                    }
                }
            }
        }
        /**
         * Login gets null and share gets false, so Dart can tell a cancelled or refused request
         * from one that went through.
         */
        fun handleCancel() {
            getResult()?.let {
                if (getStatus() == 1) {
                    it.success(null)
                } else if (getStatus() == 2) {
                    it.success(false)
                }
            }
        }
    }

    private var channel : MethodChannel? = null
    private var context : Context? = null
    private var api: IWXAPI? = null
    private var refreshReceiver: BroadcastReceiver? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.jiangqiantech.album.plugin_wx")
        channel?.setMethodCallHandler(this)
        // The context must already be set at this point, and the same id is registered again each
        // time the refresh broadcast below arrives.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        api?.registerApp("YOUR_WX_APP_ID")
        refreshReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                api?.registerApp("YOUR_WX_APP_ID")
            }
        }
        // Registered on the application context, so onDetachedFromEngine can unregister it through
        // the same context.
        context?.registerReceiver(refreshReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    /**
     * Shrinks a bitmap so its longer side is at most 400 px and keeps the aspect ratio. For
     * example, 1200x800 gets scale 400/1200 and becomes about 400x267. Smaller bitmaps are
     * returned unchanged, and null returns null.
     */
    private fun scaleThumbnail(source: Bitmap?): Bitmap? {
        if (source == null) return null
        var bitmap = source
        val width = bitmap.width
        val height = bitmap.height
        val maxSide = Math.max(width, height)
        if (maxSide > 400) {
            val scale = 400f / maxSide
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            val scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            // The source is recycled only when a scaled copy replaces it, so callers must not use
            // the bitmap they passed in after this call.
            bitmap.recycle()
            bitmap = scaled
        }
        return bitmap
    }

    private fun shareMiniProgram(
        typeStr: String?,
        title: String?,
        description: String?,
        webpageUrl: String?,
        userName: String?,
        path: String?,
        imageUrl: String?
    ) {
        val miniProgramObj = WXMiniProgramObject()
        
        // 设置小程序环境
        var miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW

        // "1" selects release and "-1" selects test. Null, empty or non-numeric text, or any other
        // number such as "0", keeps preview.
        if (!TextUtils.isEmpty(typeStr)) {
            when (typeStr?.toIntOrNull()) {
                1 -> {
                    miniProgramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                }
                -1 -> {
                    miniProgramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
                }
            }
        }
        miniProgramObj.miniprogramType = miniProgramType

        // 小程序原始Id
        miniProgramObj.userName = userName
        // 打开小程序指定的页面
        miniProgramObj.path = path
        // 兼容低版本的网页链接
        miniProgramObj.webpageUrl = webpageUrl

        // 封装成 WXMediaMessage
        val msg = WXMediaMessage(miniProgramObj)
        // 小程序消息title
        msg.title = title
        // 小程序消息desc
        msg.description = description
        
        // 加载图片
        if(TextUtils.isEmpty(imageUrl)) {
            // With no image path, the bundled logo.jpg asset is used; it is decoded but does not
            // go through scaleThumbnail.
            val assetManager = context?.resources?.assets
            val ims = assetManager?.open("logo.jpg")
            val thumb = ims?.let { BitmapFactory.decodeStream(it) }
            ims?.close()
            thumb?.let {
                msg.setThumbImage(it)
            }
        } else {
            // Any non-empty string is treated as a path to a local file.
            val imageFile = File(imageUrl!!)
            // A missing or unreadable file leaves the card without a thumbnail, as an undecodable one does.
            val bitmap = try {
                FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
            scaleThumbnail(bitmap)?.let {
                msg.setThumbImage(it)
            }
        }

        val req = SendMessageToWX.Req()
        // transaction字段用于唯一标识一个请求
        req.transaction = "share_mini_" + System.currentTimeMillis()
        req.message = msg
        // WXSceneSession sends the card to a chat. If sendReq below succeeds, no reply is sent
        // here and Dart waits for handleResponse or handleCancel.
        req.scene = SendMessageToWX.Req.WXSceneSession

        // The SDK refuses a card it can't send, such as one without a thumbnail: Dart gets false.
        if (api?.sendReq(req) != true) handleCancel()
    }

    /**
     * The receiver is unregistered before context is cleared, because unregistering needs the
     * context; api is left as it is.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        refreshReceiver?.let { context?.unregisterReceiver(it) }
        refreshReceiver = null
        context = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // isInstalledWx is always answered with this check. Every other method gets null when
        // WeChat is absent, and the stored result and status stay untouched.
        val installed = api?.isWXAppInstalled ?: false
        when {
            call.method == "isInstalledWx" -> result.success(installed)
            installed -> {
                // Stored before any request is sent, replacing an earlier pending Result. Unknown
                // methods also reach this point but are answered at once with notImplemented.
                WxSharePlugin.result = result
                when (call.method) {
                    "wxLogin" -> {
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "album_login"
                        // Set before sendReq so the callback, which arrives after WeChat returns,
                        // reads the matching status.
                        status = 1
                        api?.sendReq(req)
                    }
                    "shareMini" -> {
                        // getValue throws NoSuchElementException if Dart leaves out any of these
                        // seven keys, so every key must be sent, even if its value is empty.
                        val arguments = call.arguments as Map<String, String>
                        status = 2
                        shareMiniProgram(
                            arguments.getValue("type"),
                            arguments.getValue("title"),
                            arguments.getValue("desc"),
                            arguments.getValue("webPage"),
                            arguments.getValue("miniName"),
                            arguments.getValue("path"),
                            arguments.getValue("imageUrl")
                        )
                    }
                    else -> result.notImplemented()
                }
            }
            else -> result.success(null)
        }
    }
}
