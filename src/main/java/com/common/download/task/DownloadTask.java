package com.common.download.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download of one url into a file, on its own thread. State: 0 waiting, 1 downloading,
 * 2 finished, -1 failed or stopped. A wifi-only task waits until Wi-Fi is connected.
 */
public final class DownloadTask {
    /**
     * Package-private so DownloadQueue.forget can find the map entry.
     */
    final String url;
    private final DownloadQueue queue;
    private final File file;
    private final boolean wifiOnly;

    /**
     * These fields are volatile because the download thread writes them while other threads read
     * them.
     */
    private volatile boolean autoInstall = false;
    private volatile int timeoutSeconds = 30;
    private volatile long total = -1;
    private volatile long downloaded = 0;
    private volatile int state = 0;
    private volatile boolean stopped = false;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection = null;

    DownloadTask(DownloadQueue queue, String url, File file, boolean wifiOnly) {
        this.queue = queue;
        this.url = url;
        this.file = file;
        this.wifiOnly = wifiOnly;
    }

    void start() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Checks every second. A stop() ends the wait without downloading.
                    while (wifiOnly && !stopped && !isWifi())
                        Thread.sleep(1000);
                    if (!stopped)
                        download();
                } catch (Exception e) {
                    Logger.log(e);
                    // Any failure, including a non-200 status, leaves the task at -1.
                    state = -1;
                }
            }
        }.start();
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public void setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
    }

    /** The file size in bytes, -1 until it is known. */
    public long getTotal() {
        return total;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public int getPercent() {
        // Example: 512 of 2048 bytes gives 25. An unknown (-1) or zero total gives 0.
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }

    public int getState() {
        return state;
    }

    public File getFile() {
        return file;
    }

    /** Ends the download; an unfinished task goes to state -1. */
    public void stop() {
        stopped = true;
        // A finished task keeps state 2.
        if (state != 2)
            state = -1;
        // Disconnecting unblocks a pending read, so the download thread sees stopped.
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    /** A cancelled task is never installed, and its unfinished file is deleted. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (cancelled && state != 2)
            file.delete();
    }

    /** Stops the task and takes it out of the queue, deleting its file when asked. */
    public void remove(boolean deleteFile) {
        stop();
        queue.forget(this);
        if (deleteFile)
            file.delete();
    }

    private void download() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        // The timeout is read here, once per download. A setTimeout made after this point has no
        // effect on it.
        c.setConnectTimeout(timeoutSeconds * 1000);
        c.setReadTimeout(timeoutSeconds * 1000);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new Exception("HTTP " + c.getResponseCode() + " for " + url);
        // getContentLength gives -1 when the length header is missing.
        total = c.getContentLength();
        state = 1;
        file.getParentFile().mkdirs();
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[16384];
        // stopped is checked before every read. A stop leaves a partial file behind.
        for (int n; !stopped && (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
            downloaded += n;
        }
        out.close();
        in.close();
        c.disconnect();
        if (stopped)
            return;
        // total becomes the byte count actually read, so getPercent shows 100 even when the length
        // was unknown.
        total = downloaded;
        state = 2;
        // Only a file named .apk is handed on, and only when the task was not cancelled before
        // this point.
        if (autoInstall && !cancelled && file.getName().endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the queue's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            queue.getContext().startActivity(intent);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) queue.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public String toString() {
        return "DownloadTask[" + url + ", state=" + state + ", " + downloaded + "/" + total + "]";
    }
}
