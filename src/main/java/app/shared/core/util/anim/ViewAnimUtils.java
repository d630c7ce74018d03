package app.shared.core.util.anim;

import android.view.View;

/** Opens and closes a panel. */
public class ViewAnimUtils {

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /** Shows the panel; onShown runs once it is laid out. */
    public static void expand(View view, Runnable onShown) {
        view.setVisibility(View.VISIBLE);
        view.post(onShown);
    }
}
