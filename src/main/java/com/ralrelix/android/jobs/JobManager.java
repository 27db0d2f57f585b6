/*
 * Keeps a list of jobs and drives them all with one RTC_WAKEUP alarm. Adding a job or finishing a
 * pass recomputes the alarm. When the alarm fires, onAlarm hands runDueJobs to the worker.
 * runDueJobs runs each due job, records the outcome on the job and then reschedules for whatever
 * is next.
 */
package com.ralrelix.android.jobs;

import android.app.AlarmManager;

import com.ralrelix.android.util.Clock;
import com.ralrelix.proximity.core.concurrent.ExecutorFactory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Runs the jobs when they are due. One alarm, under one name, stands for all jobs: it is set for
 * the earliest time by which a job must run (its due time plus its max delay), and when it goes
 * off every due job runs, one after another, on the worker thread. Its owner must hold it
 * strongly, since AlarmWrapper holds it weakly.
 */
public class JobManager implements AlarmWrapper.AlarmListener {
    static final String ALARM_NAME = "JobManager";

    private final AlarmWrapper alarms;
    private final Clock clock;
    private final List<Job> jobs = new CopyOnWriteArrayList<Job>();
    private final ExecutorService worker = ExecutorFactory.newExecutor("JobManager");

    public JobManager(AlarmWrapper alarms, Clock clock) {
        this.alarms = alarms;
        this.clock = clock;
        // Registers under ALARM_NAME so AlarmWrapper can route that alarm's firing to onAlarm.
        alarms.listeners.put(ALARM_NAME, new WeakReference<AlarmWrapper.AlarmListener>(this));
    }

    public void add(Job job) {
        // Linking the job to this manager lets the job's own reschedule call reach it.
        job.manager = this;
        jobs.add(job);
        reschedule();
    }

    @Override
    public void onAlarm() {
        // Jobs run on the worker rather than on the thread that delivered the alarm.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runDueJobs();
            }
        });
    }

    void runDueJobs() {
        // The copy-on-write list is iterated over a snapshot, so a job added during the pass is
        // not run in it.
        for (Job job : jobs) {
            // The time is read per job, so a job reached after a slow one is checked and recorded
            // against the later time.
            long now = clock.now();
            if (job.getDueTime() <= now) {
                boolean succeeded = false;
                try {
                    job.execute();
                    succeeded = true;
                } catch (Exception e) {
                    // the job is retried after its retry delay, with a longer backoff
                }
                // Called whether or not execute threw, so every run leaves a success or failure
                // stamp for getDueTime to read next.
                job.onRun(now, succeeded);
            }
        }
        reschedule();
    }

    /**
     * Sets the alarm for the earliest time a job must run; with no job due ever, none is set.
     */
    public synchronized void reschedule() {
        // Long.MAX_VALUE / 2 stands for never and leaves headroom for adding a job's max delay.
        // For example, a job due at 10,000 with no delay and a job due at 5,000 with 20,000
        // allowed give an alarm at 10,000. A job whose due time is Long.MAX_VALUE / 2, with zero
        // delay, keeps next at that limit, and the alarm is cancelled.
        long next = Long.MAX_VALUE / 2;
        for (Job job : jobs) {
            next = Math.min(next, job.getDueTime() + job.getMaxDelay());
        }
        if (next < Long.MAX_VALUE / 2) {
            alarms.alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarms.buildPendingIntent(ALARM_NAME));
        } else {
            alarms.alarmManager.cancel(alarms.buildPendingIntent(ALARM_NAME));
        }
    }
}
