/*
 * Checks ExecutorHub's executors by what runs where: thread name prefixes for the pool types,
 * background priority, strict order on the serial pool, the main thread and the AsyncTask pool for
 * types 3 and 4, delayed and periodic tasks run on default pool threads, and the AsyncTask
 * fallback with a single report when the serial queue is full. The hub is one shared instance, so
 * the blocking test releases its tasks in finally.
 */
package app.main;

import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExecutorHubTest {
    private final ExecutorHub hub = ExecutorHub.getInstance();

    /**
     * Returns the running thread's name, so submitting it shows which pool ran the task.
     */
    static final Callable<String> THREAD_NAME = new Callable<String>() {
        @Override
        public String call() {
            return Thread.currentThread().getName();
        }
    };

    private String runOn(int type) throws Exception {
        // The 5 s bound makes a stalled pool fail the test rather than hang it.
        return hub.getExecutor(type).submit(THREAD_NAME).get(5, TimeUnit.SECONDS);
    }

    /** A task that signals started, then waits until hold is released. */
    static Runnable holding(final CountDownLatch started, final CountDownLatch hold) {
        return new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    // The 10 s bound ends the wait even if hold is never released; an interrupt,
                    // such as one from shutdownNow, ends it early.
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    @Test
    public void poolsRunTasksOnTheirNamedThreads() throws Exception {
        assertTrue(runOn(0).startsWith("GDEFAULT-"));
        // An unknown type, 99, is expected to fall back to the DEFAULT pool.
        assertTrue(runOn(99).startsWith("GDEFAULT-"));
        assertTrue(runOn(1).startsWith("GBACKGROUND-"));
        // Reads the OS priority of the BACKGROUND worker that runs the callable.
        int priority = hub.getExecutor(1).submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return Process.getThreadPriority(Process.myTid());
            }
        }).get(5, TimeUnit.SECONDS);
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority);
    }

    @Test
    public void serialPoolRunsOneAtATimeInOrder() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        for (int i = 0; i < 20; i++) {
            final int index = i;
            hub.getExecutor(2).execute(new Runnable() {
                @Override
                public void run() {
                    ran.add(index + " " + Thread.currentThread().getName());
                }
            });
        }
        // The marker is queued after the 20 tasks, so once it returns all of them have run; each
        // ran on the single thread GSERIAL-0 in submit order.
        assertEquals("GSERIAL-0", runOn(2));
        for (int i = 0; i < 20; i++) {
            assertEquals(i + " GSERIAL-0", ran.get(i));
        }
    }

    @Test
    public void specialTypesRunOnMainThreadAndAsyncTaskPool() throws Exception {
        Future<String> onMain = hub.getExecutor(3).submit(THREAD_NAME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread().getName(), onMain.get(5, TimeUnit.SECONDS));
        assertTrue(runOn(4).startsWith("AsyncTask #"));
    }

    @Test
    public void scheduledTasksWaitThenRunOnDefaultPoolUntilCancelled() throws Exception {
        ScheduledFuture<String> delayed = hub.getScheduledExecutor().schedule(THREAD_NAME, 200, TimeUnit.MILLISECONDS);
        // Right after scheduling, the delay is still positive; the result then shows that the task
        // ran on a DEFAULT pool thread.
        assertTrue(delayed.getDelay(TimeUnit.MILLISECONDS) > 0);
        assertTrue(delayed.get(5, TimeUnit.SECONDS).startsWith("GDEFAULT-"));

        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch twice = new CountDownLatch(2);
        ScheduledFuture<?> periodic = hub.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
                twice.countDown();
            }
        }, 0, 20, TimeUnit.MILLISECONDS);
        assertTrue(twice.await(5, TimeUnit.SECONDS));
        // false lets a run that has already started finish instead of interrupting it.
        periodic.cancel(false);
        // Each marker is due after several periods, so a run still due would have come first.
        hub.getScheduledExecutor().schedule(THREAD_NAME, 100, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS);
        int afterCancel = runs.get();
        hub.getScheduledExecutor().schedule(THREAD_NAME, 100, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS);
        assertEquals(afterCancel, runs.get());
    }

    @Test
    public void fullQueueFallsBackToAsyncTaskPoolAndReports() throws Exception {
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        // Captures only SchedulerReporter's lines, matched by its tag and message prefix.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if ("GScheduler".equals(tag) && message.startsWith("report")) {
                    reports.add(message);
                }
            }
        };
        Timber.plant(tree);
        CountDownLatch hold = new CountDownLatch(1);
        try {
            ExecutorService serial = hub.getExecutor(2);
            CountDownLatch started = new CountDownLatch(1);
            serial.execute(holding(started, hold));
            // The first task occupies the single serial worker, so the next 256 stay queued and
            // the one after is rejected; the test counts on the queue taking exactly 256.
            assertTrue(started.await(5, TimeUnit.SECONDS));
            for (int i = 0; i < 256; i++) {
                serial.execute(holding(started, hold));
            }
            Future<String> rejected = serial.submit(THREAD_NAME);
            assertTrue(rejected.get(5, TimeUnit.SECONDS).startsWith("AsyncTask #"));
            assertEquals(1, reports.size());
            // Exactly one report is expected, with code 1 for the rejection and type 2 for the
            // serial pool.
            assertTrue(reports.get(0).startsWith("report code=1 type=2 detail=["));
        } finally {
            // Releasing hold lets the queued serial tasks drain, and uprooting the tree keeps
            // later logs unrecorded, even when an assertion fails.
            hold.countDown();
            Timber.uproot(tree);
        }
    }
}
