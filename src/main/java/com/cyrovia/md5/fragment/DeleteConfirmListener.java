package com.cyrovia.md5.fragment;

import android.content.DialogInterface;

import com.cyrovia.md5.model.dao.entity.MySection;

/**
 * The "确认" of ScanVideoFragment's delete dialog: deletes the file of the row and removes the row.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ScanVideoFragment fragment;
    private final int position;

    public DeleteConfirmListener(ScanVideoFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MySection item = (MySection) ScanVideoFragment.getAdapter(fragment).getItem(position);
        if (item != null && !item.isHeader && item.t.delete()) {
            fragment.sections.remove(item);
            ScanVideoFragment.getAdapter(fragment).notifyDataSetChanged();
        }
    }
}
