/*
 * Reads book pages stored as JSON through the BookContainer and parses them with Gson into
 * JsonPage objects. loadPage reads a landscape variant of the page's href, while loadPageAsGiven
 * reads the href unchanged.
 */
package com.beldelix.lol3dbook.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.beldelix.lol3dbook.data.entity.BookResource;
import com.beldelix.lol3dbook.data.entity.JsonPage;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class JsonPageModel
{
    private static final String TAG = JsonPageModel.class.getSimpleName();
    private final BookContainer bookContainer;

    @Inject
    public JsonPageModel(BookContainer bookContainer)
    {
        this.bookContainer = bookContainer;
        Log.v(TAG, "Creating pageModel object");

    }

    /**
     * Inserts "_landscape" before the first dot of the href. For example, "pages/p1.json" becomes
     * "pages/p1_landscape.json", and "a.b.json" becomes "a_landscape.b.json". An href without a
     * dot makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public JsonPage loadPage(BookResource bookResource) throws IOException
    {
        String href = bookResource.getHref();
        int position = href.indexOf(".");
        href = href.substring(0,position) + "_landscape" + href.substring(position,href.length());
        // The new resource keeps the original media type.
        BookResource landscapeBookResource = new BookResource(href,bookResource.getMediaType().getContentType());
         Gson gson = new Gson();
         InputStreamReader reader = new InputStreamReader(bookContainer.getJsonPage(landscapeBookResource));
         try {
             return gson.fromJson(reader, JsonPage.class);
         } finally {
             // Closing the reader in finally also closes the container's stream, even when parsing
             // throws.
             reader.close();
         }
    }

    // Loads the page as given, without the landscape suffix.
    public JsonPage loadPageAsGiven(BookResource bookResource) throws IOException
    {
        Gson gson = new Gson();
        InputStreamReader reader = new InputStreamReader(bookContainer.getJsonPage(bookResource));
        try {
            return gson.fromJson(reader, JsonPage.class);
        } finally {
            reader.close();
        }
    }

}
