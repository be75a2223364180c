/*
 * Stand-in for Google Play measurement's job service (not served by any registry): only the
 * JobService that ApiCompatHelper hands to; it takes on no job of its own.
 */
package com.google.android.gms.measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class AppMeasurementJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
