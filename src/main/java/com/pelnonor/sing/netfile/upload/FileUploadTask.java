/*
 * Runs one upload: applies the optional path preprocessor, calls the configured uploader with a
 * progress adapter, parses the response into a Target and reports success or a numbered failure.
 * Cancellation is a volatile flag checked before the upload, after it and after parsing; a check
 * that finds it set reports failure 4. Progress is throttled and always posted to the handler,
 * while results are posted or, in synchronous mode, run inline. Before touching a view, each
 * notification checks through the engine that the view still maps to this task's id.
 */
package com.pelnonor.sing.netfile.upload;

import android.os.Handler;
import android.os.Looper;

import com.pelnonor.sing.netfile.upload.f.ProgressListener;
import com.pelnonor.sing.netfile.upload.g.Target;
import com.pelnonor.sing.netfile.upload.g.TargetFactory;
import com.pelnonor.sing.netfile.upload.h.ViewHandle;
import com.pelnonor.sing.netfile.upload.i.Uploader;
import com.pelnonor.sing.netfile.upload.preprocessor.PreProcessor;

import java.io.IOException;

public class FileUploadTask implements Runnable {
    private FileUploadEngine engine;
    private FileUploadConfiguration configuration;
    private Handler handler;
    /**
     * Latest computed percentage, kept even when a notification is throttled, so setView can show
     * it at once.
     */
    private int lastProgress = 0;
    private FileUploadInfo info;
    private volatile ViewHandle view;
    private volatile boolean cancelled;
    private boolean runSynchronously = false;

    public FileUploadTask(FileUploadEngine engine, FileUploadInfo info, ViewHandle view, Handler handler) {
        this.engine = engine;
        this.configuration = engine.getConfiguration();
        this.info = info;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (checkCancelled()) {
            return;
        }
        FileUploadOptions options = info.getOptions();
        if (options != null && options.getPathPreprocessor() != null) {
            PreProcessor preprocessor = options.getPathPreprocessor();
            String newPath = preprocessor.process(info.getFilePath());
            // The file path itself stays unchanged; only getFileName returns the processed value.
            info.setOverrideFileName(newPath);
        }
        Uploader uploader = configuration.getUploader();
        try {
            String response = uploader.execute(info, progressAdapter);
            if (checkCancelled()) {
                return;
            }
            // The options' parser wins over the configuration's; an exception from creating or
            // reading the Target lands in the inner catch as code 3.
            TargetFactory responseParser = null;
            try {
                if (options != null) {
                    responseParser = options.getResponseParser();
                }
                if (responseParser == null) {
                    responseParser = configuration.getResponseParser();
                }
                Target target = responseParser.create(response);
                if (checkCancelled()) {
                    return;
                }
                // An empty Target counts as success; otherwise its tag is passed on as the error
                // name.
                if (target.isEmpty()) {
                    notifySuccess(target);
                } else {
                    notifyFailure(2, target.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(3, e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from the uploader is code 1; any other exception outside the parsing
            // block is code 0.
            notifyFailure(1, e.getMessage());
        } catch (Exception e) {
            notifyFailure(0, e.getMessage());
        }
    }

    public void setRunSynchronously(boolean runSynchronously) {
        this.runSynchronously = runSynchronously;
    }

    public FileUploadInfo getInfo() {
        return info;
    }

    private boolean viewChanged(ViewHandle viewHandle) {
        String currentId = engine.getPathForView(viewHandle);
        String myId = info.getId();
        // A view with no mapping gives null, which never equals the id, so it counts as changed
        // and is left alone.
        return !myId.equals(currentId);
    }

    private boolean isViewFinished(ViewHandle viewHandle) {
        if (viewHandle.isCleared()) {
            return true;
        }
        return false;
    }

    private void updateViewAfterFinish(ViewHandle viewHandle) {
        if (viewHandle == null) {
            return;
        }
        // The mapping is cleared when the view is cleared or still belongs to this upload; if
        // another upload now owns the view, its mapping is kept.
        if (isViewFinished(viewHandle)) {
            engine.clearPathForView(viewHandle);
        } else if (!viewChanged(viewHandle)) {
            engine.clearPathForView(viewHandle);
        }
    }

    public void setView(ViewHandle newView) {
        this.view = newView;
        if (newView != null) {
            // On the main thread the last progress is shown at once; elsewhere the update is
            // posted to the handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                newView.updateOnMainThread(lastProgress);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        newView.updateOnMainThread(lastProgress);
                    }
                });
            }
        }
    }

