// Stand-in for Firebase JobDispatcher's Job and its Builder (only the tag is set).
package com.firebase.jobdispatcher;

public class Job {
    private final String tag;

    private Job(String tag) {
        this.tag = tag;
    }

    public static class Builder {
        private String tag;

        Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Unlike the library's builder, build here never checks that a service is set.
         */
        public Job build() {
            return new Job(tag);
        }
    }
}
