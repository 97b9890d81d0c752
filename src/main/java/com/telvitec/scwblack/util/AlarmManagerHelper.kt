/*
 * Schedules and cancels a daily repeating alarm that broadcasts the new-day action to the given
 * class. Both methods build an equal pending intent, so a cancel matches the alarm that was set.
 */
package com.telvitec.scwblack.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

class AlarmManagerHelper(val callingClass: Class<*>) {

    val alarmCal: Calendar = Calendar.getInstance()

    fun setNewDayAlarm(context: Context) {
        // Sets the time to midnight of the day the helper was created. That time has usually
        // passed, so the first alarm fires right away and then repeats daily.
        alarmCal.set(Calendar.HOUR_OF_DAY, 0)
        alarmCal.set(Calendar.MINUTE, 0)
        alarmCal.set(Calendar.SECOND, 0)

        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.setRepeating(
            AlarmManager.RTC_WAKEUP,
            alarmCal.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            createNewDayIntent(context)
        )
    }

    fun cancelNewDayAlarm(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(createNewDayIntent(context))
    }

    private fun createNewDayIntent(context: Context): PendingIntent {
        val intent = Intent(context, callingClass)
        intent.action = WIDGET_NEWDAY_ALARM
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    companion object {
        var WIDGET_NEWDAY_ALARM = "com.telvitec.scwblack.ACTION_NEW_DAY"
    }


}
