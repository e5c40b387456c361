/*
 * Downloads a URL into a local file in 8 KB chunks, first giving a DownloadProgress listener a
 * localized message and then the percent done. cancel may be called from another thread and sets a
 * volatile flag that the copy loop checks after each read. download maps every outcome to one of
 * three status codes and deletes the target file whenever the result is not DOWNLOAD_DONE.
 */
package com.beldelix.lol3dbook.data.operations;

import android.content.Context;

import com.beldelix.lol3dbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update archive to a file, reporting progress in percent of Content-Length.
 */
public class DownloadZipOperation {
    public interface DownloadProgress {
        void onMessageChange(String message);

        void onProgressChange(String progress);
    }

    /**
     * download returns exactly one of these three values per call.
     */
    public static final int DOWNLOAD_DONE = 8;
    public static final int DOWNLOAD_FAILED = 16;
    public static final int DOWNLOAD_CANCELED = 32;

    private Context mContext;
    /**
     * Volatile so a cancel from another thread is seen by the loop; nothing sets it back to false,
     * so after a cancel this instance stops every later download at its first read.
     */
    private volatile boolean mCanceled;

    public DownloadZipOperation(Context context) {
        mContext = context;
    }

    /**
     * May be called from another thread; the running download stops at its next read.
     */
    public void cancel() {
        mCanceled = true;
    }

    /**
     * @return DOWNLOAD_DONE, DOWNLOAD_CANCELED or DOWNLOAD_FAILED. A canceled or failed download
     * leaves no file at target.
     */
    public int download(String url, String target, DownloadProgress progress) {
        progress.onMessageChange(mContext.getResources().getString(R.string.download_message));
        // Clears any progress text left over from an earlier step.
        progress.onProgressChange("");
        // Starts as failed, so a non-200 answer, which skips the copy, goes through the cleanup
        // below and returns DOWNLOAD_FAILED.
        int status = DOWNLOAD_FAILED;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 when the server sends no length, and then no percent is
                // reported at all.
                long length = connection.getContentLength();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int read;
                    // Set before the loop; a cancel or an IOException during the copy overwrites
                    // it.
                    status = DOWNLOAD_DONE;
                    while ((read = input.read(buffer)) != -1) {
                        if (mCanceled) {
                            status = DOWNLOAD_CANCELED;
                            break;
                        }
                        output.write(buffer, 0, read);
                        done += read;
                        if (length > 0) {
                            // done is a long, so done * 100 does not overflow on large files;
                            // 3,000,000 of 8,000,000 bytes gives 37, truncated.
                            int percent = (int) (done * 100 / length);
                            // Reported only on change so listeners are not flooded.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                progress.onProgressChange(percent + "%");
                            }
                        }
                    }
                } finally {
                    output.close();
                    input.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            status = DOWNLOAD_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status != DOWNLOAD_DONE) {
            // Removes a partial file left by a cancel or error; whether the delete succeeds is not
            // checked.
            new File(target).delete();
        }
        return status;
    }
}
