/*
 * Receives WeChat's answers. Each intent that starts or re-enters this activity goes to the SDK's
 * handleIntent, which calls back onReq or onResp. A successful response goes to
 * WxSharePlugin.handleResponse and any other to handleCancel, and the activity then finishes.
 */
package app.album.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.album.cos.WxSharePlugin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat answers the app's login and share requests by starting this activity; the answer goes on
 * to WxSharePlugin, and Dart.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest answer when the activity is reused.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // A null api and a false result both count as not handled, and the activity closes without
        // telling the plug-in.
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            WxSharePlugin.handleResponse(resp)
        } else {
            WxSharePlugin.handleCancel()
        }
        finish()
    }
}
