/*
 * Runs a book content update as a state machine whose current step is saved, so an interrupted
 * update can resume. A background thread downloads the update archive into a work directory under
 * the external cache, unpacks it into the book directory, deletes the files listed for removal,
 * records the new book version, then clears all saved update data. Before each step runs, its
 * state is committed to shared preferences, and the version-check result is serialized into the
 * work directory. After a restart, updateIfPending reads both back and continues from the saved
 * step. Progress, cancel permission and the final outcome go to the Callback from the worker
 * thread.
 */
package com.beldelix.lol3dbook.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelix.lol3dbook.R;
import com.beldelix.lol3dbook.data.operations.BookVersionCheckOperation;
import com.beldelix.lol3dbook.data.operations.DownloadZipOperation;
import com.beldelix.lol3dbook.data.operations.UnzipOperation;
import com.beldelix.lol3dbook.utils.BookUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class ContentUpdateModel
{
    /**
     * Receives every report from the worker thread. onFinish(true) comes only after the done step.
     * Failure, cancel and an already-latest result all end with onFinish(false).
     */
    public interface Callback
    {
        void onMessageChange(String message);

        void onProgressChange(String progress);

        void onFinish(boolean success);

        void allowCancel(boolean allow);
    }

    private static final String UPDATE_INFO_FILENAME = "updateInfo.ser";
    private static final String WORK_DIRECTORY = "workDir";
    private static final String PREFERENCES_NAME = "updatePreferences";
    private static final String PREF_STATE = "state";

    /**
     * State codes stored under PREF_STATE. The worker runs NONE, DOWNLOAD, UNPACK, DELETE, DONE in
     * that order, so unpacking comes before deletion even though the numbers differ. FAILED and
     * CANCELED are the other end states.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_DOWNLOAD = 1;
    private static final int STATE_DELETE = 2;
    private static final int STATE_UNPACK = 3;
    private static final int STATE_DONE = 4;
    private static final int STATE_FAILED = 5;
    private static final int STATE_CANCELED = 6;

    private final File mBookDirectory;
    private final File mWorkDirectory;
    private final File mUpdateInfoFile;
    private Context mContext;
    private Callback mProgress;
    /**
     * Non-null while a worker runs, so update ignores a second request until the worker clears it
     * at the end.
     */
    private UpdateThread mThread;
    /**
     * In-memory copy of the saved state, refreshed by getState and setState; the worker's switch
     * reads it.
     */
    private int mState;
    /**
     * Holds the running download so cancelDownload, called from another thread, can reach it. It
     * is set in download and cleared to null once the download returns.
     */
    DownloadZipOperation mDownloadZipOperation;

    public ContentUpdateModel(Context context, Callback progress)
    {
        mContext = context;
        mProgress = progress;
        mBookDirectory = BookUtils.getBookDir(mContext);
        mWorkDirectory = new File(mContext.getExternalCacheDir() + File.separator + WORK_DIRECTORY);
        mUpdateInfoFile = new File(mWorkDirectory + File.separator + UPDATE_INFO_FILENAME);
    }

    public void cancelDownload()
    {
           // Read once: the worker thread sets the field to null when the download ends.
           DownloadZipOperation downloadZipOperation = mDownloadZipOperation;
           if(downloadZipOperation != null){
               downloadZipOperation.cancel();
           }
    }

    /**
     * Starts a worker only when none is running; a result passed while one runs is dropped.
     */
    public void update(BookVersionCheckOperation.Result result)
    {
        if (mThread == null) {
            mThread = new UpdateThread(result);
            mThread.start();
        }
    }

    /**
     * Returns true when an update was left unfinished and is now resumed. For example, if the app
     * died during unpacking, state 3 is still stored and the info file is readable, so a new
     * worker starts at UNPACK with the same archive path. If the state is set but the result can't
     * be read back, everything is cleared and false is returned.
     */
    public boolean updateIfPending(){
        int state = getState();
        if (state != STATE_NONE) {
            BookVersionCheckOperation.Result resultData = getVersionCheckResult();
            if (resultData == null) {
                cleanUp();
                state = STATE_NONE;
            } else {
                update(resultData);
            }
        }
        return state != STATE_NONE;
    }

    /**
     * Returns null when the info file is missing, can't be read, or holds anything other than a
     * version-check result.
     */
    private BookVersionCheckOperation.Result getVersionCheckResult()
    {
        BookVersionCheckOperation.Result result = null;
        if (mUpdateInfoFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mUpdateInfoFile);
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    // The file lies in shared storage: only the result and its string array are
                    // read back, and any other class is refused before an object of it is made.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!desc.getName().equals(BookVersionCheckOperation.Result.class.getName())
                                && !desc.getName().equals(String[].class.getName())) {
                            throw new InvalidClassException(desc.getName(), "not part of the update info");
                        }
                        return super.resolveClass(desc);
                    }
                };
                result = (BookVersionCheckOperation.Result)ois.readObject();
                ois.close();
            } catch (ClassNotFoundException | ClassCastException | IOException e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Overwrites any earlier info file. Errors are only logged, so a later resume may find no
     * result and fall back to cleanUp.
     */
    private void saveVersionCheckResult(BookVersionCheckOperation.Result result)
    {
        try {
            if (!mUpdateInfoFile.exists()) {
                mUpdateInfoFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(mUpdateInfoFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(result);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getPreferences()
    {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void setState(int state)
    {
        // commit() writes synchronously, so the new state is on disk before the next step begins.
        // A crash right after still resumes at that step.
        getPreferences().edit().putInt(PREF_STATE, state).commit();
        mState = state;
    }

    private int getState()
    {
        // Falls back to STATE_NONE when nothing has been stored yet.
        mState = getPreferences().getInt(PREF_STATE, STATE_NONE);
        return mState;
    }

    /**
     * Blocks until the download ends and returns its status code, which run compares with the
     * DownloadZipOperation constants. The field is assigned before the blocking call so
     * cancelDownload can reach it meanwhile.
     */
    private int download(String url, String target)
    {
        mDownloadZipOperation = new DownloadZipOperation(mContext);
        return mDownloadZipOperation.download(url, target, new DownloadZipOperation.DownloadProgress() {
            @Override
            public void onMessageChange(String message) {
                mProgress.onMessageChange(message);
            }

            @Override
            public void onProgressChange(String progress) {
                mProgress.onProgressChange(progress);
            }
        });
    }

    /**
     * Names in the list are taken relative to the book directory. Missing files and paths that
     * resolve outside it are skipped, and the result of delete is not checked.
     */
    private void delete(String[] files)
    {
        mProgress.onMessageChange(mContext.getResources().getString(R.string.removal_start));
        mProgress.onProgressChange("");
        for (int i = 0; i < files.length; i++) {
            File file = new File(mBookDirectory.getAbsolutePath() + File.separator + files[i]);
            if (file.exists() && isInBookDirectory(file)) {
                file.delete();
            }
        }
        mProgress.onMessageChange(mContext.getResources().getString(R.string.removal_done));
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. For example, with base
     * /x/book, "../other.json" resolves to /x/other.json and is refused. The added trailing
     * separator stops a sibling such as /x/book2 from matching, and it also means the book
     * directory itself never counts as inside. An IOException counts as outside.
     */
    private boolean isInBookDirectory(File file)
    {
        try {
            String base = mBookDirectory.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unzips the archive straight into the book directory, forwards unzip progress to the
     * Callback, and returns whether it succeeded.
     */
    private boolean unpack(String inputFile, String outputDirectory)
    {
        UnzipOperation unzipOperation = new UnzipOperation(mContext, new UnzipOperation.UnzipProgress() {
            @Override
            public void onMessageChange(String message) {
                mProgress.onMessageChange(message);
            }

            @Override
            public void onProgressChange(String progress) {
                mProgress.onProgressChange(progress);
            }
        });

        return unzipOperation.unzip(inputFile, outputDirectory);
    }

    private void cleanUp()
    {
        // The state is reset first, so even if deleting files fails, updateIfPending finds no
        // pending update.
        setState(STATE_NONE);
        // The directory goes only once the archive and the info file in it are deleted.
        File[] files = mWorkDirectory.listFiles();
        // listFiles returns null when the work directory doesn't exist.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mWorkDirectory.delete();
    }

    private class UpdateThread extends Thread
    {
        private BookVersionCheckOperation.Result mResult;

        public UpdateThread(BookVersionCheckOperation.Result result)
        {
            mResult = result;
        }

        @Override
        public void run()
        {
            // A latest result means there is nothing to install.
            if (!mResult.isLatest()) {
                mWorkDirectory.mkdirs();
                saveVersionCheckResult(mResult);
                // Loads the saved state into mState, so a resumed update continues at its saved
                // step instead of starting from NONE.
                getState();
                // The name keeps its leading slash. For example, ".../files/book.zip" gives
                // "/book.zip", and archivePath then contains a doubled separator, which the file
                // system ignores.
                String fileName = mResult.getUpdateArchiveLink().substring(mResult.getUpdateArchiveLink().lastIndexOf("/"));
                String archivePath = mWorkDirectory.getAbsolutePath() + File.separator + fileName;
                // Each pass runs one state and saves the next. The loop only ends in DONE, FAILED
                // or CANCELED.
                while (true) {
                    switch (mState) {
                        case STATE_NONE: {
                            setState(STATE_DOWNLOAD);
                            break;
                        }
                        case STATE_DOWNLOAD: {
                            mProgress.allowCancel(true);
                            int status = download(mResult.getUpdateArchiveLink(), archivePath);
                            // Cleared so a late cancelDownload no longer reaches the finished
                            // operation.
                            mDownloadZipOperation = null;
                            switch (status) {
                                case DownloadZipOperation.DOWNLOAD_CANCELED: {
                                    setState(STATE_CANCELED);
                                    break;
                                }
                                case DownloadZipOperation.DOWNLOAD_DONE: {
                                    setState(STATE_UNPACK);
                                    // Cancelling is offered only while downloading and is switched
                                    // off once the archive is complete.
                                    mProgress.allowCancel(false);
                                    break;
                                }
                                default: {
                                    setState(STATE_FAILED);
                                    break;
                                }
                            }
                            break;
                        }
                        case STATE_UNPACK: {
                            // Unpacking happens before deletion, so removals from the list run
                            // after the new content is in place.
                            if (unpack(archivePath, mBookDirectory.getAbsolutePath())) {
                                setState(STATE_DELETE);
                            } else {
                                setState(STATE_FAILED);
                            }
                            break;
                        }
                        case STATE_DELETE: {
                            delete(mResult.getDeletionList());
                            setState(STATE_DONE);
                            break;
                        }
                        case STATE_DONE: {
                            // The new version is stored only here, so an interrupted update is
                            // never recorded as installed.
                            BookUtils.setBookVersion(mContext, mResult.getBookVersion());
                            mProgress.onMessageChange(mContext.getResources().getString(R.string.update_compelete));
                            mProgress.onFinish(true);
                            // cleanUp resets the saved state to NONE, so a later updateIfPending
                            // returns false.
                            cleanUp();
                            // Clearing the field lets update start a new worker.
                            mThread = null;
                            return;
                        }
                        case STATE_FAILED: {
                            mProgress.onMessageChange(mContext.getResources().getString(R.string.update_failed));
                            mProgress.onFinish(false);
                            cleanUp();
                            mThread = null;
                            return;
                        }
                        case STATE_CANCELED: {
                            mProgress.onMessageChange(mContext.getResources().getString(R.string.update_canceled));
                            mProgress.onFinish(false);
                            cleanUp();
                            mThread = null;
                            return;
                        }
                    }
                }
            } else {
                // Nothing to download: the update ends at once, free for a later one.
                cleanUp();
                mThread = null;
                mProgress.onFinish(false);
            }
        }
    }
}
