/*
 * Builds the rows of the chapter menu from BookPage items, with each row showing the page's image
 * read from the book directory. getView inflates R.layout.item_menu once for each new row and
 * caches its ImageView in a holder stored as the view tag. Every bind then decodes the image file
 * from disk again.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.beldelix.lol3dbook.data.model.BookPage;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.lol3dbook.utils.DirUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class LeftMenuAdapter extends ArrayAdapter<BookPage> {

    /**
     * Set only by the BookPage array constructor. getView casts it to Activity to get an inflater,
     * so rows can be built only by an adapter made through that constructor from an Activity.
     */
    private Context context;
    private BookPage[] bookPages;

    public LeftMenuAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public LeftMenuAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public LeftMenuAdapter(Context context, int resource, BookPage[] objects) throws IOException {
        super(context, resource, objects);

        this.context = context;
        this.bookPages = objects;
    }

    public LeftMenuAdapter(Context context, int resource, int textViewResourceId, BookPage[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public LeftMenuAdapter(Context context, int resource, List<BookPage> objects) {
        super(context, resource, objects);
    }

    public LeftMenuAdapter(Context context, int resource, int textViewResourceId, List<BookPage> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewDefinitions for speed optimization.
        final ViewHolderItem viewHolder;
        // A new row is inflated and its ImageView cached in the tag. Recycled rows reuse that
        // holder instead of searching the layout again.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_menu, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.imageViewItem = (ImageView) convertView.findViewById(R.id.imgChapterImage);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // object item based on the position
        BookPage objectItem = getItem(position);

        if (objectItem != null) {
            try {
                // The image path joins the book directory with the page's image source.
                String path = DirUtils.buildPath(false, BookUtils.getBookDir(context).toString(),
                        objectItem.getImgSrc());
                File res = new File(path);
                FileInputStream fis = new FileInputStream(res);
                viewHolder.imageViewItem.setImageBitmap(BitmapFactory.decodeStream(fis));
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * View definitions.
     */
    static class ViewHolderItem {
        /**
         * Holds the row's image view so getView can reach it without calling findViewById.
         */
        ImageView imageViewItem;
    }

}
