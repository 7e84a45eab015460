package app.album.cos

import app.album.COS
import app.album.CredentialServer
import app.album.MainActivity
import app.album.call
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumCosPluginTest {

    private val credentials = CredentialServer()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun stop() {
        credentials.stop()
        controller.destroy()
    }

    /**
     * Reads the reply without await, so it relies on initCos answering at once.
     */
    private fun initCos(address: String = credentials.address) =
        activity.call(COS, "initCos", mapOf("address" to address)).value

    private fun file(name: String) = File(activity.cacheDir, name).apply { writeText("bytes of $name") }

    /**
     * The upload service writes cos/<bucket>/<key> under filesDir, so this maps a key to the file
     * it was stored as.
     */
    private fun stored(key: String) = File(activity.filesDir, "cos/album-YOUR_APPID/$key")

    @Test
    fun initCosAcceptsOnlyAUrl() {
        assertEquals(false, initCos("not a url"))
        assertEquals(true, initCos())
    }

    @Test
    fun photoUploadStoresTheThreeFilesAndAnswersTheirKeys() {
        initCos()
        val files = listOf(file("origin.jpg"), file("normal.jpg"), file("thumb.jpg"))
        val reply = activity.call(COS, "uploadDynamicPhoto", mapOf("origin" to files[0].path,
            "normal" to files[1].path, "thumb" to files[2].path, "userId" to "42")).await()

        assertEquals(mapOf("originKeyInTemp" to "42/origin.jpg", "normalKeyInTemp" to "42/normal.jpg",
            "thumbKeyInTemp" to "42/thumb.jpg"), reply.value)
        for (f in files) {
            assertArrayEquals(f.readBytes(), stored("temp/42/${f.name}").readBytes())
        }
    }

    @Test
    fun photoUploadAnswersNullBeforeInitCosOrWithAFileMissing() {
        val args = mapOf("origin" to file("o.jpg").path, "normal" to file("n.jpg").path,
            "thumb" to "/no/such/t.jpg", "userId" to "7")
        // Before initCos the reply is checked without await, so the plug-in must answer at once.
        // After initCos the answer comes from background upload work and needs await.
        val beforeInit = activity.call(COS, "uploadDynamicPhoto", args)
        assertTrue(beforeInit.answered)
        assertNull(beforeInit.value)

        initCos()
        val reply = activity.call(COS, "uploadDynamicPhoto", args).await()
        assertTrue(reply.answered)
        assertNull(reply.value)
        assertFalse(stored("temp/7/t.jpg").exists())
    }

    @Test
    fun videoUploadAnswersBothKeysOrNullWhenCredentialsAreRefused() {
        initCos()
        val args = mapOf("videoPath" to file("v.mp4").path, "thumb" to file("v.jpg").path, "userId" to "9")
        val reply = activity.call(COS, "uploadDynamicVideo", args).await()
        assertEquals(mapOf("videoKeyInTemp" to "9/v.mp4", "thumbKeyInTemp" to "9/v.jpg"), reply.value)
        assertTrue(stored("temp/9/v.mp4").exists())

        // The new status makes the next credential fetch fail with 403, so uploading the same
        // files again must answer null.
        credentials.status = 403
        val refused = activity.call(COS, "uploadDynamicVideo", args).await()
        assertTrue(refused.answered)
        assertNull(refused.value)
    }
}
