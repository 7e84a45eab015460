/*
 * Checks that MainActivity's engine carries the COS, update and WeChat plug-ins. Each channel
 * answers while the activity lives. After destroy, which detaches the plug-ins, a call on any of
 * them stays unanswered.
 */
package app.album

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun eachChannelAnswersUntilTheActivityIsDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.call(COS, "unknown").notImplemented)
        assertTrue(activity.call(UPDATE, "unknown").notImplemented)
        assertTrue(activity.call(WX, "isInstalledWx").answered)

        // The engine is kept before destroy, because the activity drops its own reference then.
        val engine = activity.flutterEngine!!
        controller.destroy()
        for (channel in listOf(COS, UPDATE, WX)) {
            val reply = Reply()
            engine.dartExecutor.send(channel, io.flutter.plugin.common.MethodCall("unknown", emptyMap<String, Any>()), reply)
            assertFalse(reply.answered)
        }
    }
}
