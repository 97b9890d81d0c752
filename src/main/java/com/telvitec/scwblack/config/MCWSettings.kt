/*
 * Provides the widget's settings screen. The activity hosts a preference fragment and a banner ad.
 * Its Done button returns the widget id when the screen was launched to configure a widget, then
 * broadcasts that settings changed and closes. The fragment fills a multi-select calendar list
 * from the device calendars. It asks for calendar read permission first when needed and rebuilds
 * the list once the permission answer arrives.
 */
package com.telvitec.scwblack.config

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v14.preference.MultiSelectListPreference
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.View
import android.widget.Button
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.telvitec.scwblack.App
import com.telvitec.scwblack.R
import com.telvitec.scwblack.widget.WidgetProvider
import me.everything.providers.android.calendar.Calendar
import me.everything.providers.android.calendar.CalendarProvider
import org.jetbrains.anko.onClick

class MCWSettings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pref_layout)

        // Display the fragment as the main content.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, SettingsFragment(), "SettingsFragment")
            .commit()

        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build()

        adView.loadAd(adRequest)

        // Bind the done button's click listener
        findViewById<Button>(R.id.button_done).onClick {
            // A result is set only for the configure action; other launches finish without calling
            // setResult, so the caller sees the default cancelled result.
            if (CONFIGURE_ACTION == intent.action) {
                // Return back the widget id if this was launched from the widget
                val extras = intent.extras
                if (extras != null) {
                    // Falls back to INVALID_APPWIDGET_ID when the extra is absent, and that value
                    // is still returned with RESULT_OK.
                    val appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
                    )
                    val result = Intent()
                    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    setResult(Activity.RESULT_OK, result)
                }
            }

            // Tell the widget provider that the settings have changed
            // Sent on every Done press, whether or not the screen was opened to configure a
            // widget.
            sendBroadcast(Intent(WidgetProvider.UPD_AFTER_SETTINGS))
            finish()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Built when the fragment is constructed, using App.instance, so App.onCreate must have
         * run before this fragment exists.
         */
        val calendarProvider: CalendarProvider = CalendarProvider(App.instance)
        lateinit var calendarList: MultiSelectListPreference
        /**
         * Stays empty until permission is granted, so the preference shows no entries while
         * calendar access is denied.
         */
        var calendars: List<Calendar> = emptyList()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.mcw_settings, rootKey)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // setCalendarList needs this lateinit to be set before it runs, so it is assigned here
            // ahead of both the direct call and the permission request.
            calendarList = findPreference("calendars_preference") as MultiSelectListPreference

            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                setCalendarList()
            } else {
                // The answer arrives in onRequestPermissionsResult, which rebuilds the list
                // whether the user grants or denies access.
                requestPermissions(arrayOf(Manifest.permission.READ_CALENDAR), REQUEST_CALENDAR)
            }
        }

        fun setCalendarList() {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // A null list from the provider becomes an empty list.
                calendars = calendarProvider.calendars?.list ?: emptyList()
            }

            // Entries and values come from the same list in the same order, so the display name at
            // index i matches the calendar id at index i. Ids become strings because the
            // preference stores a string set.
            calendarList.entries = calendars.map { it.displayName }.toTypedArray()
            calendarList.entryValues = calendars.map { it.id.toString() }.toTypedArray()
        }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            // Ignores the request code and grant results; setCalendarList checks the permission
            // itself, so a denial just reapplies the current, usually empty, calendars.
            setCalendarList()
        }
    }

    companion object {
        private var CONFIGURE_ACTION = "android.appwidget.action.APPWIDGET_CONFIGURE"
        /**
         * Request code sent with the calendar permission request; it is not checked when the
         * answer comes back.
         */
        const val REQUEST_CALENDAR: Int = 1
    }
}
