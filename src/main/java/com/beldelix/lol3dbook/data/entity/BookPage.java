package com.beldelix.lol3dbook.data.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "itemref")
public class BookPage {
    @Attribute
    String idref;
    @Attribute
    String chapterName;
    @Attribute
    String info;
    @Attribute
    String imgSrc;
    @Attribute
    String content;

    public String getIdref() {
        return idref;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getInfo() {
        return info;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    /**
     * No-arg constructor so the XML reader can create the object before filling its fields.
     */
    public BookPage() {
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "BookPage{" +
                "idref='" + idref + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", info='" + info + '\'' +
                ", imgSrc='" + imgSrc + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

}
