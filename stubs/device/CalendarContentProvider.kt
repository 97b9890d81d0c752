// Stand-in for the device's calendar provider: the tests register and fill it.
package device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class CalendarContentProvider : ContentProvider() {
    val database = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)")
        execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER)")
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        database.query(uri.lastPathSegment, projection, selection, args, null, null, order)

    /**
     * Unlike the device's provider, writes are dropped: insert gives null, and update and delete
     * report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri) = null
}
