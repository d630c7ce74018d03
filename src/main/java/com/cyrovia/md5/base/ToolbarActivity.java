package com.cyrovia.md5.base;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.md5.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Base of the screens with a title bar and a back arrow. Work is tied to the screen's lifecycle
 * with bindToLifecycle() (from RxAppCompatActivity).
 */
public class ToolbarActivity extends RxAppCompatActivity {

    /**
     * Call after setContentView. A Toolbar with id toolbar in the layout becomes the action bar
     * when the theme gives none; the bar gets a back arrow and the "title" extra, if one was sent.
     */
    protected void initToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) view);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
