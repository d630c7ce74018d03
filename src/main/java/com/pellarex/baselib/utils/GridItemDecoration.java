package com.pellarex.baselib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：列间 horizontal、行间 vertical（px）；外沿用 edge：includeEdge 管左右两侧，
 * showTopEdge 管首行上方，showLastLine 管末行下方。间隙用 color 填充。
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal, vertical, edge;
    private final boolean includeEdge, showTopEdge, showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder b) {
        horizontal = b.horizontal;
        vertical = b.vertical;
        edge = b.edge;
        includeEdge = b.includeEdge;
        showTopEdge = b.showTopEdge;
        showLastLine = b.showLastLine;
        paint.setColor(ContextCompat.getColor(b.context, b.colorRes));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1, column = 0, spanSize = 1, row = position, lastRow = state.getItemCount() - 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            spanCount = ((GridLayoutManager) lm).getSpanCount();
            column = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        // 每列分到同样的宽度：两侧外沿加上列间距，平均到每一列
        int sides = includeEdge ? edge : 0;
        float share = (2f * sides + (spanCount - 1) * horizontal) / spanCount;
        int end = column + spanSize - 1;
        outRect.left = Math.round(sides + column * (horizontal - share));
        outRect.right = Math.round(share - sides - end * (horizontal - share));
        outRect.top = row == 0 ? (showTopEdge ? edge : 0) : vertical;
        outRect.bottom = row == lastRow && showLastLine ? edge : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getAlpha() == 0) {
            return;
        }
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, offsets);
            c.drawRect(offsets.left, offsets.top, child.getLeft(), offsets.bottom, paint);
            c.drawRect(child.getRight(), offsets.top, offsets.right, offsets.bottom, paint);
            c.drawRect(child.getLeft(), offsets.top, child.getRight(), child.getTop(), paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), offsets.bottom, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int colorRes = android.R.color.transparent;
        private int horizontal, vertical, edge;
        private boolean includeEdge, showTopEdge, showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColorResource(@ColorRes int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** 列间距与行间距，px */
        public Builder setSpacing(int horizontal, int vertical) {
            this.horizontal = horizontal;
            this.vertical = vertical;
            return this;
        }

        /** 外沿间距，px */
        public Builder setEdgeSpacing(int edge) {
            this.edge = edge;
            return this;
        }

        /** 左右两侧留外沿 */
        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        /** 首行上方留外沿 */
        public Builder setShowTopEdge(boolean showTopEdge) {
            this.showTopEdge = showTopEdge;
            return this;
        }

        /** 末行下方留外沿 */
        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
