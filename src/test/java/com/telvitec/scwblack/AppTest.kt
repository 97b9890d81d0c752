/*
 * Robolectric tests drive the widget against an in-memory calendar provider that holds two
 * calendars and three events, two of them today and one tomorrow. One test picks a calendar on the
 * settings screen and checks that done returns the widget ID and redraws it. The other enables the
 * widget, changes the choice between firing its alarm and running its daily job, and then checks
 * that disabling leaves nothing scheduled.
 */
package com.telvitec.scwblack

import android.appwidget.AppWidgetManager.*
import android.content.Intent
import android.widget.TextView
import com.evernote.android.job.*
import com.telvitec.scwblack.config.MCWSettings
import com.telvitec.scwblack.widget.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = App.instance
    private val widget = shadowOf(getInstance(app)).createWidget(WidgetProvider::class.java, R.layout.widget)
    private val now = System.currentTimeMillis()

    init {
        // Event rows are (id, calendar, title, start), and E3 starts a day after now, so it lies
        // outside today's window.
        Robolectric.setupContentProvider(device.CalendarContentProvider::class.java, "com.android.calendar").database.run {
            execSQL("INSERT INTO calendars VALUES (?, ?), (?, ?)", arrayOf<Any>(1, "C1", 2, "C2"))
            execSQL("INSERT INTO events VALUES (NULL, ?, ?, ?), (NULL, ?, ?, ?), (NULL, ?, ?, ?)", arrayOf<Any>(1, "E1", now, 2, "E2", now, 1, "E3", now + 86_400_000))
        }
    }

    private fun settings() =
        Robolectric.buildActivity(MCWSettings::class.java, Intent(ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, widget)).setup().get()

    private fun MCWSettings.calendars() = (supportFragmentManager.fragments[0] as MCWSettings.SettingsFragment).calendarList

    /**
     * Expects the date line first and then exactly the given titles, matching the newline-joined
     * text from updateAll.
     */
    private fun assertWidgetShows(vararg events: String) = assertEquals(listOf(java.text.DateFormat.getDateInstance().format(now), *events),
        shadowOf(getInstance(app)).getViewFor(widget).findViewById<TextView>(R.id.widget_text)!!.text.lines())

    @Test
    fun settingsListCalendarsAndDoneRedrawsWidgets() {
        // No calendar is chosen yet, so only the date shows.
        assertWidgetShows()
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR")
        val activity = settings()
        // Entries are the display names, and entry values are the matching IDs as strings.
        assertEquals("[C1, C2, 1, 2]", activity.calendars().run { "${(entries + entryValues).toList()}" })
        activity.calendars().values = setOf("2")
        activity.findViewById<TextView>(R.id.button_done)!!.performClick()
        idleMainLooper()
        assertEquals(widget, shadowOf(activity).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))
        assertWidgetShows("E2")
    }

    @Test
    fun alarmAndDailyJobRedrawWhileWidgetsExist() {
        WidgetProvider().onReceive(app, Intent(ACTION_APPWIDGET_ENABLED))
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))
        settings().calendars().values = setOf("1")
        // Fires the new-day alarm by hand, since it is the only alarm that enabling schedules.
        alarms.scheduledAlarms.single().operation!!.send()
        idleMainLooper()
        assertWidgetShows("E1")
        settings().calendars().values = setOf("1", "2")
        // Runs the single pending daily job directly through the library's job proxy instead of
        // waiting for its window.
        val job = JobProxy.Common(Robolectric.setupService(JobRescheduleService::class.java), com.evernote.android.job.util.JobCat(""), JobManager.instance().allJobRequests.single().jobId)
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, true), null))
        assertWidgetShows("E1", "E2")
        WidgetProvider().onReceive(app, Intent(ACTION_APPWIDGET_DISABLED))
        assertEquals("[]", "${alarms.scheduledAlarms + JobManager.instance().allJobRequests}")
    }
}
