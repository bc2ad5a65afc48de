package com.fennono.filester.worker

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fennono.filester.BaseApplication
import com.fennono.filester.R
import com.fennono.filester.database.FileDao
import com.fennono.filester.network.TransferApi
import com.fennono.filester.showNotification
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val resolver: ContentResolver = context.contentResolver
    private val fileDao: FileDao = (context.applicationContext as BaseApplication).database.fileDao()

    override suspend fun doWork(): Result {
        var tempFile: File? = null
        try {
            // The notification before the upload starts
            applicationContext.showNotification(
                1, applicationContext
                    .getString(R.string.notification_title_in_progress),
                applicationContext
                    .getString(R.string.notification_description_in_progress), true
            )

            // Getting the content URI (location) of the selected file and its MIME type
            val fileUri = Uri.parse(inputData.getString("FILE_URI"))
            // getType returns null for a URI whose type the resolver cannot tell; the !! then
            // throws, and the catch below turns that into a failed result.
            val mediaType = MediaType.parse(resolver.getType(fileUri)!!)

            // Extract the extension of file from its MIME type
            val extension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaType.toString())

            // Get the input stream of the file
            val inputStream: InputStream? = resolver.openInputStream(fileUri)

            // Save the file as temporary file to upload
            tempFile = File.createTempFile("filester-", ".$extension")
            // use closes the stream even if copying throws. With a null stream nothing is copied,
            // so an empty temp file is still uploaded.
            inputStream.use { input ->
                FileOutputStream(tempFile).use {
                    input?.copyTo(it)
                    it.flush()
                }
            }

            // Convert the file to multipart/form-data
            val file = MultipartBody.Part.createFormData(
                "files",
                tempFile.name,
                RequestBody.create(mediaType, tempFile)
            )

            // Send the file
            val response = TransferApi.retrofitService.sendFile(file)
            // body() is null for an unsuccessful response. The stored size is whole mebibytes
            // rounded down: 5,000,000 bytes gives 4, and anything under 1,048,576 bytes gives 0.
            val url = response.body()

            // Check that we've received the download link
            return if (response.isSuccessful && !url.isNullOrEmpty()) {
                // Output data holding the download link
                val outputData = workDataOf("FILE_URI" to url)

                // Save the record in the database, size in megabytes
                fileDao.insert(
                    com.fennono.filester.database.File(
                        name = tempFile.name,
                        url = url,
                        size = tempFile.length() / 1024 / 1024,
                        isActive = 1
                    )
                )

                // The notification after the upload
                applicationContext.showNotification(
                    1, applicationContext
                        .getString(R.string.notification_title_successful),
                    applicationContext.getString(R.string.notification_description_successful), false
                )
                // The download link goes out under the same "FILE_URI" key that carried the
                // content URI in.
                Result.success(outputData)
            } else {
                // The notification after the upload
                applicationContext.showNotification(
                    1, applicationContext
                        .getString(R.string.notification_title_unsuccessful),
                    applicationContext.getString(R.string.notification_description_unsuccessful), false
                )
                // WorkManager does not retry work that returns failure.
                Result.failure()
            }
        } catch (e: Exception) {
            applicationContext.showNotification(
                1, applicationContext.getString(R.string.notification_title_unsuccessful),
                applicationContext.getString(R.string.notification_description_unsuccessful), false
            )
            return Result.failure()
        } finally {
            tempFile?.delete()
        }
    }

}