    public void cancel() {
        cancelled = true;
        Uploader uploader = configuration.getUploader();
        // The flag is set before the uploader is asked to cancel, so whether execute then returns
        // or throws, the notification reports code 4.
        uploader.cancel(info);
    }

    private boolean checkCancelled() {
        if (cancelled) {
            notifyFailure(4, null);
            return true;
        }
        return false;
    }

    private void removeFromEngine() {
        engine.removeTask(this);
    }

    private void notifyFailure(final int errorNumber, final String errorName) {
        removeFromEngine();
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (info.getCallback() != null) {
                    // The flag is read again when the callback runs, so a cancel arriving after an
                    // error still reports code 4 with no name.
                    if (cancelled) {
                        info.getCallback().onFailure(info, 4, null);
                    } else {
                        info.getCallback().onFailure(info, errorNumber, errorName);
                    }
                }
                final ViewHandle viewHandle = view;
                updateViewAfterFinish(viewHandle);
            }
        }, null);
    }

    private void notifySuccess(final Target target) {
        removeFromEngine();
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (info.getCallback() != null) {
                    info.getCallback().onSuccess(info, target.value);
                }
                final ViewHandle viewHandle = view;
                updateViewAfterFinish(viewHandle);
            }
        }, null);
    }

    private void notifyProgress(final long total, final long current, final int progress) {
        // Nothing is posted when there is neither a listener nor a view to update.
        if (info.getProgressListener() == null && view == null) {
            return;
        }
        // Passing the handler field makes progress always post, even in synchronous mode.
        dispatch(new Runnable() {
            @Override
            public void run() {
                if (info.getProgressListener() != null) {
                    info.getProgressListener().onChunkProgress(total, current, progress);
                }
                final ViewHandle viewHandle = view;
                if (viewHandle != null && !isViewFinished(viewHandle)) {
                    if (!viewChanged(viewHandle)) {
                        viewHandle.updateOnMainThread(progress);
                    }
                }
            }
        }, handler);
    }

    /**
     * An explicit handler posts; otherwise synchronous mode runs the task inline on the caller's
     * thread and normal mode posts to the task's handler.
     */
    private void dispatch(Runnable task, Handler handler) {
        if (handler != null) {
            handler.post(task);
        } else if (runSynchronously) {
            task.run();
        } else {
            this.handler.post(task);
        }
    }

    private ProgressListener progressAdapter = new ProgressListener() {
        long lastNotifyTime = 0;

        @Override
        public void onProgress(long writtenLength, long contentLength) {
            if (cancelled) {
                return;
            }
            // Example: 512 of 2048 gives 25.0, cast to 25; a contentLength of 0 makes the division
            // non-finite, and the cast gives Integer.MAX_VALUE for a positive length written, or 0
            // for 0/0.
            float floatProgress = (writtenLength / (float) contentLength) * 100;
            int progress = (int) floatProgress;

            //减少通知量
            long now = System.currentTimeMillis();
            // Notifies at most once per 100 ms, but a value of 100 or more is never held back, so
            // completion is shown.
            if (now - lastNotifyTime > 100 || progress >= 100) {
                lastNotifyTime = now;
                notifyProgress(contentLength, writtenLength, progress);
            }
            lastProgress = progress;
        }
    };

}
