package app.main;

import timber.log.Timber;

/**
 * Reports scheduler events, such as a rejected task (code 1), through Timber under the pools' tag.
 */
class SchedulerReporter {

    void report(int code, String detail, int type) {
        Timber.tag("GScheduler").w("report code=%d type=%d detail=%s", code, type, detail);
    }
}
