// Stand-in for the file chooser library com.android.approval.file_choose (not served by any
// registry), written from the app's callers: a list of the folders and files under a start folder;
// a folder opens, back goes up, a file (matching the config's pattern) is returned as the result.
package com.android.approval.file_choose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserActivity extends Activity {
    static final String EXTRA_CONFIG = "config";
    static final String EXTRA_RESULT = "result";

    protected File root;
    protected File current;
    protected String pattern;
    protected boolean showHidden;
    protected final List<File> entries = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, FileChooserConfig config) {
        return new Intent(context, FileChooserActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    public static FileChooserResult obtainResult(Intent data) {
        return data == null ? null : (FileChooserResult) data.getSerializableExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileChooserConfig config = (FileChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        String start = null;
        if (config != null) {
            setTitle(config.title);
            pattern = config.pattern != null ? config.pattern : config.fileFilter;
            start = config.initialPath != null ? config.initialPath : config.initialDir;
        }
        open(start == null ? null : start.split(",")[0]);
    }

    protected void open(String start) {
        root = new File(start != null && new File(start).isDirectory()
                ? start : Environment.getExternalStorageDirectory().getPath());
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntry(entries.get(position)));
        setContentView(list);
        show(root);
    }

    protected void onEntry(File file) {
        if (file.isDirectory()) {
            show(file);
        } else {
            finishWith(new Intent().putExtra(EXTRA_RESULT, new FileChooserResult(file.getPath())));
        }
    }

    protected boolean accept(File file) {
        if (!showHidden && file.getName().startsWith(".")) return false;
        return file.isDirectory() || pattern == null || file.getName().matches(pattern);
    }

    protected void show(File dir) {
        current = dir;
        entries.clear();
        adapter.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (accept(f)) {
                    entries.add(f);
                    adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
    }

    protected void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
