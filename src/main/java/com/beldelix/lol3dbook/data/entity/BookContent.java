/*
 * Maps an OPF "package" root with Simple XML. The "manifest" element list becomes bookResources
 * and the "spine" list becomes bookPages. Because strict is false, elements and attributes with no
 * matching field are ignored rather than rejected. The sorted map is not read from XML and is
 * filled later through its setter.
 */
package com.beldelix.lol3dbook.data.entity;

import android.support.annotation.Nullable;

import com.beldelix.lol3dbook.data.model.BookPage;

import java.util.ArrayList;
import java.util.TreeMap;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "package", strict = false)
public class BookContent {
    /**
     * Has no XML annotation, so it stays null after reading until BookLoadingTask fills it with
     * the manifest resources keyed by id.
     */
    TreeMap<String, BookResource> bookResourceTreeMap;
    @ElementList(name = "manifest")
    ArrayList<BookResource> bookResources;
    @ElementList(name = "spine")
    ArrayList<BookPage> bookPages;

    /**
     * Nullable because BookLoadingTask sets this list to null once its entries have been moved
     * into the sorted map.
     */
    @Nullable
    public ArrayList<BookResource> getBookResources() {
        return bookResources;
    }

    public void setBookResources(ArrayList<BookResource> bookResources) {
        this.bookResources = bookResources;
    }

    public ArrayList<BookPage> getBookPages() {
        return bookPages;
    }

    public TreeMap<String, BookResource> getBookResourceTreeMap() {
        return bookResourceTreeMap;
    }

    public void setBookResourceTreeMap(TreeMap<String, BookResource> bookResourceTreeMap) {
        this.bookResourceTreeMap = bookResourceTreeMap;
    }
}
