/*
 * Exposes methods to page JavaScript in a WebView through @JavascriptInterface. The calls show a
 * hero model, a dialog of links read from a JSON file, audio playback and YouTube playback. Most
 * methods cast the activity to ChampionModelActivity, so it must be built with one. formatPath
 * resolves relative URLs from a page against the current page's folder inside the book directory.
 * One MediaPlayer is kept across calls, and a new clip starts only when nothing is playing.
 */
package com.beldelix.lol3dbook.data.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;

import com.beldelix.lol3dbook.BookPageAdapter;
import com.beldelix.lol3dbook.ChampionModelActivity;
import com.beldelix.lol3dbook.R;
import com.beldelix.lol3dbook.YoutubeActivity;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.lol3dbook.utils.DirUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInterface {
    private final Activity activity;
    /**
     * Keys read from the links JSON: an "objects" array whose entries each hold a "name" and a
     * "url".
     */
    private final String objectsParam = "objects";
    private final String nameParam = "name";
    private final String urlParam = "url";
    /**
     * Created by the first playAudio call and released only when a later call replaces it while
     * idle.
     */
    private MediaPlayer mPlayer = null;
    private BookPageAdapter bookPageAdapter = null;

    public BookInterface(Activity activity, BookPageAdapter bookPageAdapter) {
        this.activity = activity;
        this.bookPageAdapter = bookPageAdapter;
    }
    // Show hero on page with name parameter
    @JavascriptInterface
    public void showHero(String name) {
        ((ChampionModelActivity) activity).showHero(name);
    }

    /**
     * Resolves a page-relative URL to an absolute path. Take page "text/ch1/p1.xhtml" and url
     * "../audio/a.mp3". href starts as "text/ch1/" and loses its trailing slash to become
     * "text/ch1". One ".." cuts it to "text" and the url to "/audio/a.mp3". Then buildPath joins
     * the book directory, "text" and "/audio/a.mp3".
     */
    private String formatPath(String url) {
        // Takes the page path up to and including its last slash; a page with no slash gives an
        // empty folder.
        String href = ((ChampionModelActivity) activity).getCurrentBookPage().
                getPagePath().substring(0, ((ChampionModelActivity) activity).getCurrentBookPage().getPagePath().lastIndexOf("/") + 1);
        // Strips trailing slashes so that lastIndexOf in the next loop finds the parent separator
        // rather than the trailing one.
        while (href.endsWith("/")) {
            href = href.substring(0, href.lastIndexOf("/"));
        }

        while (url.startsWith("..")) {
            // A folder with no "/" left goes up to the book root.
            href = href.substring(0, Math.max(href.lastIndexOf("/"), 0));
            url = url.substring(2, url.length());
        }

        return DirUtils.buildPath(false, BookUtils.getBookDir(this.activity).toString(), href, url);
    }

    // Open parameter specified amazon links dialog
    @JavascriptInterface
    public void openAmazonDialog(String url) {
        try {
            // Any failure in reading or parsing the file is caught below and only printed, so no
            // dialog appears.
            String path = formatPath(url);
            JSONObject obj = new JSONObject(loadJSONFromFile(path));
            JSONArray m_jArry = obj.getJSONArray(objectsParam);
            final ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();

            // Every entry needs both "name" and "url"; getString throws for a missing key, which
            // abandons the whole dialog.
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String name = jo_inside.getString(nameParam);
                String url_val = jo_inside.getString(urlParam);

                HashMap<String, String> m_li;
                m_li = new HashMap<String, String>();
                m_li.put(nameParam, name);
                m_li.put(urlParam, url_val);
                formList.add(m_li);
            }

            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
            builderSingle.setIcon(R.drawable.ic_launcher);
            builderSingle.setTitle(R.string.amazon_dialog_title);
            // Because the dialog cannot be cancelled, only the cancel button or a link choice
            // closes it.
            builderSingle.setCancelable(false);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.select_dialog_item);

            // Rows show names only, and the click index maps back into formList to fetch the url,
            // so both lists must keep the same order.
            for (int i = 0; i < formList.size(); i++) {
                arrayAdapter.add(formList.get(i).get(nameParam));
            }
            builderSingle.setNegativeButton(R.string.amazon_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((ChampionModelActivity) activity).setWebviewScrollable(true);
                }
            });

            builderSingle.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = formList.get(which).get(urlParam);
                            if (url != null) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(browserIntent);
                                // reopen the dialog so the user can pick another link
                                builderSingle.show();
                            }
                        }
                    });
            ((ChampionModelActivity) activity).setWebviewScrollable(false);
            // Page scrolling is turned off while the dialog is open and comes back only through
            // the cancel button; picking a link reopens the dialog instead.
            builderSingle.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Play specified audio file
    @JavascriptInterface
    public void playAudio(String url) {
        try {
            String path = formatPath(url);

            File audioFile = new File(path);

            // There are three cases. With no player, one is created. An idle player is released
            // and rebuilt for the new file. A playing player makes this call return and ignore the
            // request.
            if (mPlayer == null) {
                // MediaPlayer.create returns null when it cannot prepare the file; isPlaying below
                // then throws, the catch prints it, and the field stays null for the next call.
                mPlayer = MediaPlayer.create(activity, Uri.fromFile(audioFile));
            } else {
                if (!mPlayer.isPlaying()) {
                    mPlayer.release();
                    mPlayer = MediaPlayer.create(activity, Uri.fromFile(audioFile));
                } else {
                    return;
                }
            }

            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Play youtube video with videoID parameter
    @JavascriptInterface
    public void playYoutube(String videoID) {
        YoutubeActivity.startYoutubeActivity(activity, videoID, true);
    }


    /**
     * Reads the whole file from storage as UTF-8. Returns null on I/O errors.
     */
    private String loadJSONFromFile(String path) throws IOException {
        String json = null;
        try {
            InputStream is = new FileInputStream(new File(path));
            // The buffer is sized from available(), which for a local FileInputStream reports the
            // bytes left in the file.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }
}
