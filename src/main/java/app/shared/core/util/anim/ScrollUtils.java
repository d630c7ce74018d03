package app.shared.core.util.anim;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public class ScrollUtils {

    /** Scrolls so that the child's top shows. */
    public static void scrollTo(NestedScrollView scrollView, View child) {
        scrollView.smoothScrollTo(0, child.getTop());
    }
}
