package app.album.log

import android.util.Log

/**
 * The app's log: every line goes to android.util.Log under one tag.
 */
object AppLogger {

    private const val TAG = "album"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    fun w(msg: String, throwable: Throwable) {
        Log.w(TAG, msg, throwable)
    }
}
