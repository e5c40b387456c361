/*
 * Base for book page fragments that draw a page when a BookUpdatedEvent arrives on the bus.
 * onCreate reads the page number from the arguments. The fragment is registered on the bus only
 * between onStart and onStop, so events outside that span are missed. Subclasses subscribe through
 * answerBookUpdated and pass the event to handleAnswerBookUpdated. That method shows a toast on
 * error, or calls loadPage when the content has enough pages.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.beldelix.lol3dbook.data.entity.BookContent;
import com.beldelix.lol3dbook.data.model.BookContainer;
import com.beldelix.lol3dbook.event.BookUpdatedEvent;

import javax.inject.Inject;

public abstract class BookPageFragment extends Fragment {
    private static final String TAG = BookPageFragment.class.getSimpleName();

    protected static final String EXTRA_PAGE_NR = "pageNr";

    @Inject BookContainer bookContainer;
    @Inject Bus bus;

    private int pageNr;
    @Inject Picasso picasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no page number was given. With -1 the size check below passes for any content
        // (0 > -1), so loadPage must reject negative numbers itself.
        pageNr = getArguments().getInt(EXTRA_PAGE_NR, -1);
    }

    @Override
    public void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    protected int getPageNr() {
        return pageNr;
    }

    protected void handleAnswerBookUpdated(BookUpdatedEvent bookEvent) {
        Log.v(TAG, "answerBookUpdated");
        Log.d("modeliai", "HTML ACTIVITY - BookPageFragment PageNr: " + pageNr);
        if (bookEvent.isError()) {
            Log.w(TAG, "Got bookEvent error");
            Toast.makeText(getActivity(), "Can't parse book", Toast.LENGTH_SHORT).show();
        } else {
            BookContent bookContent = bookEvent.getBookContent();
            // Page 3 loads only when there are at least 4 pages. A non-error event built with null
            // content is ignored.
            if (bookContent != null && bookContent.getBookPages().size() > pageNr) {
                Log.d("modeliai", "HTML ACTIVITY - BookPageFragment Loading page: " + pageNr);
                loadPage(bookContent);
            }
        }
    }

    protected abstract void loadPage(@NonNull BookContent bookContent);

    public abstract void answerBookUpdated(BookUpdatedEvent bookUpdatedEvent);
}
