// Stand-in for me.everything's calendar provider, which nothing serves.
package me.everything.providers.android.calendar

import android.content.Context
import android.provider.CalendarContract.Calendars

/**
 * Holds only two fields, unlike the library's far richer Calendar.
 */
class Calendar(val id: Long, val displayName: String?)

class Data(val list: List<Calendar>)

class CalendarProvider(private val context: Context) {
    val calendars
        get() = context.contentResolver.query(Calendars.CONTENT_URI, arrayOf("_id", "calendar_displayName"), null, null, null)
            ?.use { cursor -> Data(List(cursor.count) { cursor.moveToNext(); Calendar(cursor.getLong(0), cursor.getString(1)) }) }
}
