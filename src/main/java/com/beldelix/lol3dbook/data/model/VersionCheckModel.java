/*
 * Runs at most one book version check at a time on an AsyncTask. It passes the result to the
 * callback on completion, or calls onError when no result came back. The version travels through
 * the task as a string and is parsed back to an int.
 */
package com.beldelix.lol3dbook.data.model;

import android.os.AsyncTask;

import com.beldelix.lol3dbook.data.operations.BookVersionCheckOperation;

import java.io.IOException;

public class VersionCheckModel
{
    public interface Callback
    {
        void onFinish(BookVersionCheckOperation.Result result);

        void onError();
    }

    private VersionCheckTask mTask;
    private Callback mResultCallback;

    public void performCheck(String bookIdentifier, int bookVersion, String appVersion, Callback resultCallback)
    {
        // A call made while a check is running is ignored, and its callback is never called.
        if (mTask == null) {
            mTask = new VersionCheckTask();
            mTask.execute(bookIdentifier, Integer.toString(bookVersion), appVersion);
            mResultCallback = resultCallback;
        }
    }

    private class VersionCheckTask extends AsyncTask<String, Void, BookVersionCheckOperation.Result>
    {
        @Override
        protected BookVersionCheckOperation.Result doInBackground(String... params)
        {
            BookVersionCheckOperation operation = new BookVersionCheckOperation();
            BookVersionCheckOperation.Result result = null;
            try {
                // An IOException leaves the result null, which onPostExecute reports through
                // onError.
                result = operation.sendRequest(params[0], Integer.valueOf(params[1]), params[2]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BookVersionCheckOperation.Result result)
        {
            if (result == null) {
                mResultCallback.onError();
            } else {
                mResultCallback.onFinish(result);
            }
            // Both fields are cleared so performCheck can start a new check.
            mResultCallback = null;
            mTask = null;
        }
    }
}
