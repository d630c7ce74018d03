package com.cyrovia.md5.md5tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FolderChooserActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Taps on lists and dialogs, as a user would. */
final class Screens {

    /** The row view at an adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The latest AlertDialog shown (progress dialogs left out). */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** Taps the item of the latest list dialog. */
    static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks in the chooser the entry named name, as a tap would, and returns its result. */
    static Intent pick(Intent chooserIntent, String name, boolean folder) {
        Class<? extends Activity> type = folder ? FolderChooserActivity.class : FileChooserActivity.class;
        FileChooserActivity chooser = (FileChooserActivity) Robolectric.buildActivity(type, chooserIntent).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(name)) list.performItemClick(null, i, i);
        }
        if (folder) ((FolderChooserActivity) chooser).choose();
        return shadowOf(chooser).getResultIntent();
    }

    private Screens() {
    }
}
