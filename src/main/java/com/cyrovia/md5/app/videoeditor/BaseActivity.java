package com.cyrovia.md5.app.videoeditor;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * The plain base of the editor, record and list screens: each sets its own content view in
 * onCreate and binds its work to the lifecycle through RxAppCompatActivity (ActivityEvent).
 */
public class BaseActivity extends RxAppCompatActivity {
}
