/*
 * Asks the update server for the newest book version and turns its JSON answer into a Result.
 * sendRequest builds a GET query from the book id, the installed version and the app version, and
 * Gson fills Result's fields by name from the response body. Result can then be put into an Intent
 * as a Parcelable, as the update service expects, or serialized. Every failure, including a
 * non-200 status or JSON that does not parse, reaches the caller as an IOException.
 */
package com.beldelix.lol3dbook.data.operations;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldelix.lol3dbook.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server whether a newer book version exists.
 */
public class BookVersionCheckOperation {

    /**
     * Answer of the version check. Serializable so a pending update survives a restart,
     * Parcelable so it can be passed in an Intent.
     */
    public static class Result implements Serializable, Parcelable {
        /**
         * Kept fixed so stored Results stay readable while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Gson fills these private fields by matching JSON keys to field names, so renaming a
         * field changes which key it reads; a key missing from the answer leaves the default
         * false, 0 or null.
         */
        private boolean latest;
        private int bookVersion;
        private long size;
        private String updateArchiveLink;
        // Absent when the book is already the latest.
        private String[] deletionList;

        public Result() {
        }

        private Result(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them; the boolean travels
            // as one byte, 1 for true.
            latest = in.readByte() != 0;
            bookVersion = in.readInt();
            size = in.readLong();
            updateArchiveLink = in.readString();
            // createStringArray returns null when a null array was written, so an absent deletion
            // list stays null after the round trip.
            deletionList = in.createStringArray();
        }

        public boolean isLatest() {
            return latest;
        }

        public int getBookVersion() {
            return bookVersion;
        }

        public long getSize() {
            return size;
        }

        public String getUpdateArchiveLink() {
            return updateArchiveLink;
        }

        public String[] getDeletionList() {
            return deletionList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (latest ? 1 : 0));
            dest.writeInt(bookVersion);
            dest.writeLong(size);
            dest.writeString(updateArchiveLink);
            dest.writeStringArray(deletionList);
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    /**
     * GET UPDATE_SERVER/version?book=..&version=..&app=.. and parse the JSON answer.
     *
     * @throws IOException on network errors, a non-200 answer or unreadable JSON.
     */
    public Result sendRequest(String bookIdentifier, int bookVersion, String appVersion) throws IOException {
        // For book core, version 3 and app 1.2 the path appended is
        // version?book=core&version=3&app=1.2; it is joined to BuildConfig.UPDATE_SERVER as is,
        // with no separator added.
        URL url = new URL(BuildConfig.UPDATE_SERVER + "version?book=" + URLEncoder.encode(bookIdentifier, "UTF-8")
                + "&version=" + bookVersion
                + "&app=" + URLEncoder.encode(appVersion, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // HttpURLConnection caches the response code, so reading it again for the message
                // does not send a second request.
                throw new IOException("Version check failed: HTTP " + connection.getResponseCode());
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                // Gson returns null instead of throwing when the body is empty, so a caller can
                // receive a null Result.
                return new Gson().fromJson(reader, Result.class);
            } catch (JsonParseException e) {
                // Parse errors are wrapped so the caller handles one exception type for every
                // failure.
                throw new IOException(e);
            } finally {
                reader.close();
            }
        } finally {
            // Runs in every path, including the non-200 throw and after the reader is closed.
            connection.disconnect();
        }
    }
}
