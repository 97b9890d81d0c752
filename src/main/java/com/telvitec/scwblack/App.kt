/*
 * Stores the application object in a static reference and registers the daily job creator with the
 * job manager at startup.
 */
package com.telvitec.scwblack

import android.app.Application
import com.evernote.android.job.JobManager
import com.telvitec.scwblack.util.DailyJobCreator

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        instance = this

        JobManager.create(this).addJobCreator(DailyJobCreator())
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
