/*
 * Runs UploadWorker under Robolectric against a MockWebServer, checking its output data, stored
 * row, notification title and leftover temp files. Each test goes through upload, which registers
 * a text provider and an input stream, points TransferApi at the server, then runs the worker to
 * completion.
 */
package com.fennono.filester.worker

import android.app.NotificationManager
import android.content.SearchRecentSuggestionsProvider
import android.database.DatabaseUtils.queryNumEntries
import android.net.Uri
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.fennono.filester.BaseApplication
import com.fennono.filester.R
import com.fennono.filester.network.TransferApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupContentProvider
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

/**
 * Provider whose getType reports text/plain for any uri under the authority it is registered for.
 */
class TextProvider : SearchRecentSuggestionsProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "text/plain"
}

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    private val app = getApplication() as BaseApplication
    private val server = MockWebServer()

    private fun upload(uri: String = "content://files/1"): Result {
        setupContentProvider(TextProvider::class.java, "files")
        shadowOf(app.contentResolver).registerInputStream(Uri.parse(uri), "hi".byteInputStream())
        // Must be set before the worker runs, because retrofitService reads baseUrl on every
        // access.
        TransferApi.baseUrl = server.url("/").toString()
        return TestListenableWorkerBuilder<UploadWorker>(app, workDataOf("FILE_URI" to uri)).build().startWork().get()
    }

    /**
     * Compares the content title of the notification posted with id 1 against the given string
     * resource.
     */
    private fun assertNotified(title: Int) = assertEquals(app.getString(title), shadowOf(shadowOf(app
        .getSystemService(NotificationManager::class.java)).getNotification(1)).contentTitle)

    @Test
    fun uploadStoresAndReturnsTheLink() {
        server.enqueue(MockResponse().setBody("link"))
        // The queued body "link" is expected both as the FILE_URI output and as the url of exactly
        // one stored row.
        assertEquals(Result.success(workDataOf("FILE_URI" to "link")), upload())
        assertEquals(1, queryNumEntries(app.database.readableDatabase, "files",
            "url = ? AND size = 0 AND isActive = 1", arrayOf("link")))
        assertNotified(R.string.notification_title_successful)
        // Fails if any entry whose name contains filester- is left in the temp directory.
        assertTrue(java.io.File(System.getProperty("java.io.tmpdir")).list().none { "filester-" in it })
    }

    @Test
    fun unsuccessfulAnswerOrUntypedFileFails() {
        server.enqueue(MockResponse().setResponseCode(500))
        // Only one 500 response is queued for both runs; unlike files, the authority none has no
        // provider set up here.
        for (uri in listOf("content://files/1", "content://none/1")) {
            assertEquals(Result.failure(), upload(uri))
            assertNotified(R.string.notification_title_unsuccessful)
        }
    }
}
