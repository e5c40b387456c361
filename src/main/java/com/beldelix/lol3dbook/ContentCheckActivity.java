/*
 * Acts as the startup gate that decides whether book content must be downloaded before
 * ChampionModelActivity opens. onCreate asks UpdateServices to check for an unfinished update, and
 * broadcasts then drive the flow. A NO_UPDATES broadcast starts a version check or, when offline,
 * a fallback to installed content. Progress and allow-cancel broadcasts update the screen, and
 * DOWNLOAD_DONE opens the book or reports missing content. Dialog choices return through the
 * fragment callbacks, and onPositive hands the stored check Result to the service. Dialogs
 * requested while the activity is stopped wait in mBackgroundFragment until onPostResume.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldelix.lol3dbook.data.model.VersionCheckModel;
import com.beldelix.lol3dbook.data.operations.BookVersionCheckOperation;
import com.beldelix.lol3dbook.data.services.UpdateServices;
import com.beldelix.lol3dbook.ui.fragment.NewContentDialogFragment;
import com.beldelix.lol3dbook.ui.fragment.NoBookContentDialogFragment;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.lol3dbook.utils.ConnectivityUtils;

public class ContentCheckActivity extends Activity implements NewContentDialogFragment.Callback,
        NoBookContentDialogFragment.Callback {
    private Button mCancel;
    private TextView mMessageView;
    private TextView mProgressView;
    private DialogFragment mBackgroundFragment;
    /**
     * True between onStart and onStop. showDialogFragment uses it to choose between showing a
     * dialog now and deferring it.
     */
    private boolean mIsRunning;
    private DoneReceiver mDoneReceiver;
    private IntentFilter mDoneFilter;
    private ProgressReceiver mProgressReceiver;
    private IntentFilter mProgressFilter;
    private CheckUpdateReceiver mCheckUpdateReceiver;
    private IntentFilter mCheckUpdateFilter;
    /**
     * Null until a version check reports newer content. checkForUpdates uses null to decide
     * between running a check and showing the download dialog again.
     */
    private BookVersionCheckOperation.Result mResult;

    public static final String ACTION_CANCEL_DOWNLOAD = "com.beldelix.lol3dbook.CANCEL_DOWNLOAD";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launch on top of an existing task closes immediately without building views or
        // receivers. Finishing inside onCreate skips onStart and onStop, which is why onDestroy
        // checks mDoneReceiver for null.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_content_check);

            mMessageView = (TextView) findViewById(R.id.message);
            mProgressView = (TextView) findViewById(R.id.progress);

            mCancel = (Button) findViewById(R.id.cancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelUpdate();
                }
            });

            mCheckUpdateReceiver = new CheckUpdateReceiver();
            // The receivers and filters are only created here; they are registered in onStart.
            mCheckUpdateFilter = new IntentFilter("com.beldelix.lol3dbook.NO_UPDATES");

            mProgressReceiver = new ProgressReceiver();
            mProgressFilter = new IntentFilter("com.beldelix.lol3dbook.UPDATE_DOWNLOAD_PROGRESS");
            mProgressFilter.addAction("com.beldelix.lol3dbook.ALLOW_CANCEL");

            mDoneReceiver = new DoneReceiver();
            mDoneFilter = new IntentFilter("com.beldelix.lol3dbook.DOWNLOAD_DONE");

            // mResult is still null at this point, so the service receives no check result.
            checkUnfinishedUpdates();
        }
    }

    private void cancelUpdate() {
        // The button is hidden and disabled first so a second tap cannot send another cancel
        // broadcast.
        mCancel.setVisibility(View.INVISIBLE);
        mCancel.setEnabled(false);
        Intent intent = new Intent(ACTION_CANCEL_DOWNLOAD);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Backing out also cancels any running download before the default handling closes the
        // activity.
        cancelUpdate();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsRunning = true;
        registerReceiver(mCheckUpdateReceiver, mCheckUpdateFilter);
        registerReceiver(mProgressReceiver, mProgressFilter);
        registerReceiver(mDoneReceiver, mDoneFilter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The deferred dialog is shown once the activity has resumed, and the field is cleared so
        // it appears only once.
        if (mBackgroundFragment != null) {
            showDialogFragment(mBackgroundFragment);
            mBackgroundFragment = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRunning = false;
        // The done receiver is not unregistered here. It stays registered until onDestroy, so a
        // finished download is still noticed while the activity is stopped, and any dialog it
        // raises is deferred.
        unregisterReceiver(mCheckUpdateReceiver);
        unregisterReceiver(mProgressReceiver);
    }

    @Override
    protected void onDestroy() {
        if (mDoneReceiver != null) {
            unregisterReceiver(mDoneReceiver);
        }
        super.onDestroy();
    }

    public class CheckUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkForUpdates();
        }
    }

    /**
     * Handles three cases. Offline, a book version of 0 means nothing is installed, so the
     * no-content dialog appears; otherwise the installed book opens. Online with no result yet, it
     * runs a version check with the app id, the installed book version and the app version name.
     * Online with a stored result, it shows the download dialog again.
     */
    private void checkForUpdates() {
        if (!ConnectivityUtils.isNetworkAvailable(ContentCheckActivity.this)) {
            if (BookUtils.getBookVersion(getApplicationContext()) == 0) {
                showNoBookContentDialog();
            } else {
                startBookActivity();
            }
        } else if (mResult == null) {
            VersionCheckModel updateCheckModel = new VersionCheckModel();
            mMessageView.setText(getResources().getString(R.string.version_check));
            updateCheckModel.performCheck(BuildConfig.APPLICATION_ID,
                    BookUtils.getBookVersion(getApplicationContext()),
                    BuildConfig.VERSION_NAME,
                    new VersionCheckModelCallback()
            );
        } else {
            showNewContentDialog();
        }
    }

    private void checkUnfinishedUpdates() {
        Intent intent = new Intent(getApplicationContext(), UpdateServices.class);
        intent.setAction("com.beldelix.lol3dbook.CHECK_UNFINISHED_UPDATE");
        // The Result extra is keyed by the class's simple name, the same key startUpdate uses.
        intent.putExtra(BookVersionCheckOperation.Result.class.getSimpleName(), (Parcelable) mResult);
        startService(intent);
    }

    public class VersionCheckModelCallback implements VersionCheckModel.Callback {

        @Override
        public void onFinish(BookVersionCheckOperation.Result result) {
            // An up-to-date book opens directly. Otherwise the result is stored so that the dialog
            // can read its size and startUpdate can send it.
            if (result.isLatest()) {
                startBookActivity();
            } else {
                mResult = result;
                showNewContentDialog();
            }
        }

        @Override
        public void onError() {
            // If the check fails, any installed version above 0 still lets the user read the
            // existing content.
            if (BookUtils.getBookVersion(getApplicationContext()) > 0) {
                startBookActivity();
            } else {
                showNoBookContentDialog();
            }
        }
    }

    public class DoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getExtras() must not be null here; a missing "updated" flag reads as false. For
                // example, with updated false and version 0 the no-content dialog appears, while
                // updated false with version 3 opens the book on the old content.
                boolean updated = intent.getExtras().getBoolean("updated");
                if (!updated && BookUtils.getBookVersion(getApplicationContext()) <= 0) {
                    showNoBookContentDialog();
                } else {
                    startBookActivity();
                }
            }
        }
    }

    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in mProgressFilter reach this receiver, so each one has its own
            // case.
            switch (intent.getAction()) {
                case "com.beldelix.lol3dbook.UPDATE_DOWNLOAD_PROGRESS":
                    Bundle bundle = intent.getExtras();
                    mMessageView.setText(bundle.getString("message"));
                    mProgressView.setText(bundle.getString("progress"));
                    break;

                case "com.beldelix.lol3dbook.ALLOW_CANCEL":
                    // A missing allowCancel flag reads as false, which hides and disables the
                    // button.
                    boolean allow = intent.getExtras().getBoolean("allowCancel");
                    mCancel.setVisibility(allow ? View.VISIBLE : View.INVISIBLE);
                    mCancel.setEnabled(allow);
                    break;
            }
        }
    }


    private void startUpdate() {
        Intent intent = new Intent(getApplicationContext(), UpdateServices.class);
        intent.setAction("com.beldelix.lol3dbook.UPDATE");
        // mResult should already hold the result that triggered the download dialog; onPositive is
        // what calls this.
        intent.putExtra(BookVersionCheckOperation.Result.class.getSimpleName(), (Parcelable) mResult);
        startService(intent);
    }

    private void showNewContentDialog() {
        // Both callers reach this only with mResult set: checkForUpdates when it is non-null, and
        // onFinish right after storing it.
        NewContentDialogFragment fragment = NewContentDialogFragment.newInstance(mResult.getSize());
        showDialogFragment(fragment);
    }

    private void showNoBookContentDialog() {
        NoBookContentDialogFragment fragment = new NoBookContentDialogFragment();
        showDialogFragment(fragment);
    }

    /**
     * Only one deferred dialog is kept, so a later request while stopped replaces an earlier one.
     */
    private void showDialogFragment(DialogFragment dialogFragment) {
        if (mIsRunning) {
            dialogFragment.show(getFragmentManager(), null);
        } else {
            mBackgroundFragment = dialogFragment;
        }
    }

    private void startBookActivity() {
        Intent intent = new Intent(getApplicationContext(), ChampionModelActivity.class);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack once the book is open.
        finish();
    }

    @Override
    public void onPositive() {
        startUpdate();
    }

    @Override
    public void onNegative() {
        // Declining the download still opens any installed content; with nothing installed, the
        // no-content dialog appears instead.
        if (BookUtils.getBookVersion(getApplicationContext()) > 0) {
            startBookActivity();
        } else {
            showNoBookContentDialog();
        }
    }

    @Override
    public void onRetry() {
        // Offline, the same no-content dialog is shown again instead of running a check.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            checkForUpdates();
        } else {
            showNoBookContentDialog();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }
}
