package com.common.download.task;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's file downloads, one task per url. Files go to a "downloads" folder in the app's
 * external files folder (or its internal one when there is no external storage), named after the
 * last path segment of the url.
 */
public final class DownloadQueue {
    private final Context context;
    /**
     * Keyed by the exact url string. It is only touched inside the queue's synchronized methods.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    public DownloadQueue(Context context) {
        this.context = context;
    }

    /**
     * Starts a download of url, or returns the task already waiting for or downloading it. A task
     * that finished or failed is replaced by a new one.
     */
    public synchronized DownloadTask createTask(String url, boolean wifiOnly) {
        DownloadTask old = tasks.get(url);
        // States 0 and 1 are waiting and downloading, so a second request joins the running task.
        if (old != null && (old.getState() == 0 || old.getState() == 1))
            return old;
        DownloadTask task = new DownloadTask(this, url, fileFor(url), wifiOnly);
        tasks.put(url, task);
        task.start();
        return task;
    }

    /** The task for url, or null when there is none. */
    public synchronized DownloadTask findTask(String url) {
        return tasks.get(url);
    }

    synchronized void forget(DownloadTask task) {
        // Removes only when the map still holds this very task, so removing a replaced task keeps
        // its successor.
        if (tasks.get(task.url) == task)
            tasks.remove(task.url);
    }

    Context getContext() {
        return context;
    }

    private File fileFor(String url) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available.
        if (base == null)
            base = context.getFilesDir();
        String name = Uri.parse(url).getLastPathSegment();
        // A url with no path segment gets a name from its hash. Two urls with the same last
        // segment share one file.
        if (name == null)
            name = "download-" + Integer.toHexString(url.hashCode());
        return new File(new File(base, "downloads"), name);
    }
}
