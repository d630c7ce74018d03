// Stand-in for the file chooser library com.android.approval.file_choose: the folder chooser.
// Folders open as in the file chooser; the menu's choose button returns the folder shown.
package com.android.approval.file_choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

public class FolderChooserActivity extends FileChooserActivity {

    public static Intent createIntent(Context context, FolderChooserConfig config) {
        return new Intent(context, FolderChooserActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    public static FolderChooserResult obtainResult(Intent data) {
        return data == null ? null : (FolderChooserResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    private String okName = "选择";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FolderChooserConfig config = (FolderChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        getIntent().removeExtra(EXTRA_CONFIG);
        super.onCreate(savedInstanceState);
        String start = null;
        if (config != null) {
            setTitle(config.title);
            showHidden = config.showHidden;
            if (!TextUtils.isEmpty(config.okBtnName)) okName = config.okBtnName;
            if (config.startPath != null && !config.startPath.isEmpty()) start = config.startPath.get(0);
            else if (config.roots != null && !config.roots.isEmpty()) start = config.roots.get(0);
        }
        open(start);
    }

    @Override
    protected boolean accept(File file) {
        return file.isDirectory() && super.accept(file);
    }

    /** Chooses the folder that is shown. */
    public void choose() {
        finishWith(new Intent().putExtra(EXTRA_RESULT, new FolderChooserResult(current.getPath())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, okName).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            choose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
