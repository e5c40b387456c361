/*
 * Serves book files from a directory on device storage, which the constructor locates once through
 * BookUtils.getBookDir. Each file lookup joins a relative path to that root and returns a stream
 * or bytes, or null when the file is missing. parseBookPages reads content.opf with a pull parser
 * and stores every XHTML manifest item that has an href for the saved language, keyed by id in
 * manifest order. It then copies the image and chapter name from each spine itemref whose idref
 * matches a stored page. The page map builds up across parses, and getBookPages returns it live.
 */
package com.beldelix.lol3dbook.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.io.ByteStreams;
import com.beldelix.lol3dbook.data.entity.BookResource;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.lol3dbook.utils.DirUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApkExpansionContainer implements BookContainer {
    private static final String TAG = ApkExpansionContainer.class.getSimpleName();
    private static final String BOOK_CONTENT_FILE = "content.opf";
    private final Context context;
    private File rootBookDirectory;
    /**
     * Keyed by manifest item id in insertion order. A repeated id replaces the earlier page but
     * keeps its original position.
     */
    private LinkedHashMap<String, BookPage> bookPages = new LinkedHashMap<String, BookPage>();

    @Inject
    public ApkExpansionContainer(Context context) {
        this.context = context;
        // getFepubDir reads context, so context must be assigned on the line above before this
        // call.
        this.rootBookDirectory = getFepubDir();
    }

    public LinkedHashMap<String, BookPage> getBookPages() {
        return bookPages;
    }

    public File getAbsPath(String relativePath) {
        // Joins the root and the relative path with DirUtils.buildPath; the file need not exist.
        return new File(DirUtils.buildPath(false, rootBookDirectory.toString(), relativePath));
    }

    @Override
    public InputStream getBookContent() throws IOException {
        File res = getAbsPath(BOOK_CONTENT_FILE);
        // Returns null rather than throwing when content.opf is absent, so callers must handle
        // null.
        return !res.exists() ? null : new FileInputStream(res);
    }

    @Override
    public InputStream getPageResource(String resourcePath) throws IOException {
        // Drops one leading slash so the path stays relative to the book root, e.g.
        // "/images/a.png" becomes "images/a.png".
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        File res = getAbsPath(path);
        return !res.exists() ? null : new FileInputStream(res);
    }

    @Override
    public String getPageResourcePath(BookResource bookResource, String resourceName) {
        // The name is resolved against the href's directory, e.g. href "text/p1.xhtml" gives
        // parent "text", and an href at the book root gives the root.
        final int lastSeparator = bookResource.getHref().lastIndexOf("/");
        final String parentDir = lastSeparator < 0 ? "" : bookResource.getHref().substring(0, lastSeparator);
        return BookUtils.normalizePath(parentDir, resourceName);

    }

    @Override
    public InputStream getPageResource(BookResource bookResource, String resourceName) throws IOException {
        // Resolves the name against the resource's href, then opens it through the root-relative
        // lookup, so a missing file gives null.
        return getPageResource(getPageResourcePath(bookResource, resourceName));
    }

    @Override
    public String getHtmlPagePath(BookResource bookResource) throws IOException {
        return String.format("%s/%s", BOOK_RESOURCE_URI_PREFIX, bookResource.getHref());
    }

    public String getHtmlPagePath(String href) throws IOException {
        // Builds the same URI form as above, but takes a bare href string.
        return String.format("%s/%s", BOOK_RESOURCE_URI_PREFIX, href);
    }

    @Override
    public InputStream getJsonPage(BookResource bookResource) throws IOException {
        // Uses the href as a root-relative path and, unlike getPageResource(String), does not
        // strip a leading slash.
        File res = getAbsPath(bookResource.getHref());
        return res.exists() ? new FileInputStream(res) : null;
    }

    @Override
    public byte[] getUnityResource(String resourceName) throws IOException {
        // Joins "data", "common", "unity" and the name with ".unity3d" appended, e.g. "hero" maps
        // to the file hero.unity3d in that folder.
        final String path = DirUtils.buildPath(false, "data", "common", "unity", resourceName + ".unity3d");
        File res = getAbsPath(path);

        // Stays null when the file is missing, so the caller gets null instead of an exception.
        byte[] bs = null;
        if (res.exists()) {
            final FileInputStream fis = new FileInputStream(res);
            // Reads the whole bundle into memory at once.
            bs = ByteStreams.toByteArray(fis);
            fis.close();
        }
        return bs;
    }

    public File getFepubDir() {
        return BookUtils.getBookDir(context);
    }

    /**
     * Fills bookPages from content.opf. Pages from an earlier call are kept, and entries with the
     * same id are replaced.
     */
    public void parseBookPages() throws IOException, XmlPullParserException {

        XmlPullParserFactory pullParserFactory;
        // create XML parser
        pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        final InputStream inputStream = getBookContent();
        try {
            // parse the XML
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(inputStream, null);
            parseXML(parser);
        } finally {
            // getBookContent returns null for a missing file, hence this check before closing.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    private void parseXML(XmlPullParser parser) throws
            XmlPullParserException, IOException {
        // Holds the page being built between an item's start tag and its end tag.
        BookPage bookPage = null;
        int eventType = parser.getEventType();
        // Set only after the current item supplied an href for the chosen language; an item
        // without one is never stored.
        boolean goFurther = false;

        // The language comes from the "language" preferences under key "lan" and defaults to "en";
        // a value such as "de" makes the parser read "href_de".
        final SharedPreferences preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
        final String language = preferences.getString("lan", "en");
        String attributeValue = null;


        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Only XHTML manifest items become pages; items with any other media type are
                    // skipped.
                    if (name.equals("item") && "application/xhtml+xml".equals(parser.getAttributeValue(null, "media-type"))) {
                        // An item that lacked the chosen href leaves its object unstored, and the
                        // next item reuses that object, overwriting its path and id.
                        if (bookPage == null) {
                            bookPage = new BookPage();
                        }
                        // non-English languages use the "href_<lang>" attribute
                        if (language.equals("en")) {
                            attributeValue = parser.getAttributeValue(null, "href");
                            if (attributeValue != null) {
                                bookPage.setPagePath(attributeValue);
                                bookPage.setId(parser.getAttributeValue(null, "id"));
                                goFurther = true;
                            }
                        } else {
                            attributeValue = parser.getAttributeValue(null, "href_" + language);
                            if (attributeValue != null) {
                                bookPage.setPagePath(attributeValue);
                                bookPage.setId(parser.getAttributeValue(null, "id"));
                                goFurther = true;
                            }
                        }
                    }
                    // The page is looked up by idref. An idref with no stored page, such as an item
                    // without the chosen language's href, is passed over.
                    if (name.equals("itemref") && bookPages.containsKey(parser.getAttributeValue(null, "idref"))) {
                        // A missing imgSrc or chapterName attribute sets that field to null.
                        bookPages.get(parser.getAttributeValue(null, "idref")).setImgSrc(parser.getAttributeValue(null, "imgSrc"));
                        bookPages.get(parser.getAttributeValue(null, "idref")).setChapterName(parser.getAttributeValue(null, "chapterName"));
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Stores the page at the item's end tag and resets the state for the next
                    // item.
                    if (parser.getName().equalsIgnoreCase("item") && bookPage != null && goFurther) {
                        // An item with no id attribute is stored under a null key, which
                        // LinkedHashMap allows; later such items replace it.
                        bookPages.put(bookPage.getId(), bookPage);
                        bookPage = null;
                        goFurther = false;
                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
            }
            // try to jump to the next tag
            eventType = parser.next();
        }
    }
}
