/*
 * Adapter section entry: a header row carries a title and a pkg string, while an item row wraps a
 * File.
 */
package com.cyrovia.md5.model.dao.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.File;

public class MySection extends SectionEntity<File> {

    public String pkg;

    public MySection(boolean isHeader, String header, String pkg) {
        super(isHeader, header);
        this.pkg = pkg;
    }

    public MySection(File file) {
        super(file);
    }
}
