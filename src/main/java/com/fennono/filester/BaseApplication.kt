/*
 * Holds the app-wide database, which is created lazily. Also provides a Context extension that
 * posts notifications on the upload channel, creating the channel on every call so it exists
 * before the first post.
 */
package com.fennono.filester

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.fennono.filester.database.FileDatabase

class BaseApplication : Application() {
    /**
     * Opened only on first access, so app startup does no database work.
     */
    val database by lazy { FileDatabase(this) }
}

fun Context.showNotification(id: Int, title: String, text: String, ongoing: Boolean) {
    val manager = getSystemService(NotificationManager::class.java)!!
    manager.createNotificationChannel(NotificationChannel("upload", "Uploads", NotificationManager.IMPORTANCE_LOW))
    manager.notify(id, Notification.Builder(this, "upload").setContentTitle(title).setContentText(text)
        .setSmallIcon(android.R.drawable.stat_sys_upload).setOngoing(ongoing).build())
}
