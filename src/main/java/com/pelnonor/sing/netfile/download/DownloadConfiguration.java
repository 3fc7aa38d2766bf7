/*
 * Immutable settings read by DownloadManager.init and download. The builder collects the
 * application context, the executor that runs tasks, how many downloads may run at once and the
 * retry count, and build copies them into final fields.
 */
package com.pelnonor.sing.netfile.download;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Settings of the DownloadManager: where files go, the threads that download, how many run at
 * once and how often a failed download is tried again.
 */
public class DownloadConfiguration {
    final Context context;
    final ScheduledExecutorService executorService;
    final int maxDownloadCount;
    final int retryCount;

    private DownloadConfiguration(Builder builder) {
        context = builder.context;
        executorService = builder.executorService;
        maxDownloadCount = builder.maxDownloadCount;
        retryCount = builder.retryCount;
    }

    public static class Builder {
        private final Context context;
        /**
         * There is no default, and DownloadManager.download calls execute on this executor, so it
         * has to be set before build.
         */
        private ScheduledExecutorService executorService;
        /**
         * Defaults to one download at a time; DownloadManager also raises any value below 1 to 1.
         */
        private int maxDownloadCount = 1;
        /**
         * Defaults to 0, so a failed download is tried once with no retry.
         */
        private int retryCount;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setExecutorService(ScheduledExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        public Builder setMaxDownloadCount(int maxDownloadCount) {
            this.maxDownloadCount = maxDownloadCount;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }
    }
}
