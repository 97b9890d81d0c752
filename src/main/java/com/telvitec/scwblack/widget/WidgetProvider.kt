/*
 * Keeps every widget showing today's date, with the titles of today's events from the calendars
 * chosen in settings below it. System updates, the settings screen's action and the new-day alarm
 * all lead to updateAll, and the daily job calls it too. The first widget starts the alarm and the
 * daily job, which runs between midnight and one o'clock, and the last widget cancels both.
 */
package com.telvitec.scwblack.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract.Events
import android.support.v7.preference.PreferenceManager
import android.widget.RemoteViews
import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.telvitec.scwblack.R
import com.telvitec.scwblack.util.AlarmManagerHelper
import com.telvitec.scwblack.util.DailyJobCreator
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class WidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Calling super first lets it route enable and disable broadcasts to onEnabled and
        // onDisabled.
        if (intent.action in setOf(AppWidgetManager.ACTION_APPWIDGET_UPDATE, UPD_AFTER_SETTINGS, AlarmManagerHelper.WIDGET_NEWDAY_ALARM)) updateAll(context)
    }

    override fun onEnabled(context: Context) {
        AlarmManagerHelper(javaClass).setNewDayAlarm(context)
        DailyJob.schedule(JobRequest.Builder(DailyJobCreator.TAG), 0, 3_600_000)
    }

    override fun onDisabled(context: Context) {
        AlarmManagerHelper(javaClass).cancelNewDayAlarm(context)
        JobManager.instance().cancelAllForTag(DailyJobCreator.TAG)
    }

    companion object {
        const val UPD_AFTER_SETTINGS = "com.telvitec.scwblack.UPD_AFTER_SETTINGS"

        fun updateAll(context: Context) {
            val now = Calendar.getInstance()
            val day = GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE))
            val ids = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("calendars_preference", null).orEmpty()
            // Arguments match the placeholders in order: each calendar ID, then today's midnight,
            // then the next midnight once apply has moved day forward.
            val args = ids.toTypedArray() + "${day.timeInMillis}" + "${day.apply { add(Calendar.DATE, 1) }.timeInMillis}"
            var text = DateFormat.getDateInstance().format(now.time)
            // The query is skipped when no calendar is chosen, because that would leave an empty
            // IN list, so the widget shows only the date.
            if (ids.isNotEmpty()) context.contentResolver.query(
                Events.CONTENT_URI, arrayOf("title"), "calendar_id IN (${ids.joinToString { "?" }}) AND dtstart >= ? AND dtstart < ?", args, "dtstart"
            )?.use { while (it.moveToNext()) text += "\n${it.getString(0)}" }
            val views = RemoteViews(context.packageName, R.layout.widget).apply { setTextViewText(R.id.widget_text, text) }
            val manager = AppWidgetManager.getInstance(context)
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java)), views)
        }
    }
}
