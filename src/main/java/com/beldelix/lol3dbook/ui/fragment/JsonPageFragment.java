/*
 * Shows one book page built from JSON: a background colour and an optional picture loaded through
 * Picasso. A fragment is made in one of two ways. newInstance(BookResource) draws that resource
 * directly in onStart. newInstance(int) waits for a BookUpdatedEvent and draws the page at that
 * index in loadPage. The two paths call different loaders on the page model and read different
 * image fields, src or srcLandscapeIpad.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.beldelix.lol3dbook.R;
import com.beldelix.lol3dbook.data.entity.BookContent;
import com.beldelix.lol3dbook.data.model.BookPage;
import com.beldelix.lol3dbook.data.entity.BookResource;
import com.beldelix.lol3dbook.data.entity.JsonPage;
import com.beldelix.lol3dbook.data.model.JsonPageModel;
import com.beldelix.lol3dbook.event.BookUpdatedEvent;

import java.io.IOException;

import javax.inject.Inject;

public class JsonPageFragment extends BookPageFragment {
    public static final String ARG_BOOK_RESOURCE = "bookResource";
    private static final String TAG = JsonPageFragment.class.getSimpleName();

    @InjectView(R.id.txtTitle) TextView txtTitle;
    @InjectView(R.id.imgPicture) ImageView imgPicture;

    @Inject
    JsonPageModel pageModel;

    private BookResource bookResource;

    public static JsonPageFragment newInstance(int pageNr) {
        final JsonPageFragment fragment = new JsonPageFragment();

        final Bundle args = new Bundle();
        args.putInt(EXTRA_PAGE_NR, pageNr);
        fragment.setArguments(args);

        return fragment;
    }

    public static JsonPageFragment newInstance(BookResource resourcePath) {
        final JsonPageFragment fragment = new JsonPageFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_BOOK_RESOURCE, resourcePath);
        fragment.setArguments(args);

        return fragment;
    }

    public JsonPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with a page number, which leaves onStart with nothing
        // to draw.
        bookResource = getArguments().getParcelable(ARG_BOOK_RESOURCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.page_json, container, false);
        ButterKnife.inject(this, layout);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, after super.onStart has registered with the bus, so a resource page
        // is reloaded each time the fragment starts.
        if (bookResource != null) {
            try {
                JsonPage pageData = pageModel.loadPageAsGiven(bookResource);

                // parseColor accepts forms such as #RRGGBB. Any other string raises
                // IllegalArgumentException, which the IOException handler below does not catch.
                imgPicture.setBackgroundColor(Color.parseColor(pageData.page.bgcolor));

                if (pageData.page.image != null) {
                    showImage(bookResource, pageData.page.image.src);
                }

            } catch (IOException e) {
                // When the page cannot be read, the views keep their layout defaults.
                Log.e(TAG, "", e);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    @Subscribe
    public void answerBookUpdated(BookUpdatedEvent bookUpdatedEvent) {
        // Otto finds @Subscribe methods only on the registered class itself and not on its
        // superclasses, so the subclass declares the subscriber and forwards the event to the
        // shared handler.
        super.handleAnswerBookUpdated(bookUpdatedEvent);
    }

    @Override
    protected void loadPage(@NonNull BookContent bookContent) {
        // Skips the -1 default, which would otherwise make get(-1) throw.
        if (getPageNr() >= 0) {
            try {
                BookPage page = bookContent.getBookPages().get(getPageNr());
                // A page refers to its resource by idref, and the tree map turns that id into the
                // resource to load.
                BookResource resource = bookContent.getBookResourceTreeMap().get(page.getIdref());
                JsonPage pageData = pageModel.loadPage(resource);

                imgPicture.setBackgroundColor(Color.parseColor(pageData.page.bgcolor));

                if (pageData.page.image != null) {
                    showImage(resource, pageData.page.image.srcLandscapeIpad);
                }

            } catch (IOException e) {
                Log.e(TAG, "", e);
            }

        }
    }

    private void showImage(BookResource resource, String imagePath) {
        picasso
                .load("book://" + bookContainer.getPageResourcePath(resource, imagePath))
                .noFade().skipMemoryCache().into(
                imgPicture,
                new Callback() {
                    // Both callbacks are empty, so the outcome of the load does not reach the
                    // fragment.
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
}
