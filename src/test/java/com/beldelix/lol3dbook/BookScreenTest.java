/*
 * Robolectric tests that drive the whole app through AppRun and then read its views, shadows and
 * installed files. Most tests open the book the same way (sample book installed and served as
 * version 1, launch, wait for ChampionModelActivity, one more step) and act on the pager, seek
 * bar, menu bars or settings popup. Tests that check saved state (last page, language, font size)
 * call restart, which closes only the host and launches again while the same update server keeps
 * running. Some tests change the default Locale and the fields capture and restore it, so each
 * test starts from the device locale.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beldelix.lol3dbook.data.entity.BookResource;
import com.beldelix.lol3dbook.data.model.ApkExpansionContainer;
import com.beldelix.lol3dbook.ui.widget.CenteredTextView;
import com.beldelix.lol3dbook.utils.BookUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookScreenTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host and server.
     */
    private final AppRun app = new AppRun();
    /**
     * Read when the instance is built, before any test calls Locale.setDefault, so close can put
     * it back and a French or Spanish default cannot leak into later tests in the same JVM.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void close() {
        // Closes the host and, if one was served, stops the server and clears the HTTP proxy it
        // set.
        app.close();
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void pagesComeFromTheBookDirAndLastPageIsRestored() throws Exception {
        ViewPager pager = pager(app.openBook(AppRun.BUNDLED_AD_CONFIG));
        // The sample book's three pages are all present as child views of the pager.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            assertEquals("book:///pages/p" + (i + 1) + ".xhtml", url(shown(pager)));
        }
        WebView page = shown(pager);
        WebResourceResponse response = shadowOf(page).getWebViewClient()
                .shouldInterceptRequest(page, "book:///pages/p1.xhtml");
        File file = new File(BookUtils.getBookDir(AppRun.context()), "pages/p1.xhtml");
        assertEquals(new String(Files.readAllBytes(file.toPath()), UTF_8),
                new String(response.getData().readAllBytes(), UTF_8));

        // The loop left the pager on item 2, so after a restart the pager should come back on p3.
        assertEquals("book:///pages/p3.xhtml", url(shown(pager(restart()))));
    }

    @Test
    public void drawerAndSeekBarGoToChapters() throws Exception {
        ChampionModelActivity book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        ViewPager pager = pager(book);
        ListView drawer = (ListView) book.findViewById(R.id.left_drawer);
        assertEquals(3, drawer.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.imgChapterImage);
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
        // Drawer position 2 is the third chapter, which opens p3.
        drawer.performItemClick(null, 2, 2);
        assertEquals("book:///pages/p3.xhtml", url(shown(pager)));

        SeekBar bar = (SeekBar) book.findViewById(R.id.seekBarPage);
        CenteredTextView label = (CenteredTextView) book.findViewById(R.id.txtPageLabel);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // With the bar's max one past the last page, 0.4 of the track lands on progress 1, the
        // second page, and the label sits a third of the way along the bar.
        touch(bar, MotionEvent.ACTION_MOVE, 0.4f);
        assertEquals(1, bar.getProgress());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("The Sorceress", label.getText().toString());
        assertEquals(bar.getLeft() + bar.getWidth() / 3, label.getTargetCenter());
        touch(bar, MotionEvent.ACTION_UP, 0.4f);
        assertEquals("book:///pages/p2.xhtml", url(shown(pager)));
        // The label hides exactly 1000 ms after release: still visible at 999 ms, gone at 1000 ms.
        app.host.advance(999);
        assertEquals(View.VISIBLE, label.getVisibility());
        app.host.advance(1);
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void splashGoesAndMenuToggleSlidesBars() throws Exception {
        ChampionModelActivity book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        View splash = book.findViewById(R.id.imageViewSplashScreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash image goes away within 3000 ms of the book opening.
        app.host.advance(3000);
        assertEquals(View.GONE, splash.getVisibility());

        View toggle = book.findViewById(R.id.toggleMenu);
        View upper = book.findViewById(R.id.layoutMenuUpper);
        View lower = book.findViewById(R.id.layoutMenuLower);
        // Each click slides both bars within 300 ms: they hide through negative margins equal to
        // their own heights and come back to margins of 0.
        toggle.performClick();
        app.host.advance(300);
        assertEquals(-upper.getHeight(), margins(upper).topMargin);
        assertEquals(-lower.getHeight(), margins(lower).bottomMargin);
        toggle.performClick();
        app.host.advance(300);
        assertEquals(0, margins(upper).topMargin);
        assertEquals(0, margins(lower).bottomMargin);
    }

    @Test
    public void settingsSetBrightnessFontAndLanguage() throws Exception {
        ChampionModelActivity book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        View popup = openSettings(book);
        ((SeekBar) popup.findViewById(R.id.seekBarBrightness)).setProgress(75);
        // Brightness progress maps to screenBrightness as progress / 100, so 75 gives 0.75.
        assertEquals(0.75f, book.getWindow().getAttributes().screenBrightness, 0.001f);
        int[] fontIcons = {R.id.imgFontSize1, R.id.imgFontSize2, R.id.imgFontSize3, R.id.imgFontSize4, R.id.imgFontSize5};
        for (int i = 0; i < fontIcons.length; i++) {
            // Font icon i picks TextSize.values()[i], from SMALLEST for the first icon to LARGEST
            // for the fifth; a step is needed before the page's settings show it.
            popup.findViewById(fontIcons[i]).performClick();
            app.host.step();
            assertEquals(TextSize.values()[i], shown(pager(book)).getSettings().getTextSize());
        }

        // Moved to the last page first, so the check below shows that a language change reopens
        // the book at its first page.
        pager(book).setCurrentItem(2);
        popup.findViewById(R.id.bLanguage).performClick();
        // The language button opens a dialog, and the newest dialog is that chooser.
        Dialog languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.esp).performClick();
        app.host.step();
        assertEquals("book:///pages/p1_es.xhtml", url(shown(pager(book))));
        assertEquals("pages/p1_es.xhtml", book.getCurrentBookPage().getPagePath());
        assertEquals("Idiomas", ((TextView) popup.findViewById(R.id.bLanguage)).getText().toString());

        // The last font icon clicked was the fifth, so LARGEST, Spanish pages and the Spanish
        // label must all survive a restart.
        book = restart();
        assertEquals("book:///pages/p1_es.xhtml", url(shown(pager(book))));
        assertEquals(TextSize.LARGEST, shown(pager(book)).getSettings().getTextSize());
        assertEquals("Idiomas", ((TextView) openSettings(book).findViewById(R.id.bLanguage)).getText().toString());
    }

    @Test
    public void deviceLanguageIsTakenUntilOneOfTheFourIsFound() throws Exception {
        Locale.setDefault(Locale.ITALIAN);
        // Italian gives no localized pages, so the default pages are shown.
        assertEquals("book:///pages/p1.xhtml", url(shown(pager(app.openBook(AppRun.BUNDLED_AD_CONFIG)))));
        Locale.setDefault(Locale.FRENCH);
        ChampionModelActivity book = restart();
        assertEquals("book:///pages/p1_fr.xhtml", url(shown(pager(book))));
        assertEquals("Langues", ((TextView) openSettings(book).findViewById(R.id.bLanguage)).getText().toString());
        Locale.setDefault(Locale.GERMAN);
        // French was found and kept, so switching the device to German afterwards leaves the book
        // in French.
        assertEquals("book:///pages/p1_fr.xhtml", url(shown(pager(restart()))));
    }

    @Test
    public void seekBarAtMaxShowsNoLabelAndPagerClamps() throws Exception {
        ChampionModelActivity book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        SeekBar bar = (SeekBar) book.findViewById(R.id.seekBarPage);
        View label = book.findViewById(R.id.txtPageLabel);
        pager(book).setCurrentItem(2);
        // Dragging to the end leaves the bar at max, one past the last page; the next drag starts there.
        for (int drag = 0; drag < 2; drag++) {
            // Lets any label from an earlier drag time out, so the final GONE check sees only what
            // this drag did.
            app.host.advance(1000);
            touch(bar, MotionEvent.ACTION_DOWN, 0.9f);
            touch(bar, MotionEvent.ACTION_MOVE, 1);
            touch(bar, MotionEvent.ACTION_UP, 1);
            assertEquals(bar.getMax(), bar.getProgress());
        }
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("book:///pages/p3.xhtml", url(shown(pager(book))));
    }

    @Test
    public void chapterNamesFollowTheirPagesWhateverTheSpineOrder() throws Exception {
        String opf = new String(Files.readAllBytes(new File(AppRun.SAMPLE_BOOK, "content.opf").toPath()), UTF_8);
        int first = opf.indexOf("<itemref");
        String firstRef = opf.substring(first, opf.indexOf("<itemref", first + 1));
        // Moves the first spine itemref to the end of the spine, so the pages come in a different
        // order than their chapter names.
        ChampionModelActivity book = openWithContent(opf.replace(firstRef, "").replace("</spine>", firstRef + "</spine>"));

        Map<String, String> chapters = Map.of("book:///pages/p1.xhtml", "The Knight",
                "book:///pages/p2.xhtml", "The Sorceress", "book:///pages/p3.xhtml", "Sounds");
        SeekBar bar = (SeekBar) book.findViewById(R.id.seekBarPage);
        TextView label = (TextView) book.findViewById(R.id.txtPageLabel);
        for (int i = 0; i < 3; i++) {
            // Touching at (i + 0.4) / 3 lands on progress i; for example i = 2 gives 0.8 of the
            // track, progress 2. The label must name the chapter of whichever page is shown.
            touch(bar, MotionEvent.ACTION_DOWN, (i + 0.4f) / 3);
            touch(bar, MotionEvent.ACTION_UP, (i + 0.4f) / 3);
            assertEquals(chapters.get(url(shown(pager(book)))), label.getText().toString());
        }
    }

    @Test
    public void pageWithoutTheChosenLanguageIsLeftOut() throws Exception {
        String opf = new String(Files.readAllBytes(new File(AppRun.SAMPLE_BOOK, "content.opf").toPath()), UTF_8);
        Locale.setDefault(Locale.FRENCH);
        // Removing p2's French href while the locale is French leaves a two-page book, so item 1
        // is p3_fr.
        ViewPager pager = pager(openWithContent(opf.replace(" href_fr=\"pages/p2_fr.xhtml\"", "")));
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("book:///pages/p3_fr.xhtml", url(shown(pager)));
    }

    @Test
    public void resourceOfAPageAtTheBookRootIsFoundAtTheRoot() throws Exception {
        AppRun.install(1);
        // A page at the book root resolves a relative resource against the root itself, not
        // against a pages folder.
        InputStream image = new ApkExpansionContainer(AppRun.context())
                .getPageResource(new BookResource("p.xhtml", "application/xhtml+xml"), "images/ch1.png");
        assertNotNull(image);
        image.close();
    }

    @Test
    public void toggleClickWhileSlidingIsIgnored() throws Exception {
        ChampionModelActivity book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        ToggleButton toggle = (ToggleButton) book.findViewById(R.id.toggleMenu);
        View upper = book.findViewById(R.id.layoutMenuUpper);
        toggle.performClick();
        // The second click comes while the first 300 ms slide is still running: the button reads
        // unchecked, yet the bars still end fully hidden.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        app.host.advance(300);
        assertEquals(-upper.getHeight(), margins(upper).topMargin);
    }

    private ChampionModelActivity restart() throws InterruptedException {
        // Only the host is closed, so the server and installed book stay as they were and the next
        // launch reads the saved state.
        app.host.close();
        app.launch();
        ChampionModelActivity book = app.waitFor(ChampionModelActivity.class);
        app.host.step();
        return book;
    }

    /** Installs the sample book with that content.opf and starts the app into it. */
    private ChampionModelActivity openWithContent(String opf) throws Exception {
        AppRun.install(1);
        // Written after install, which would otherwise copy the sample content.opf back over it,
        // and before launch, so the app parses the edited spine.
        Files.write(new File(BookUtils.getBookDir(AppRun.context()), "content.opf").toPath(), opf.getBytes(UTF_8));
        app.serve(1, new String[0], AppRun.BUNDLED_AD_CONFIG);
        app.launch();
        ChampionModelActivity book = app.waitFor(ChampionModelActivity.class);
        app.host.step();
        return book;
    }

    private View openSettings(Activity book) {
        book.findViewById(R.id.imgMenuSettings).performClick();
        // The settings open in a popup window, and the newest one is taken as the settings view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static ViewPager pager(Activity book) {
        return (ViewPager) book.findViewById(R.id.viewPager);
    }

    /** The page the pager shows: it offers only that page's views for focus. */
    private static WebView shown(ViewPager pager) {
        ArrayList<View> views = new ArrayList<View>();
        pager.addFocusables(views, View.FOCUS_FORWARD);
        // The WebView is the first focusable of the current item.
        return (WebView) views.get(0);
    }

    private static String url(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    private static RelativeLayout.LayoutParams margins(View bar) {
        return (RelativeLayout.LayoutParams) bar.getLayoutParams();
    }

    /** Touches the seek bar at that fraction of its track. */
    private static void touch(SeekBar bar, int action, float fraction) {
        // Maps the fraction onto the track between the paddings: 0 is the track's left end and 1
        // its right end; y is the bar's vertical middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0, so each event stands on
        // its own.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }
}
