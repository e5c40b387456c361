/*
 * Background service that turns Intents from ContentCheckActivity into calls on a
 * ContentUpdateModel, and turns the model's callbacks back into broadcasts. A
 * CHECK_UNFINISHED_UPDATE request asks the model to continue a pending update and broadcasts
 * NO_UPDATES when none was pending. An UPDATE request hands a parceled version-check Result to the
 * model. A receiver registered for the activity's cancel action forwards cancellation to the model
 * while the service is alive.
 */
package com.beldelix.lol3dbook.data.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.beldelix.lol3dbook.ContentCheckActivity;
import com.beldelix.lol3dbook.data.model.ContentUpdateModel;
import com.beldelix.lol3dbook.data.operations.BookVersionCheckOperation;

/**
 * Runs content updates for ContentCheckActivity and reports their progress as broadcasts.
 */
public class UpdateServices extends Service {
    /**
     * Built with the application context, so the model does not hold on to an activity.
     */
    private ContentUpdateModel mModel;
    private CancelReceiver mCancelReceiver;
    // Every progress broadcast carries both the last message and the last progress.
    private String mMessage;
    private String mProgress;

    @Override
    public void onCreate() {
        super.onCreate();
        mModel = new ContentUpdateModel(getApplicationContext(), new ModelCallback());
        mCancelReceiver = new CancelReceiver();
        // Registered here and unregistered in onDestroy, so cancels are heard only while the
        // service exists.
        registerReceiver(mCancelReceiver, new IntentFilter(ContentCheckActivity.ACTION_CANCEL_DOWNLOAD));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action does nothing beyond returning the start mode.
        if ("com.beldelix.lol3dbook.CHECK_UNFINISHED_UPDATE".equals(intent.getAction())) {
            if (!mModel.updateIfPending()) {
                sendBroadcast(new Intent("com.beldelix.lol3dbook.NO_UPDATES"));
            }
        } else if ("com.beldelix.lol3dbook.UPDATE".equals(intent.getAction())) {
            // The extra is keyed by the simple class name, Result, so the sender must use the same
            // key.
            BookVersionCheckOperation.Result result = (BookVersionCheckOperation.Result) intent
                    .getParcelableExtra(BookVersionCheckOperation.Result.class.getSimpleName());
            mModel.update(result);
        }
        // The system does not restart the service if it is killed, so an interrupted update
        // continues only when a new CHECK_UNFINISHED_UPDATE request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mModel.cancelDownload();
        }
    }

    /**
     * Called on the model's worker thread.
     */
    private class ModelCallback implements ContentUpdateModel.Callback {
        @Override
        public void onMessageChange(String message) {
            // Both fields are kept so each broadcast repeats the other one: after message
            // Unzipping and progress 40%, a new progress 41% is still sent with Unzipping.
            mMessage = message;
            sendProgress();
        }

        @Override
        public void onProgressChange(String progress) {
            mProgress = progress;
            sendProgress();
        }

        @Override
        public void onFinish(boolean success) {
            Intent intent = new Intent("com.beldelix.lol3dbook.DOWNLOAD_DONE");
            // Receivers read the updated extra to tell success from failure.
            intent.putExtra("updated", success);
            sendBroadcast(intent);
        }

        @Override
        public void allowCancel(boolean allow) {
            Intent intent = new Intent("com.beldelix.lol3dbook.ALLOW_CANCEL");
            intent.putExtra("allowCancel", allow);
            sendBroadcast(intent);
        }

        private void sendProgress() {
            Intent intent = new Intent("com.beldelix.lol3dbook.UPDATE_DOWNLOAD_PROGRESS");
            intent.putExtra("message", mMessage);
            intent.putExtra("progress", mProgress);
            sendBroadcast(intent);
        }
    }
}
