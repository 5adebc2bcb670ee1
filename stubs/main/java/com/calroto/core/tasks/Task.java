// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.core.tasks;

import com.calroto.core.policy.TaskPolicy;
import com.calroto.sdk.internal.utils.Logging;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Work for an executor: doWork runs once with the input, unless cancelled first, and is interrupted
 * when it outlasts the policy's timeout.
 */
public abstract class Task implements Runnable {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    private final TaskPolicy policy;
    private final Object input;
    private volatile boolean cancelled;
    private volatile Thread runner;

    public Task(TaskPolicy policy, Object input, Object callback) {
        this.policy = policy;
        this.input = input;
    }

    protected abstract Object doWork(Object input) throws Exception;

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        runner = Thread.currentThread();
        final Thread thread = runner;
        ScheduledFuture<?> timeout = policy != null && policy.getTimeout() > 0
                ? TIMER.schedule(new Runnable() {
                    @Override
                    public void run() {
                        thread.interrupt();
                    }
                }, policy.getTimeout(), TimeUnit.MILLISECONDS) : null;
        try {
            doWork(input);
        } catch (Exception e) {
            Logging.log(e);
        } finally {
            if (timeout != null) {
                timeout.cancel(false);
            }
            runner = null;
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Thread thread = runner;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
    }
}
