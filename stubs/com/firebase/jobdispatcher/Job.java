// Stand-in for the Firebase JobDispatcher: a job to run in one of the app's JobServices.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final String service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final JobTrigger trigger;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final Bundle extras;

    Job(String service, String tag, boolean recurring, int lifetime, JobTrigger trigger, boolean replaceCurrent,
        RetryStrategy retryStrategy, Bundle extras) {
        this.service = service;
        this.tag = tag;
        this.recurring = recurring;
        this.lifetime = lifetime;
        this.trigger = trigger;
        this.replaceCurrent = replaceCurrent;
        this.retryStrategy = retryStrategy;
        this.extras = extras;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public boolean isRecurring() {
        return recurring;
    }

    @Override
    public JobTrigger getTrigger() {
        return trigger;
    }

    public int getLifetime() {
        return lifetime;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public static final class Builder {
        private String service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        /**
         * A job with no trigger set gets a window of 0 to 30 seconds, unlike the real builder,
         * whose default trigger is Trigger.NOW.
         */
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras = new Bundle();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras == null ? new Bundle() : extras;
            return this;
        }

        public Job build() {
            // Only a missing service or tag is rejected, with IllegalStateException; the real
            // builder validates the whole job and throws a ValidationException.
            if (service == null || tag == null) throw new IllegalStateException("a job needs a service and a tag");
            return new Job(service, tag, recurring, lifetime, trigger, replaceCurrent, retryStrategy, extras);
        }
    }
}
