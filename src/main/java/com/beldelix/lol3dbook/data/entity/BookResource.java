package com.beldelix.lol3dbook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One manifest item of content.opf. strict = false lets the reader skip the item's other
 * attributes, such as the per-language hrefs.
 */
@Root(name = "item", strict = false)
public class BookResource implements Parcelable {
    @Attribute
    String id;
    @Attribute
    String href;
    @Attribute(name = "media-type")
    String mediaType;

    /**
     * No-arg constructor so the XML reader can create the object before filling its fields.
     */
    public BookResource() {
    }

    /**
     * Resource outside the manifest, e.g. a page variant; its id stays null.
     */
    public BookResource(String href, String contentType) {
        this.href = href;
        this.mediaType = contentType;
    }

    protected BookResource(Parcel in) {
        id = in.readString();
        href = in.readString();
        mediaType = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public MediaType getMediaType() {
        return new MediaType(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(href);
        dest.writeString(mediaType);
    }

    public static final Creator<BookResource> CREATOR = new Creator<BookResource>() {
        @Override
        public BookResource createFromParcel(Parcel in) {
            return new BookResource(in);
        }

        @Override
        public BookResource[] newArray(int size) {
            return new BookResource[size];
        }
    };

    /**
     * The item's media-type attribute, e.g. "application/xhtml+xml".
     */
    public static class MediaType {
        private final String contentType;

        public MediaType(String contentType) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
