/*
 * Stores file records in one SQLite table; FileDatabase creates the schema and wraps its writable
 * database in a FileDao that maps each File to a row.
 */
package com.fennono.filester.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

data class File(val name: String, val url: String, val size: Long, val isActive: Int)

class FileDao(private val db: SQLiteDatabase) {
    /**
     * Returns the new row id, or -1 if the insert fails; the table has no key, so duplicate
     * records are kept.
     */
    fun insert(file: File) = db.insert("files", null, ContentValues().apply {
        put("name", file.name)
        put("url", file.url)
        put("size", file.size)
        put("isActive", file.isActive)
    })
}

class FileDatabase(context: Context) : SQLiteOpenHelper(context, "filester.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE files (name TEXT, url TEXT, size INTEGER, isActive INTEGER)"
    )

    override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) {}

    fun fileDao() = FileDao(writableDatabase)
}
