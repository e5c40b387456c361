/*
 * Extracts every entry of a zip file into a target directory, making folders as needed. It gives
 * an UnzipProgress listener, set at construction, a localized message and then a per-entry
 * percentage. The return value tells whether the whole archive was written; an IOException at any
 * point stops extraction and returns false, and entries already written stay on disk.
 */
package com.beldelix.lol3dbook.data.operations;

import android.content.Context;

import com.beldelix.lol3dbook.R;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts an archive into a directory, reporting progress in percent of entries.
 */
public class UnzipOperation {
    public interface UnzipProgress {
        void onMessageChange(String message);

        void onProgressChange(String progress);
    }

    private Context mContext;
    private UnzipProgress mProgress;

    public UnzipOperation(Context context, UnzipProgress progress) {
        mContext = context;
        mProgress = progress;
    }

    /**
     * Existing files are overwritten.
     *
     * @return true when every entry was extracted.
     */
    public boolean unzip(String zipFile, String directory) {
        mProgress.onMessageChange(mContext.getResources().getString(R.string.unzip_message));
        mProgress.onProgressChange("");
        try {
            ZipFile zip = new ZipFile(zipFile);
            try {
                // The count includes directory entries, so progress moves per entry, not per byte.
                int count = zip.size();
                int index = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are resolved under directory as given, so a/b.html lands in a
                    // subfolder a.
                    File file = new File(directory, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Parent folders are made even when the archive has no directory entry for
                        // them.
                        file.getParentFile().mkdirs();
                        InputStream input = zip.getInputStream(entry);
                        OutputStream output = new FileOutputStream(file);
                        try {
                            ByteStreams.copy(input, output);
                        } finally {
                            output.close();
                            input.close();
                        }
                    }
                    index++;
                    // Integer division truncates: with 3 entries the reports are 33%, 66% and
                    // 100%. An empty archive never enters the loop, so count is never used as a
                    // zero divisor.
                    mProgress.onProgressChange(index * 100 / count + "%");
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
