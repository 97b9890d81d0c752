/*
 * Builds the daily widget job for its tag; that job redraws all widgets and always reports
 * success. Any other tag gets null.
 */
package com.telvitec.scwblack.util

import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobCreator
import com.telvitec.scwblack.widget.WidgetProvider

class DailyJobCreator : JobCreator {
    override fun create(tag: String) = if (tag != TAG) null else object : DailyJob() {
        override fun onRunDailyJob(params: Params) = DailyJobResult.SUCCESS.also { WidgetProvider.updateAll(context) }
    }

    companion object {
        const val TAG = "daily_widget_job"
    }
}
