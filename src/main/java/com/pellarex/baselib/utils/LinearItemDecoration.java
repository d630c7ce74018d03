package com.pellarex.baselib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表的分割线：每项下方一条 height 高的线，左右各缩进 padding
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final float padding;
    private final float height;
    private final boolean showLastLine;
    private final Paint paint;

    private LinearItemDecoration(Builder builder) {
        this.padding = builder.padding;
        this.height = builder.height;
        this.showLastLine = builder.showLastLine;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(builder.color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasLine(position, state.getItemCount())) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(0, 0, 0, (int) Math.ceil(height));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float left = parent.getPaddingLeft() + padding;
        float right = parent.getWidth() - parent.getPaddingRight() - padding;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasLine(position, state.getItemCount())) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean hasLine(int position, int itemCount) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return showLastLine || position < itemCount - 1;
    }

    public static class Builder {
        private float padding;
        private float height = 1f;
        private int color = Color.LTGRAY;
        private boolean showLastLine = true;

        /**
         * 尺寸都以px给出，context 不参与计算
         */
        public Builder(Context context) {
        }

        /**
         * 分割线左右缩进，单位px
         */
        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        /**
         * 分割线高度，单位px
         */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * 最后一项下方是否画线
         */
        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public LinearItemDecoration build() {
            return new LinearItemDecoration(this);
        }
    }
}
