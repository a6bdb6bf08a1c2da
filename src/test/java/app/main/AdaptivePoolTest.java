/*
 * Drives the DEFAULT pool's resizing by filling its queue directly and calling beforeExecute as
 * samples, with the virtual clock and the shared memory level as inputs. The tests expect a base
 * core size of 2, growth by one only after more samples than the core size while the level is
 * below 15, a cap at ceiling, and a shrink only after an idle cooldown.
 */
package app.main;

import com.bytedance.ttgame.main.internal.init.SdkCoreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DEFAULT pool; the rule tests call beforeExecute themselves, so each sample is counted. */
@RunWith(RobolectricTestRunner.class)
public class AdaptivePoolTest {
    private final PriorityThreadPoolScheduler pool = PriorityThreadPoolScheduler.create(0);
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * The expected cap is twice the processor count plus one, at least 2; with 4 processors that
     * is 9.
     */
    private final int ceiling = Math.max(2, Runtime.getRuntime().availableProcessors() * 2 + 1);

    @After
    public void tearDown() {
        hold.countDown();
        // SdkCoreData is one instance per process, so the level of 15 that a test sets is reset
        // here to keep it out of the next test.
        SdkCoreData.getInstance().onTrimMemory(0);
        pool.shutdownNow();
    }

    private void fillQueue(int count) {
        for (int i = 0; i < count; i++) {
            // Adding to the queue rather than executing leaves tasks waiting without waking
            // workers; if one does run, it blocks on hold until tearDown.
            pool.getQueue().add(ExecutorHubTest.holding(new CountDownLatch(1), hold));
        }
    }

    private void sample(int times) {
        for (int i = 0; i < times; i++) {
            pool.beforeExecute(Thread.currentThread(), null);
        }
    }

    @Test
    public void growsUnderOverload() throws Exception {
        CountDownLatch started = new CountDownLatch(2);
        pool.execute(ExecutorHubTest.holding(started, hold));
        pool.execute(ExecutorHubTest.holding(started, hold));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        final CountDownLatch done = new CountDownLatch(200);
        for (int i = 0; i < 200; i++) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
        }
        hold.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(pool.getCorePoolSize() > 2);
    }

    @Test
    public void growthNeedsMoreThanCoreSizeSamplesBelowLevel15UpToCeiling() {
        fillQueue(20);
        SdkCoreData.getInstance().onTrimMemory(15);
        // Samples taken at level 15 do not count: after the reset it still takes three samples,
        // one more than the core size of 2.
        sample(10);
        assertEquals(2, pool.getCorePoolSize());
        SdkCoreData.getInstance().onTrimMemory(0);
        sample(2);
        assertEquals(2, pool.getCorePoolSize());
        sample(1);
        assertEquals(3, pool.getCorePoolSize());

        fillQueue(236);
        for (int i = 0; i < 2000 && pool.getCorePoolSize() < ceiling; i++) {
            sample(1);
        }
        sample(3 * ceiling);
        assertEquals(ceiling, pool.getCorePoolSize());
        assertEquals(ceiling, pool.getMaximumPoolSize());
    }

    @Test
    public void shrinksOnlyAfterCooldownAndNeverBelowBase() throws Exception {
        fillQueue(20);
        sample(3);
        assertEquals(3, pool.getCorePoolSize());
        pool.getQueue().clear();
        hold.countDown();
        // Polls for up to about 5 s until the released workers finish, so the pool is idle when
        // the clock moves.
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, pool.getActiveCount());

        // 4 s is short of the cooldown; after 6 s in all, the fourth sample, more than the core
        // size of 3, shrinks the pool to 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        sample(10);
        assertEquals(3, pool.getCorePoolSize());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        sample(3);
        assertEquals(3, pool.getCorePoolSize());
        sample(1);
        assertEquals(2, pool.getCorePoolSize());
        sample(10);
        assertEquals(2, pool.getCorePoolSize());
    }
}
