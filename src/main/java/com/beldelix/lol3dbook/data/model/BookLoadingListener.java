/*
 * Callback that receives the parsed book, or null when parsing failed.
 */
package com.beldelix.lol3dbook.data.model;

import com.beldelix.lol3dbook.data.entity.BookContent;

interface BookLoadingListener {
    void onBookParsed(BookContent content);
}
