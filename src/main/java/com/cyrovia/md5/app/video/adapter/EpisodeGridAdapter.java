package com.cyrovia.md5.app.video.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The episode grid of a detail page: one cell per episode name, the playing one marked.
 */
public class EpisodeGridAdapter extends ArrayAdapter<String> {

    public static final int SELECTED_COLOR = Color.parseColor("#FF4081");

    private final int textViewId;
    private int selectedPosition = -1;
    private ColorStateList normalColors;

    public EpisodeGridAdapter(Context context, int layoutId, int textViewId, List<String> names) {
        super(context, layoutId, textViewId, names);
        this.textViewId = textViewId;
    }

    /** Marks the episode at position (-1: none) and redraws the grid. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(textViewId);
        if (normalColors == null) {
            normalColors = text.getTextColors();
        }
        boolean selected = position == selectedPosition;
        view.setSelected(selected);
        if (selected) {
            text.setTextColor(SELECTED_COLOR);
        } else {
            text.setTextColor(normalColors);
        }
        return view;
    }
}
