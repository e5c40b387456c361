/*
 * Event that carries either parsed book content, which may be null, or an error flag. Subscribers
 * check isError() first and then read the content.
 */
package com.beldelix.lol3dbook.event;

import android.support.annotation.Nullable;
import android.util.Log;

import com.beldelix.lol3dbook.data.entity.BookContent;

public class BookUpdatedEvent {
    private boolean isError;
    private BookContent bookContent;

    public BookUpdatedEvent(@Nullable BookContent bookContent) {

        Log.d("modeliai", "HTML ACTIVITY - EVENT UPDATED: ");
        this.bookContent = bookContent;
    }

    /**
     * Leaves bookContent null, so an error event never carries content.
     */
    public BookUpdatedEvent(boolean isError){
        this.isError = isError;
    }

    @Nullable
    public BookContent getBookContent() {
        return bookContent;
    }

    public boolean isError(){ return isError; }
}
