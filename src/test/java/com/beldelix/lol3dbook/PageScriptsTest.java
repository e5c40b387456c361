/*
 * Tests for the methods that book pages call through the JavaScript object "Android", run against
 * real pages of the opened book. script() opens the book at a given pager position, finds that
 * page's WebView and returns the interface object registered on it, so every test acts exactly as
 * page code would. Besides the model view, the tests cover the link dialog and how it blocks page
 * scrolling while open, audio playback, and opening a video. Paths passed in by the scripts are
 * resolved relative to the pages folder of the book directory.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldelix.lol3dbook.data.model.BookInterface;
import com.beldelix.lol3dbook.utils.BookUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageScriptsTest {
    private final AppRun app = new AppRun();
    private ChampionModelActivity book;
    /**
     * Set by script() and used afterwards by scrolledTo(), so script() must run first.
     */
    private WebView page;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void showHeroOpensTheModelView() throws Exception {
        script(0).showHero("knight");
        assertEquals(View.VISIBLE, book.findViewById(R.id.relativeSkin).getVisibility());
        assertEquals(View.INVISIBLE, book.findViewById(R.id.relativeMain).getVisibility());
    }

    @Test
    public void linkDialogOpensPickedUrlAndCancelLetsThePageScroll() throws Exception {
        // Reads the link file and lists its titles as dialog items; while the dialog is open the
        // page does not scroll, so scrolledTo(40) returns 0.
        script(1).openAmazonDialog("links/shop.json");
        AlertDialog links = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Sorceress poster", "Sorceress figure"}, shadowOf(links).getItems());
        assertEquals(0, scrolledTo(40));

        // Picking the second item opens the browser on that item's link.
        shadowOf(links).clickOnItem(1);
        // Taken after the click, so the cancel below goes to whatever dialog is showing once the
        // browser has been started.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        app.host.step();
        Intent browser = app.host.started.get(app.host.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example.org/figures/sorceress", browser.getDataString());

        // Cancelling gives scrolling back to the page: the same scroll request now reaches 40.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.host.step();
        assertEquals(40, scrolledTo(40));
    }

    @Test
    public void linkUpFromAPageOneFolderDeepStartsAtTheBookRoot() throws Exception {
        // From a page in the pages folder, "../pages/links/shop.json" resolves to the same file as
        // "links/shop.json" and gives the same items.
        script(1).openAmazonDialog("../pages/links/shop.json");
        assertArrayEquals(new CharSequence[]{"Sorceress poster", "Sorceress figure"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void unreadableLinksFileShowsNoDialogAndPageKeepsScrolling() throws Exception {
        BookInterface scripts = script(1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        scripts.openAmazonDialog("links/missing.json");
        // No new dialog was created, and the page still scrolls, so a failed read leaves no scroll
        // lock behind.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(40, scrolledTo(40));
    }

    @Test
    public void playAudioPlaysTheFileOnceAtATime() throws Exception {
        Uri tone = Uri.fromFile(new File(BookUtils.getBookDir(AppRun.context()), "pages/audio/tone.wav"));
        // Registers a 1000 ms clip for the file's data source so the shadow player can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRun.context(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer created from here on, so the test can count how many
        // playAudio made.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        BookInterface scripts = script(2);
        scripts.playAudio("audio/tone.wav");
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(AppRun.context(), tone), shadowOf(players.get(0)).getDataSource());

        // A second call while the first clip is still playing creates no new player.
        scripts.playAudio("audio/tone.wav");
        assertEquals(1, players.size());
    }

    @Test
    public void playYoutubeOpensTheVideo() throws Exception {
        script(0).playYoutube("sampleVid01");
        // step() returns the Activity that was started, here the video screen.
        Activity youtube = app.host.step();
        assertTrue(youtube instanceof YoutubeActivity);
        // The screen's content holds only a WebView, loaded with the embed URL for the given id
        // and autoplay on.
        WebView video = (WebView) ((ViewGroup) youtube.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/sampleVid01?autoplay=1", shadowOf(video).getLastLoadedUrl());
    }

    /** Opens the book at that page and returns the page scripts' "Android" object. */
    private BookInterface script(int position) throws Exception {
        // A new book is opened on each call, so each test calls script() once.
        book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        app.host.step();
        ArrayList<View> shown = new ArrayList<View>();
        // Collects the focusable views shown at the current position; the first one is taken as
        // the page's WebView.
        pager.addFocusables(shown, View.FOCUS_FORWARD);
        page = (WebView) shown.get(0);
        return (BookInterface) shadowOf(page).getJavascriptInterface("Android");
    }

    private int scrolledTo(int y) {
        // Resets to the top first, so the returned offset shows whether this one scroll request
        // took effect and not an earlier one.
        page.scrollTo(0, 0);
        page.scrollTo(0, y);
        return page.getScrollY();
    }
}
