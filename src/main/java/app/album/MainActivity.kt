/*
 * Hosts the app's Flutter screen: when the engine is made, the three plug-ins are attached to it,
 * and while the activity lives a DownloadReceiver bound to it listens for the update broadcast.
 * The receiver is registered in onCreate and unregistered in onDestroy before super.onDestroy
 * tears the engine down.
 */
package app.album

import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.album.cos.AlbumCosPlugin
import app.album.cos.AppUpdatePlugin
import app.album.cos.WxSharePlugin
import app.update.DownloadReceiver
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's start: a Flutter screen whose engine carries the three plug-ins, and the receiver of
 * AppUpdatePlugin's update broadcast.
 */
class MainActivity : FlutterActivity() {

    private var downloadReceiver: DownloadReceiver? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(AlbumCosPlugin())
        flutterEngine.plugins.add(AppUpdatePlugin())
        flutterEngine.plugins.add(WxSharePlugin())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered through LocalBroadcastManager, so only broadcasts sent through that same
        // local manager with exactly this action reach it, not system-wide ones.
        downloadReceiver = DownloadReceiver(this).also {
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(it, IntentFilter("com.jiangqiantech.album.version_update"))
        }
    }

    override fun onDestroy() {
        downloadReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        downloadReceiver = null
        super.onDestroy()
    }
}
