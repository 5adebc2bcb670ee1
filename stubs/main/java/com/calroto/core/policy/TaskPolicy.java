// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.core.policy;

/**
 * How a task runs: at most timeout milliseconds, after which it is interrupted.
 */
public class TaskPolicy {

    public static class Builder {
        private long timeout;

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public TaskPolicy build() {
            return new TaskPolicy(timeout);
        }
    }

    private final long timeout;

    private TaskPolicy(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }
}
