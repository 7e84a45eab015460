// Stand-in for the Flutter engine (not served): one call from Dart.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
