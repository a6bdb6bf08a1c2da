/*
 * Thread pools that start at a base size and, when adaptive, grow or shrink the core size one
 * thread at a time from queue length and load measured before each task runs. create builds the
 * three pool kinds by type, all sharing one rejection handler that logs, reruns the task on
 * AsyncTask.THREAD_POOL_EXECUTOR and reports it. Nested classes supply named threads that set
 * their own priority, and a one-thread scheduled executor whose due tasks are handed to an owning
 * pool.
 */
package app.main;

import android.content.ComponentCallbacks2;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.main.internal.init.SdkCoreData;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Custom thread pool executor with priority and tracking
 */
class PriorityThreadPoolScheduler extends ThreadPoolExecutor {
    private static final int availableCores = Runtime.getRuntime().availableProcessors();
    private static final RejectedExecutionHandler REJECT_HANDLER = new FallbackRejectionHandler();
    /**
     * True when the ceiling differs from the base size; non-adaptive pools, such as the serial one
     * at 1 and 1, skip all resizing in beforeExecute.
     */
    private final boolean adaptive;
    private final int baseCoreSize;
    private final int maxCoreSize;
    private final int type;
    private final AtomicInteger overloadCount = new AtomicInteger(0);
    private final AtomicInteger idleCount = new AtomicInteger(0);

    private static final long ADJUST_COOLDOWN_MS = 5000;
    private final SchedulerReporter reporter = new SchedulerReporter();
    private final AtomicBoolean adjusting = new AtomicBoolean(false);
    /**
     * Time of the last growth step; only increaseCoreSize updates it, and shrinking waits until
     * ADJUST_COOLDOWN_MS has passed since then.
     */
    private volatile long lastAdjustTime = SystemClock.uptimeMillis();

    private PriorityThreadPoolScheduler(int coreSize,
                                        int maxSize,
                                        long keepAliveTime,
                                        TimeUnit timeUnit,
                                        BlockingQueue<Runnable> workQueue,
                                        ThreadFactory threadFactory,
                                        RejectedExecutionHandler rejectedExecutionHandler,
                                        int type) {
        // Core and maximum both start at coreSize, so the pool begins at base size and maxSize
        // serves only as the growth ceiling; extra tasks wait in the bounded queue and are
        // rejected once 256 are waiting with every thread busy.
        super(coreSize, coreSize, keepAliveTime, timeUnit, workQueue, threadFactory, rejectedExecutionHandler);
        this.type = type;
        this.baseCoreSize = coreSize;
        this.maxCoreSize = maxSize;
        this.adaptive = coreSize != maxSize;
        // Lets even core threads exit after the keep-alive period, so an idle pool can drop to no
        // threads; this requires a positive keep-alive, which every create case supplies.
        allowCoreThreadTimeOut(true);
    }

