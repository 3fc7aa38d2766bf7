/*
 * Tracks submitted upload tasks and which upload id each view is currently showing, and hands
 * tasks to the configured executor. submit records a task before executing it, so attachToTask and
 * countTasks can find it while it runs. The task takes itself out through removeTask when it
 * reports a result. The task list is guarded by a private lock, and the view map is a synchronized
 * map keyed by the handle's id.
 */
package com.pelnonor.sing.netfile.upload;

import android.text.TextUtils;
import android.util.Log;

import com.pelnonor.sing.netfile.upload.h.ViewHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FileUploadEngine {
    private Executor executor;
    private FileUploadConfiguration configuration;
    /**
     * Maps a view handle's id to the upload id it currently displays; tasks compare against this
     * before touching a view.
     */
    private Map<Integer, String> viewPaths = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Only read or changed while holding lock.
     */
    private List<FileUploadTask> tasks = new ArrayList<>();
    private Object lock = new Object();

    public FileUploadEngine(FileUploadConfiguration configuration) {
        Log.d("FileUploadEngine", "CODEUSECHECK");
        this.configuration = configuration;
        this.executor = configuration.getExecutor();
    }

    private void addTask(FileUploadTask task) {
        synchronized (lock) {
            tasks.add(task);
        }
    }

    /**
     * @return true表示找到并且关联上
     */
    public boolean attachToTask(String id, String filePath, ViewHandle viewHandle) {
        synchronized (lock) {
            // A task matches only when both id and file path are equal; the first match gets the
            // handle, and setView pushes that task's last progress to it.
            for (FileUploadTask task : tasks) {
                FileUploadInfo info = task.getInfo();
                if (info.getId().equals(id) && info.getFilePath().equals(filePath)) {
                    task.setView(viewHandle);
                    return true;
                }
            }
        }
        return false;
    }

    public FileUploadConfiguration getConfiguration() {
        return configuration;
    }

    public void submit(FileUploadTask task) {
        addTask(task);
        executor.execute(task);
    }

    public String getPathForView(ViewHandle viewHandle) {
        return viewPaths.get(viewHandle.getId());
    }

    public void cancelAll() {
        synchronized (lock) {
            // Tasks are not removed here; each cancelled task removes itself when it reports its
            // failure.
            for (FileUploadTask task : tasks) {
                task.cancel();
            }
        }
        // With the map empty, every later viewChanged check finds no id, so tasks stop drawing
        // progress on views.
        viewPaths.clear();
    }

    public void removeTask(FileUploadTask task) {
        synchronized (lock) {
            tasks.remove(task);
        }
    }

    public void setPathForView(ViewHandle viewHandle, String path) {
        viewPaths.put(viewHandle.getId(), path);
    }

    public void clearPathForView(ViewHandle viewHandle) {
        viewPaths.remove(viewHandle.getId());
    }

    public List<FileUploadTask> getTasks() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate without holding the lock.
            List<FileUploadTask> list = new ArrayList<>();
            list.addAll(tasks);
            return list;
        }
    }

    public int countTasks(String mimeTypePrefix) {
        synchronized (lock) {
            // A null or empty prefix counts all tasks; otherwise a null MIME type is compared as
            // the empty string, which fails any non-empty prefix, e.g. prefix "image/" counts
            // "image/png" but not "video/mp4".
            if (TextUtils.isEmpty(mimeTypePrefix)) {
                return tasks.size();
            }
            int count = 0;
            for (FileUploadTask task : tasks) {
                FileUploadInfo info = task.getInfo();
                String mimeType = info.getMimeType();
                mimeType = mimeType == null ? "" : mimeType;
                if (mimeType.startsWith(mimeTypePrefix)) {
                    count++;
                }
            }
            return count;
        }
    }
}
