/*
 * Drives the WeChat plug-in through its channel, with WeChat played as the SDK sees it.
 * installWeChat registers a package that carries the SDK's expected signature. sentToWeChat reads
 * the request from the next activity the app started. answer builds WeChat's reply intent and runs
 * WXEntryActivity on it, which passes the reply back to the pending channel call. The tests cover
 * login, sharing a mini program card and the refresh broadcast.
 */
package app.album.wxapi

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import app.album.MainActivity
import app.album.WX
import app.album.call
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** WeChat is played here as the SDK sees it: an installed package with WeChat's signature, and its answers. */
@RunWith(RobolectricTestRunner::class)
class WeChatTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun destroy() {
        controller.destroy()
    }

    private fun installWeChat() {
        // Reads the signature by reflection from the SDK itself, so the installed package matches
        // what the SDK expects without the test copying the value.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
        })
    }

    /** The request the app handed to WeChat. */
    private fun sentToWeChat(): Bundle {
        // nextStartedActivity takes the intent off Robolectric's queue, so each call returns the
        // next one. The package check shows the request went to WeChat.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        return intent.extras!!
    }

    /** WeChat starts the app's WXEntryActivity with its answer. */
    private fun answer(resp: BaseResp) {
        val content = "weixin://sendresp"
        // Besides the response bundle, the intent carries the _mmessage extras naming WeChat's
        // package, the SDK version and the content, as WeChat's own answer does.
        val intent = Intent().setClassName(activity, WXEntryActivity::class.java.name)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
        // isFinishing confirms the activity closed after handing on the answer. The channel reply
        // itself is checked by the caller.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun withoutWeChatNothingIsSent() {
        assertEquals(false, activity.call(WX, "isInstalledWx").value)
        val login = activity.call(WX, "wxLogin")
        assertTrue(login.answered)
        assertNull(login.value)
        // With no WeChat package, login answers null at once and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun loginAnswersWeChatsCodeOrNullWhenDenied() {
        installWeChat()
        assertEquals(true, activity.call(WX, "isInstalledWx").value)

        // The reply stays pending until answer delivers WeChat's response, and its value is then
        // the auth code.
        val login = activity.call(WX, "wxLogin")
        assertEquals("snsapi_userinfo", SendAuth.Req(sentToWeChat()).scope)
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "auth-code" })
        assertEquals("auth-code", login.value)

        val denied = activity.call(WX, "wxLogin")
        // A denied login answers null rather than leaving the call pending.
        answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertTrue(denied.answered)
        assertNull(denied.value)
    }

    @Test
    fun weChatsRefreshRegistersTheAppAgain() {
        installWeChat()
        // The refresh broadcast goes out on the app context. Once the looper idles, the app should
        // have sent the register broadcast back.
        activity.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" })
    }

    /**
     * The tests expect type "1" to give the release mini program type and "-1" the test type.
     */
    private fun shareMini(type: String, imageUrl: String) = activity.call(WX, "shareMini", mapOf("type" to type,
        "title" to "Album", "desc" to "Our photos", "webPage" to "https://album.test", "miniName" to "gh_album",
        "path" to "pages/album?id=1", "imageUrl" to imageUrl))

    private fun sharedRequest() = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }

    @Test
    fun shareMiniSendsTheCardWithAScaledThumbnailAndAnswersWeChatsOk() {
        installWeChat()
        val image = File(activity.cacheDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val share = shareMini("1", image.path)

        val req = sharedRequest()
        val mini = req.message.mediaObject as WXMiniProgramObject
        assertEquals(WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE, mini.miniprogramType)
        // The plug-in is expected to add @app to the given name, and .html before the query in the
        // path.
        assertEquals("gh_album@app", mini.userName)
        assertEquals("pages/album.html?id=1", mini.path)
        assertEquals("https://album.test", mini.webpageUrl)
        assertEquals("Album", req.message.title)
        assertEquals("Our photos", req.message.description)
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        // An 800×600 image comes back as a 400×300 thumbnail, both sides halved and the ratio
        // kept.
        assertEquals(400, thumb.width)
        assertEquals(300, thumb.height)

        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals(true, share.value)
    }

    @Test
    fun shareMiniWithoutAnImageSendsTheLogoAndAnswersFalseWhenCancelled() {
        installWeChat()
        val share = shareMini("-1", "")

        val req = sharedRequest()
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_TEST, (req.message.mediaObject as WXMiniProgramObject).miniprogramType)
        // With an empty imageUrl the thumbnail should be the bundled logo.jpg, compared by width.
        val logo = activity.assets.open("logo.jpg").use { BitmapFactory.decodeStream(it) }
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        assertEquals(logo.width, thumb.width)

        answer(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // A cancelled share answers false, not null as a denied login does.
        assertEquals(false, share.value)
    }
}