    /**
     * With 4 cores, type 0 gets base 2 and ceiling 9 with a 30 s keep-alive, type 1 base 2 and
     * ceiling 4 with 15 s, and type 2 is fixed at one thread; on 1 core type 1 gets 2 and 2 and so
     * is not adaptive. Types 3 and 4 throw, any other type returns null.
     */
    static PriorityThreadPoolScheduler create(int type) {
        int count;
        switch (type) {
            case 0: {
                count = availableCores * 2 + 1;
                count = Math.max(2, count);
                return new PriorityThreadPoolScheduler(2, count, 30L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<>(256),
                        new NamedThreadFactory("DEFAULT", type), REJECT_HANDLER, type);
            }
            case 1: {
                count = availableCores;
                count = Math.max(2, count);
                return new PriorityThreadPoolScheduler(2, count, 15L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<>(256),
                        new NamedThreadFactory("BACKGROUND", type), REJECT_HANDLER, type);
            }
            case 2: {
                return new PriorityThreadPoolScheduler(1, 1, 30L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<>(256),
                        new NamedThreadFactory("SERIAL", type), REJECT_HANDLER, type);
            }
            case 3:
            case 4: {
                throw new UnsupportedOperationException("can not create ThreadPoolExecutor for type " + type);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Runs on the worker before each task. Growth needs more than twice the core size queued,
     * loadFactor above 3 and a memory level below TRIM_MEMORY_RUNNING_CRITICAL; after more than
     * core-size such readings one thread is added. Example at core 2 with 2 active and 10 queued:
     * 10 > 4 and (10+2)/2 = 6 > 3, so the third such start grows the pool to 3.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        if (!adaptive) {
            return;
        }
        try {
            BlockingQueue<?> queue = getQueue();
            if (queue.size() > getCorePoolSize() * 2 &&
                    loadFactor() > 3 &&
                    SdkCoreData.getInstance().getMemoryLevel() < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                if (overloadCount.incrementAndGet() > getCorePoolSize()) {
                    increaseCoreSize();
                    // Both counters reset even when increaseCoreSize returned early at the ceiling
                    // or lost the adjusting flag, so a saturated pool starts counting again rather
                    // than retrying on every task.
                    overloadCount.set(0);
                    idleCount.set(0);
                }
            } else if (getCorePoolSize() > baseCoreSize &&
                    SystemClock.uptimeMillis() - lastAdjustTime > ADJUST_COOLDOWN_MS &&
                    loadFactor() < 1) {
                // Shrinking needs a core above base, the cooldown passed and loadFactor under 1,
                // e.g. 1 active, 0 queued and 2 threads gives 0.5; after more than core-size such
                // starts one thread is removed.
                if (idleCount.incrementAndGet() > getCorePoolSize()) {
                    decreaseCoreSize();
                    overloadCount.set(0);
                    idleCount.set(0);
                }
            }
        } catch (Throwable throwable) {
            // Any failure in the checks, including from the memory lookup, is only logged, so the
            // task still runs.
            Timber.tag("GScheduler").e(throwable.getMessage());
        }
    }

    SchedulerReporter getReporter() {
        return reporter;
    }

    /**
     * Queued plus active tasks per pool thread; called from beforeExecute, where the running
     * worker counts toward the pool size, so the divisor is at least one.
     */
    private float loadFactor() {
        return (float) (getQueue().size() + getActiveCount()) / getPoolSize();
    }

    /**
     * Raises the maximum before the core so the core never exceeds the maximum, which
     * ThreadPoolExecutor's setters reject; the adjusting flag lets one thread resize at a time,
     * and a thread that loses the race skips the step.
     */
    private void increaseCoreSize() {
        int current = getCorePoolSize();
        if (current >= maxCoreSize) {
            return;
        }
        if (adjusting.compareAndSet(false, true)) {
            lastAdjustTime = SystemClock.uptimeMillis();
            setMaximumPoolSize(current + 1);
            setCorePoolSize(current + 1);
            adjusting.set(false);
        }
    }

    /**
     * The core is lowered before the maximum for the same ordering reason, and lastAdjustTime is
     * left as is, so once the cooldown has passed successive shrinks are not spaced by it.
     */
    private void decreaseCoreSize() {
        int current = getCorePoolSize();
        if (current <= baseCoreSize) {
            return;
        }
        if (adjusting.compareAndSet(false, true)) {
            setCorePoolSize(current - 1);
            setMaximumPoolSize(current - 1);
            adjusting.set(false);
        }
    }

    /**
     * Shared by every pool and the scheduled executor. The rejected task runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, and only a rejecting PriorityThreadPoolScheduler reports
     * code 1 with its queue contents and type to its own reporter.
     */
    static class FallbackRejectionHandler implements RejectedExecutionHandler {

        private FallbackRejectionHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Timber.tag("GScheduler").e("Task " + r.toString() + " rejected from " + executor.toString());
            //use the fallback thread pool directly
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
            final PriorityThreadPoolScheduler scheduler = executor instanceof PriorityThreadPoolScheduler
                    ? (PriorityThreadPoolScheduler) executor : null;
            if (scheduler != null) {
                scheduler.getReporter().report(1, executor.getQueue().toString(), scheduler.type);
            }
        }
    }

    /**
     * Names threads "G", the pool name, "-" and a per-factory counter, e.g. GDEFAULT-0,
     * GDEFAULT-1; type 1 gets background-priority threads, all others normal ones, and daemon
     * status inherited from the creating thread is cleared.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(0);
        private final String namePrefix;
        private final int threadType;

        NamedThreadFactory(String name, int threadType) {
            this.namePrefix = "G" + name + "-";
            this.threadType = threadType;
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + counter.getAndIncrement();
            Thread t;

            if (threadType == 1) {
                t = new BackgroundPriorityThread(r, name);
            } else {
                t = new NormalPriorityThread(r, name);
            }
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }
    }

    static class NormalPriorityThread extends Thread {

        public NormalPriorityThread(@Nullable Runnable target, @NonNull String name) {
            super(target, name);
        }

        @Override
        public void run() {
            // Priority is set inside run because Process.setThreadPriority applies to the calling
            // thread, which is this one only once it has started.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            super.run();
        }
    }

    static class BackgroundPriorityThread extends Thread {

        public BackgroundPriorityThread(@Nullable Runnable target, @NonNull String name) {
            super(target, name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    /**
     * A one-thread executor that only keeps time: decorateTask wraps every scheduled task, plain
     * execute and submit included, so that when due it is passed to the owning pool and runs
     * there.
     */
    static class DecoratingScheduledExecutor extends ScheduledThreadPoolExecutor {

        private final ThreadPoolExecutor owner;

        private DecoratingScheduledExecutor(int size, ThreadFactory factory, RejectedExecutionHandler handler, ThreadPoolExecutor owner) {
            super(size, factory, handler);
            this.owner = owner;
        }

        static DecoratingScheduledExecutor wrap(ThreadPoolExecutor executor) {
            return new DecoratingScheduledExecutor(1,
                    new NamedThreadFactory("SCHEDULED", 0), REJECT_HANDLER, executor);
        }

        @Override
        protected <V> RunnableScheduledFuture<V> decorateTask(Callable<V> callable, RunnableScheduledFuture<V> task) {
            return new TrackedScheduledFuture<>(task, owner);
        }

        @Override
        protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable, RunnableScheduledFuture<V> task) {
            return new TrackedScheduledFuture<>(task, owner);
        }
    }

    /**
     * Ordering, delay, cancellation and results come from the wrapped future, so the queue sorts
     * it like the original and get waits until the owning pool has run it.
     */
    static class TrackedScheduledFuture<V> implements RunnableScheduledFuture<V> {
        private final RunnableScheduledFuture<V> future;
        /**
         * Held weakly; once the owning pool has been collected, run returns without running the
         * wrapped task.
         */
        private final WeakReference<ExecutorService> executorRef;

        public TrackedScheduledFuture(RunnableScheduledFuture<V> future, ExecutorService executor) {
            this.future = future;
            executorRef = new WeakReference<>(executor);
        }

        @Override
        public boolean isPeriodic() {
            return future.isPeriodic();
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return future.getDelay(unit);
        }

        @Override
        public int compareTo(Delayed o) {
            return compareDelay(o);
        }

        public int compareDelay(Delayed delayed) {
            return future.compareTo(delayed);
        }

        @Override
        public void run() {
            if (executorRef.get() != null) {
                executorRef.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        future.run();
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public V get() throws ExecutionException, InterruptedException {
            return future.get();
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return future.get(timeout, unit);
        }
    }
}
