/*
 * Builds five executors once and hands them out by integer type: types 0 to 2 are
 * PriorityThreadPoolScheduler pools and types 3 and 4 come from SpecialExecutorFactory, each
 * wrapped as an ExecutorService whose only link to the real executor is execute. A single
 * scheduled executor is layered on the type 0 pool, so delayed work is timed on its own thread and
 * then run on that pool. Callers reach everything through getInstance.
 */
package app.main;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Central hub for all thread pool executors
 */
public class ExecutorHub {
    /**
     * Created eagerly when the class initialises, which constructs every pool at that moment; pool
     * threads themselves start only as tasks arrive.
     */
    private static final ExecutorHub INSTANCE = new ExecutorHub();
    private final ExecutorService defaultExecutor;
    private final ExecutorService backgroundExecutor;
    private final ExecutorService serialExecutor;
    private final ExecutorService mainThreadExecutor;
    private final ExecutorService asyncTaskExecutor;
    private final ScheduledExecutorService scheduledExecutor;
    /**
     * One reporter held at class level, separate from the SchedulerReporter that each
     * PriorityThreadPoolScheduler creates for itself.
     */
    static final SchedulerReporter sharedReporter = new SchedulerReporter();

    private ExecutorHub() {
        // The type 0 wrapper must hold a PriorityThreadPoolScheduler directly, because the
        // scheduled executor below unwraps its delegate with a cast and passes it to
        // DecoratingScheduledExecutor.wrap as the pool scheduled tasks run on.
        this.defaultExecutor = new ExecutorServiceWrapper(PriorityThreadPoolScheduler.create(0));
        this.backgroundExecutor = new ExecutorServiceWrapper(PriorityThreadPoolScheduler.create(1));
        this.serialExecutor = new ExecutorServiceWrapper(PriorityThreadPoolScheduler.create(2));
        this.mainThreadExecutor = new ExecutorServiceWrapper(SpecialExecutorFactory.create(3));
        this.asyncTaskExecutor = new ExecutorServiceWrapper(SpecialExecutorFactory.create(4));

        // Create scheduler that wraps the default executor
        this.scheduledExecutor = new ScheduledExecutorWrapper(
                PriorityThreadPoolScheduler.DecoratingScheduledExecutor.wrap(
                        (PriorityThreadPoolScheduler) ((ExecutorServiceWrapper) this.defaultExecutor).delegate
                )
        );
    }

    public static ExecutorHub getInstance() {
        return INSTANCE;
    }

    /**
     * Maps 0 to 4 to the five executors; any other value, negative or too large, falls back to the
     * default pool rather than failing.
     */
    public ExecutorService getExecutor(int type) {
        switch (type) {
            case 0:
                return defaultExecutor;
            case 1:
                return backgroundExecutor;
            case 2:
                return serialExecutor;
            case 3:
                return mainThreadExecutor;
            case 4:
                return asyncTaskExecutor;
            default:
                return defaultExecutor;
        }
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    /**
     * Adapts a plain Executor to ExecutorService: AbstractExecutorService turns submit and invoke
     * calls into FutureTasks and passes them to execute, the only method reaching the delegate, so
     * a task's exception is kept in its Future instead of reaching the pool thread.
     */
    static class ExecutorServiceWrapper extends AbstractExecutorService {
        private final Executor delegate;

        ExecutorServiceWrapper(Executor delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable command) {
            delegate.execute(command);
        }

        /**
         * Lifecycle calls are not forwarded: shutdown does nothing, shutdownNow returns null, and
         * the status methods report the wrapper as running and never terminated.
         */
        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return null;
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return false;
        }

        @Override
        public Future<?> submit(Runnable task) {
            return super.submit(task);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return super.submit(task);
        }

        @Override
        public <T> Future<T> submit(Runnable task, T result) {
            return super.submit(task, result);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
            return super.invokeAll(tasks);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                             TimeUnit unit) throws InterruptedException {
            return super.invokeAll(tasks, timeout, unit);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
            return super.invokeAny(tasks);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout,
                               TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return super.invokeAny(tasks, timeout, unit);
        }
    }

    /**
     * Forwards the four schedule methods to the same delegate given to the superclass, so execute
     * and submit also reach the scheduled executor, as zero-delay tasks, and from there end up on
     * the type 0 pool.
     */
    static class ScheduledExecutorWrapper extends ExecutorServiceWrapper implements ScheduledExecutorService {
        private final ScheduledExecutorService scheduledDelegate;

        ScheduledExecutorWrapper(ScheduledExecutorService delegate) {
            super(delegate);
            this.scheduledDelegate = delegate;
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            return scheduledDelegate.schedule(command, delay, unit);
        }

        @Override
        public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
            return scheduledDelegate.schedule(callable, delay, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay,
                                                      long period, TimeUnit unit) {
            return scheduledDelegate.scheduleAtFixedRate(command, initialDelay, period, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay,
                                                         long delay, TimeUnit unit) {
            return scheduledDelegate.scheduleWithFixedDelay(command, initialDelay, delay, unit);
        }
    }
}
