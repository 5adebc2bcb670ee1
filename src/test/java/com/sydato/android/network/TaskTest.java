/*
 * Checks that Task runs execute off the main looper and onPostExecute on it, and that getResult
 * gives execute's return value. One-element arrays let the anonymous Task record what the test
 * reads afterwards.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void executesInTheBackgroundAndDeliversOnTheMainLooper() throws Exception {
        final CountDownLatch executed = new CountDownLatch(1);
        final boolean[] executedOnMain = new boolean[1];
        final boolean[] postedOnMain = new boolean[1];
        final String[] delivered = new String[1];
        Task<String> task = new Task<String>() {
            @Override
            protected String execute() {
                executedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                executed.countDown();
                return "done";
            }

            @Override
            protected void onPostExecute() {
                postedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
                delivered[0] = getResult();
            }
        };
        task.queue();
        // The latch proves only that execute ran. Delivery on the main looper comes later.
        assertTrue(executed.await(5, TimeUnit.SECONDS));
        // Idles the main looper every 10 ms, for up to 100 rounds, so the posted onPostExecute can
        // run. The loop stops as soon as the result arrives.
        for (int i = 0; i < 100 && delivered[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(executedOnMain[0]);
        assertTrue(postedOnMain[0]);
        assertEquals("done", delivered[0]);
    }
}
