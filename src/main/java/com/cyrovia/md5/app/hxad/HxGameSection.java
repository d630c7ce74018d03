/*
 * Wraps an HxGame as a list row, or builds a header row carrying only a text, for GameGridAdapter.
 */
package com.cyrovia.md5.app.hxad;

import com.app.core.ui.game.model.HxGame;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HxGameSection  extends SectionEntity<HxGame> {

    public HxGameSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public HxGameSection(HxGame t) {
        super(t);
    }
}
