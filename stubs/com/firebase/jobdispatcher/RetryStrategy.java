// Stand-in for the Firebase JobDispatcher: how a failed job is retried (backoff policy and first wait in
// seconds, handed on to Android's job scheduling).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;
    /**
     * Neither default keeps a maximum backoff, unlike the real defaults, which cap the wait at
     * 3600 seconds.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30);

    final int policy;
    final int initialBackoff;

    RetryStrategy(int policy, int initialBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
    }
}
