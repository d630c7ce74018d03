package com.cyrovia.md5.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/** Compares two lists of home tiles (feature keys or ad JSON strings): a tile is its string. */
public class HomeDiffCallback extends DiffUtil.Callback {
    private final List<String> oldItems;
    private final List<String> newItems;

    public HomeDiffCallback(List<String> oldItems, List<String> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return oldItems.get(oldPosition).equals(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return areItemsTheSame(oldPosition, newPosition);
    }
}
