package com.beldelix.lol3dbook.data.model;

import com.beldelix.lol3dbook.data.entity.BookResource;

import java.io.IOException;
import java.io.InputStream;

public interface BookContainer {
    String SCHEME_BOOK = "book";
    /**
     * Asset URL of an empty HTML page bundled with the app.
     */
    String EMPTY_HTML = "file:///android_asset/emptyHtml.html";
    String BOOK_RESOURCE_URI_PREFIX = SCHEME_BOOK + "://";

    InputStream getBookContent() throws IOException;

    InputStream getPageResource(String resourcePath) throws IOException;

    String getPageResourcePath(BookResource page, String resourceName);

    InputStream getPageResource(BookResource page, String resourceName) throws IOException;

    String getHtmlPagePath(BookResource page) throws IOException;

    InputStream getJsonPage(BookResource page) throws IOException;

    byte[] getUnityResource(String resourceName) throws IOException;
}
