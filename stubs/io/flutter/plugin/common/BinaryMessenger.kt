// Stand-in for the Flutter engine (not served): the messenger between Dart and the channels.
// It keeps each channel's handler by name; send() is Dart's end, delivering one call to it.
package io.flutter.plugin.common

class BinaryMessenger {

    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Delivers [call] to the channel's handler; a channel without one answers nothing. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result)
    }
}
