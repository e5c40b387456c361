package com.beldelix.lol3dbook.ui;

import com.beldelix.lol3dbook.data.entity.BookResource;

/**
 * Implemented by the host, which switches the given resource into its 2D view.
 */
public interface NavigationListener {

    /**
     * Open the 2D view for the given resource
     * @param resource - resource to be opened
     */
    void open2dView(BookResource resource);

}
