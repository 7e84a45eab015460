/*
 * Turns a "showUpdate" call from Dart into an in-process broadcast: the six update fields are read
 * from the argument map and copied as extras onto an intent with a fixed action. Delivery goes
 * through LocalBroadcastManager, so only receivers registered with it inside this app see it. The
 * Dart side gets a null success whether the broadcast is sent or skipped.
 */
package app.album.cos

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppUpdatePlugin : MethodChannel.MethodCallHandler, FlutterPlugin {

    private var context: Context? = null
    private var methodChannel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, "com.jiangqiantech.album.plugin_update").apply {
            setMethodCallHandler(this@AppUpdatePlugin)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        methodChannel = null
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method){
            "showUpdate"->{
                // Every field is required: a missing or differently typed value throws at its cast
                // before any intent is built.
                val argument = call.arguments as Map<String,Any>
                val lastVersion = argument["lastVersion"] as String
                // The standard codec delivers Dart ints that fit in 32 bits as Int; larger values
                // arrive as Long and fail this cast.
                val lastVersionCode = argument["lastVersionCode"] as Int
                val updateForce = argument["updateForce"] as Boolean
                val title = argument["title"] as String
                val content = argument["content"] as String
                val downloadLink = argument["downloadLink"] as String

                val intent = Intent("com.jiangqiantech.album.version_update")
                intent.putExtra("lastVersion",lastVersion)
                intent.putExtra("lastVersionCode",lastVersionCode)
                intent.putExtra("updateForce",updateForce)
                intent.putExtra("title",title)
                intent.putExtra("content",content)
                intent.putExtra("downloadLink",downloadLink)

                // After detach, context is null, so no broadcast is sent but the call still
                // reports success.
                context?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
                result.success(null)

            }
            else->{
                result.notImplemented()
            }
        }
    }

}
