// Placeholder (placeholders/, see README): widget/FlowLayout is step 10's (issue 11) and not in the
// build yet; the home screen's video tab shows its hot words in one. Words in a row, a tap hands the
// word on. Delete this file when step 10 (issue 11) brings FlowLayout into the build.
package com.cyrovia.md5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FlowLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private OnItemClickListener listener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        removeAllViews();
    }

    public void setItems(List<String> items) {
        for (String item : items) {
            TextView word = new TextView(getContext());
            word.setText(item);
            word.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            addView(word);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
