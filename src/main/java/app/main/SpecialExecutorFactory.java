package app.main;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors for the types that are not pools of this code: 3 runs each task on the main thread, 4
 * hands it to AsyncTask's shared pool.
 */
class SpecialExecutorFactory {

    static Executor create(int type) {
        switch (type) {
            case 3: {
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                return new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                };
            }
            case 4:
                return AsyncTask.THREAD_POOL_EXECUTOR;
            default:
                throw new IllegalArgumentException("no special executor for type " + type);
        }
    }
}
