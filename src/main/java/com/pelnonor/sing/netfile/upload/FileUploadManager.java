/*
 * Single process-wide entry point for uploads. After init builds an engine from a configuration,
 * the upload methods wrap their arguments in an info object and a task, bind an optional view
 * handle to the upload id, and either reattach to a matching running task or submit a new one.
 * uploadForResult instead runs a task on the calling thread and returns what the success callback
 * received. The bind methods let recycled views reconnect to a task or fall back to a hidden or
 * fixed-progress state.
 */
package com.pelnonor.sing.netfile.upload;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelnonor.sing.netfile.upload.f.ChunkProgressListener;
import com.pelnonor.sing.netfile.upload.f.UploadCallback;
import com.pelnonor.sing.netfile.upload.h.ViewHandle;

import java.util.Map;

public class FileUploadManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FileUploadManager instance;

    public static FileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FileUploadManager.class) {
                if (instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }
        return instance;
    }

    private FileUploadManager() {}

    private FileUploadEngine engine;
    private FileUploadConfiguration configuration;
    /**
     * Bound to the main looper, so posted callbacks and view updates run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private FileUploadInfo createInfo(Map<String, String> params, String id, String path,
                                      String mimeType, String url, UploadCallback callback,
                                      ChunkProgressListener progress, FileUploadOptions options) {
        return new FileUploadInfo(params, id, path, mimeType, url, callback, progress, options);
    }

    /**
     * Calling init again replaces the engine; tasks already created keep the engine they were
     * built with.
     */
    public synchronized void init(FileUploadConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("FileUploadConfiguration can not be null.");
        }
        this.configuration = configuration;
        engine = new FileUploadEngine(configuration);
    }


    private boolean attachExisting(String id, String filePath, ViewHandle viewHandle) {
        return engine.attachToTask(id, filePath, viewHandle);
    }

    /**
     * Initialization is judged by configuration, which init sets together with the engine.
     */
    private void checkInitialized() {
        if (configuration == null) {
            throw new IllegalStateException("Please call init() before use.");
        }
    }

    public void upload(Map<String, String> params, String id, String path, String mimeType, String url,
                       UploadCallback callback) {
        upload(params, id, path, mimeType, url, callback, null);
    }

    public void upload(Map<String, String> params, String id, String path, String mimeType, String url,
                       UploadCallback callback, FileUploadOptions options) {
        upload(params, id, path, mimeType, url, callback, null, options);
    }

    public void upload(Map<String, String> params, String id, String path, String mimeType, String url,
                       UploadCallback callback, ChunkProgressListener progressListener, FileUploadOptions options) {
        upload(null, params, id, path, mimeType, url, callback, progressListener, options);
    }

    public void upload(ViewHandle viewHandle, Map<String, String> params, String id, String path,
                       String mimeType, String url, UploadCallback callback, FileUploadOptions options) {
        upload(viewHandle, params, id, path, mimeType, url, callback, null, options);
    }

    public void upload(ViewHandle viewHandle, Map<String, String> params, String id, String path,
                       String mimeType, String url, UploadCallback callback, ChunkProgressListener progressListener,
                       FileUploadOptions options) {
        checkInitialized();
        if (viewHandle != null) {
            // The view is mapped to the upload id before reattaching, so the task's viewChanged
            // checks treat this view as its own.
            engine.setPathForView(viewHandle, id);
        }
        // If a task with the same id and path is still tracked, it takes over the handle and no
        // second upload starts; with a null handle a match still returns early and clears that
        // task's view.
        if (attachExisting(id, path, viewHandle)) {
            return;
        }
        FileUploadInfo info = createInfo(params, id, path, mimeType, url, callback, progressListener, options);
        FileUploadTask task = new FileUploadTask(engine, info, viewHandle, mainHandler);
        engine.submit(task);
    }


    public Object uploadForResult(Map<String, String> params, String id, String path, String mimeType, String url) {
        return uploadForResult(params, id, path, mimeType, url, null);
    }

    public Object uploadForResult(Map<String, String> params, String id, String path, String mimeType, String url,
                                  FileUploadOptions options) {
        return uploadForResult(null, params, id, path, mimeType, url, options);
    }

    public Object uploadForResult(ViewHandle viewHandle, Map<String, String> params, String id, String path,
                                  String mimeType, String url, FileUploadOptions options) {
        return uploadForResult(viewHandle, params, id, path, mimeType, url, null, options);
    }

    public Object uploadForResult(ViewHandle viewHandle, Map<String, String> params, String id, String path,
                                  String mimeType, String url, ChunkProgressListener progressListener,
                                  FileUploadOptions options) {
        checkInitialized();
        if (viewHandle != null) {
            engine.setPathForView(viewHandle, id);
        }
        SyncResultCallback callback = new SyncResultCallback();
        FileUploadInfo info = createInfo(params, id, path, mimeType, url, callback, progressListener, options);
        FileUploadTask task = new FileUploadTask(engine, info, viewHandle, mainHandler);
        // Synchronous mode runs the success and failure notifications inline instead of posting
        // them, so the result is set before run returns; progress is still posted.
        task.setRunSynchronously(true);
        // The task is never submitted to the engine, so it blocks the calling thread until the
        // upload ends and attach lookups and counts never see it.
        task.run();
        // Null after a failure or cancellation, since onFailure stores nothing.
        return callback.getResult();
    }

    private class SyncResultCallback implements UploadCallback {
        private Object result;

        @Override
        public void onSuccess(FileUploadInfo info, Object result) {
            this.result = result;
        }

        @Override
        public void onFailure(FileUploadInfo info, int errorNumber, String errorName) {

        }

        public Object getResult() {
            return result;
        }
    }

    /**
     * Counts tasks still in the engine's list; see countTasks for prefix matching.
     */
    public int getPendingCount(String mimeTypePrefix) {
        return engine.countTasks(mimeTypePrefix);
    }

    public void bindOrHide(String id, String path, ViewHandle viewHandle) {
        if (viewHandle == null) {
            return;
        }
        // Reattaching also shows the matching task's last progress on the handle.
        boolean attached = engine.attachToTask(id, path, viewHandle);
        if (!attached) {
            // The view no longer belongs to an older task, which must stop updating it.
            engine.clearPathForView(viewHandle);
            viewHandle.setVisibility(View.GONE);
        } else {
            // Keeps the mapping on this id so the reattached task goes on updating the view.
            engine.setPathForView(viewHandle, id);
        }
    }

    public void bindOrSetProgress(String id, String path, ViewHandle viewHandle, int progress) {
        if (viewHandle == null) {
            return;
        }
        boolean attached = engine.attachToTask(id, path, viewHandle);
        if (!attached) {
            // With the mapping gone, tasks skip progress updates for this view, so the caller's
            // value stays shown.
            engine.clearPathForView(viewHandle);
            viewHandle.updateOnMainThread(progress);
        } else {
            engine.setPathForView(viewHandle, id);
        }
    }
}
