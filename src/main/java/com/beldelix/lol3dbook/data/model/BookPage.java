/*
 * Holds one book page. The five annotated fields map to spine itemref attributes, while id and
 * pagePath are filled through setters. Simple XML treats @Attribute as required by default, so an
 * itemref read by the serializer must carry all five attributes.
 */
package com.beldelix.lol3dbook.data.model;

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
    /**
     * This field and pagePath are not read by the XML reader. ApkExpansionContainer sets them from
     * the manifest item when it parses content.opf.
     */
    String id;
    String pagePath;

    public String getIdref() {
        return idref;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getInfo() {
        return info;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    /**
     * ApkExpansionContainer uses this constructor to create pages before filling them through
     * setters.
     */
    public BookPage() {
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Leaves out id and pagePath, so two pages that differ only in those fields print the
        // same.
        return "BookPage{" +
                "idref='" + idref + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", info='" + info + '\'' +
                ", imgSrc='" + imgSrc + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

}
