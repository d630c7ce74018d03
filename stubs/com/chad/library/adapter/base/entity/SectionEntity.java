// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by Maven Central), written from the
// app's callers: only the members they use, under the library's real names.
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

/**
 * One row of a {@link com.chad.library.adapter.base.BaseSectionQuickAdapter}: either a section
 * header (isHeader, header) or a content row holding t.
 */
public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
