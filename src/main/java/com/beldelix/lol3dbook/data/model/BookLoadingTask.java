/*
 * Parses a book's OPF stream off the main thread with a Simple XML Serializer and passes the
 * result to the listener on the main thread. The background step reads a BookContent, copies its
 * manifest resources into a map sorted by id and clears the list. Any exception in either step
 * makes the listener receive null.
 */
package com.beldelix.lol3dbook.data.model;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.beldelix.lol3dbook.data.entity.BookContent;
import com.beldelix.lol3dbook.data.entity.BookResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import org.simpleframework.xml.Serializer;

public class BookLoadingTask extends AsyncTask<Void, Void, BookContent> {
    private static final String TAG = BookLoadingTask.class.getSimpleName();

    private BookLoadingListener listener;
    private final Serializer serializer;
    private final InputStream bookStream;

    BookLoadingTask(@NonNull BookLoadingListener listener, @NonNull InputStream bookStream, Serializer serializer) {
        this.listener = listener;
        this.bookStream = bookStream;
        this.serializer = serializer;
    }

    @Override
    protected BookContent doInBackground(Void... params) {
        Log.d(TAG, "Starting task");
        BookContent content = null;

        try {
            content = readFromFile();
            addResourcesToSortedMap(content);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            content = null;
        }

        return content;
    }

    private void addResourcesToSortedMap(BookContent bookContent) {
        TreeMap<String, BookResource> tree = new TreeMap<>();
        ArrayList<BookResource> objects = bookContent.getBookResources();
        // If the list is null and assertions are off, the loop throws a NullPointerException,
        // which doInBackground catches and turns into null.
        assert objects != null;
        for (BookResource resource : objects) {
            // A duplicate id keeps the last resource. The TreeMap orders ids as strings, so "p10"
            // comes before "p2".
            tree.put(resource.getId(), resource);
        }

        bookContent.setBookResourceTreeMap(tree);
        // Clears the list so that afterwards only the map holds the resources.
        bookContent.setBookResources(null);
    }

    private BookContent readFromFile() throws Exception {
        // The stream is left open here; whoever supplied it keeps ownership.
        return serializer.read(BookContent.class, bookStream);
    }

    @Override
    protected void onPostExecute(BookContent result) {
        Log.d(TAG, "Finished task");
        listener.onBookParsed(result);
    }
}
