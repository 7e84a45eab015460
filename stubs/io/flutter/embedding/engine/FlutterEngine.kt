// Stand-in for the Flutter engine (not served): no Dart runs here; dartExecutor is the messenger
// that Dart's side (the example, a test) sends its calls through.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    val dartExecutor = BinaryMessenger()

    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    fun destroy() {
        plugins.removeAll()
    }

    class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {

        private val attached = ArrayList<FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            attached.add(plugin)
            plugin.onAttachedToEngine(binding)
        }

        fun removeAll() {
            attached.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }
}
