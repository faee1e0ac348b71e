/*
 * Runs a scheduled job that calls PushNotifier.sendTimedPush and keeps the job open until that
 * call's callback marks it finished without a reschedule.
 */
package com.fentalix.beetsshort.service

import android.app.job.JobParameters
import android.app.job.JobService
import app.push.PushNotifier

class NotificationJobService : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        PushNotifier.sendTimedPush {
            jobFinished(jobParameters, false)
        }
        return true // Need to call jobFinished
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
