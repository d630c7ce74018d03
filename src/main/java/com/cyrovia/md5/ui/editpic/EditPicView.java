package com.cyrovia.md5.ui.editpic;

import com.pellarex.baselib.mvp.BaseView;

/**
 * The picture tools screen as its presenter sees it: the loading dialog and messages.
 */
public interface EditPicView extends BaseView {
}
