/*
 * Shows an update prompt as one shared dialog fragment that downloads a package from a URL and
 * passes it to the installer. Callers get the shared object from getInstance, which also stores
 * the given context in a static field. They chain the setters to fill plain fields and then show
 * the fragment, and initViews applies those fields when the view is created. Pressing confirm
 * calls startDownload. Its listener posts a message on start that swaps the buttons for the
 * progress group, updates the bar as data arrives, and on finish or failure restores the buttons
 * and resets progress to zero.
 */
package com.ellero.appupdate.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;

import lib.download.core.DownloadManager;
import lib.download.core.task.DownloadListener;
import lib.download.core.task.DownloadTask;
import com.cyrovia.md5.R;
import lib.update.core.util.AppUpdateUtils;
import lib.update.core.util.ClickUtils;
import lib.update.core.util.ImageUtils;
import lib.update.core.util.UpdateHandler;

import com.ellero.appupdate.view.recyclerview.CommonRecycleViewAdapter;
import com.ellero.appupdate.view.recyclerview.MaxHeightRecyclerView;
import com.ellero.appupdate.view.recyclerview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级框 通用
 */
public class UpdateDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Context from the most recent getInstance call; initViews and startDownload read it for
     * resources, the list adapter, the download path and installing.
     */
    public static Context appContext;
    /**
     * The single shared dialog: getInstance creates it lazily, and onDestroy clears it only if it
     * still points at the destroyed object.
     */
    public static UpdateDialog instance = null;

    public String title;
    public ImageView iconView;
    public String content;
    public String confirmText;

    public String cancelText;
    /**
     * Zero means no override; initViews applies this color before confirmBgRes, so a nonzero
     * resource background replaces the color.
     */
    public int confirmBgColor;

    public String url;

    public int cancelBgColor;
    public TextView confirmButton;
    public TextView cancelButton;

    /**
     * When true, the cancel button is hidden at setup and is not brought back after a download
     * finishes or fails.
     */
    public boolean cancelHidden;

    /**
     * Resource ids; zero leaves the layout's default progress drawable or icon.
     */
    public int progressDrawableRes;
    public int iconRes;

    public TextView titleView;
    public TextView contentView;

    /**
     * Release-note lines for the list; initViews iterates over this array, so it must be set
     * before the dialog's view is created.
     */
    public String[] items;

    public CommonRecycleViewAdapter<String> adapter;

    public Group contentGroup;

    public MaxHeightRecyclerView listView;
    public ProgressBar progressBar;

    public TextView percentText;

    public TextView retryView;

    public int confirmBgRes;
    public int cancelBgRes;

    /**
     * The static accessors read one field of the given dialog; the anonymous handler and download
     * listener call them with UpdateDialog.this.
     */
    public static UpdateHandler getHandler(UpdateDialog updateDialog){
        return updateDialog.handler;
    }

    public static TextView getConfirmButton(UpdateDialog updateDialog){
        return updateDialog.confirmButton;
    }

    public static TextView getRetryView(UpdateDialog updateDialog){
        return updateDialog.retryView;
    }

    public static boolean isCancelHidden(UpdateDialog updateDialog){
        return updateDialog.cancelHidden;
    }

    public static TextView getCancelButton(UpdateDialog updateDialog){
        return updateDialog.cancelButton;
    }

    public static Group getContentGroup(UpdateDialog updateDialog){
        return updateDialog.contentGroup;
    }

    public static TextView getPercentText(UpdateDialog updateDialog){
        return updateDialog.percentText;
    }

    public static ProgressBar getProgressBar(UpdateDialog updateDialog){
        return updateDialog.progressBar;
    }

    public static MaxHeightRecyclerView getListView(UpdateDialog updateDialog){
        return updateDialog.listView;
    }

    public static RelativeLayout getRootLayout(UpdateDialog updateDialog){
        return updateDialog.rootLayout;
    }

    /**
     * Dispatches on msg.what. For 101 it reads an int "progress" from the message bundle and only
     * ever moves the bar forward, so a late lower value cannot make it jump back. For 103, which
     * the download's onStart sends, it hides both buttons and shows the progress group.
     */
    public UpdateHandler handler = new UpdateHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // 下载进度
                case 101:
                    Bundle b = msg.getData();
                    if(b != null){
                        int progress = b.getInt("progress");
                        // Example: with the bar at 40, a message carrying 35 is ignored, while 42
                        // sets the bar to 42 and the text to "42%".
                        if(progress > getProgressBar(UpdateDialog.this).getProgress()){
                            getProgressBar(UpdateDialog.this).setProgress(progress);
                            getPercentText(UpdateDialog.this).setText(progress + "%");
                        }
                    }
                    break;

                // 开始下载
                case 103:
                    getConfirmButton(UpdateDialog.this).setVisibility(View.GONE);
                    getCancelButton(UpdateDialog.this).setVisibility(View.GONE);
                    getContentGroup(UpdateDialog.this).setVisibility(View.VISIBLE);
                    break;
            }
            // Returns true for every what, unknown ones included, so each message counts as
            // handled here.
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_confirm)
        {
            // Returns early when ClickUtils.isFastClick reports true, so a quick second tap does
            // not start another download.
            if(ClickUtils.isFastClick()) return;
            //点击确认键
            retryView.setVisibility(View.GONE);
            startDownload();
        }
        else if(v.getId() == R.id.tv_cancel)
        {
            this.dismiss();
            retryView.setVisibility(View.GONE);
        }
    }

    public RelativeLayout rootLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only when it still refers to this object, so a newer
        // instance made after this one is kept.
        if(instance == this){
            instance = null;
        }
        if(appContext != null){
            // Swaps the stored context for its application context, so the static field stops
            // holding the caller's activity once the dialog is gone.
            appContext = appContext.getApplicationContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog; only cancel, a finished download
        // or a cancelled download dismiss it.
        setCancelable(false);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = inflater.inflate(R.layout.dialog_update, container);
        initViews(contentView);
        return contentView;
    }

    /**
     * Double-checked creation of the shared dialog. The context argument overwrites appContext on
     * every call, even when the instance already exists.
     */
    public static UpdateDialog getInstance(Context context){
        if(instance == null){
            synchronized (UpdateDialog.class){
                if(instance == null){
                    instance = new UpdateDialog();
                }
            }
        }
        appContext = context;
        return instance;
    }

    public static Context getAppContext(){
        return appContext;
    }

    /**
     * Each setter stores its value on this object but returns the static instance, which is the
     * same object when it came from getInstance. The values are read only in initViews, so set
     * them before the dialog is shown.
     */
    public UpdateDialog setConfirmBgColor(int confirmBgColor) {
        this.confirmBgColor = confirmBgColor;
        return instance;
    }

    public UpdateDialog setConfirmBgRes(int confirmBgRes) {
        this.confirmBgRes = confirmBgRes;
        return instance;
    }

    public UpdateDialog setProgressDrawableRes(int progressDrawableRes) {
        this.progressDrawableRes = progressDrawableRes;
        return instance;
    }

    public UpdateDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return instance;
    }

    public UpdateDialog setCancelBgRes(int cancelBgRes) {
        this.cancelBgRes = cancelBgRes;
        return instance;
    }

    public UpdateDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return instance;
    }

    public UpdateDialog setContent(String content) {
        this.content = content;
        return instance;
    }

    public UpdateDialog setDialogTitle(String title){
        this.title = title;
        return instance;
    }

    public UpdateDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return instance;
    }

    public UpdateDialog setCancelHidden(boolean hide){
        this.cancelHidden = hide;
        return instance;
    }

    public UpdateDialog setCancelBgColor(int cancelBgColor){
        this.cancelBgColor = cancelBgColor;
        return instance;
    }

    public UpdateDialog setItems(String[] items){
        this.items = items;
        return instance;
    }

    public UpdateDialog setUrl(String url){
        this.url = url;
        return instance;
    }

    /**
     * Looks up the views and then applies only the settings that were given: zero colors, zero
     * resource ids and empty strings leave the layout's defaults.
     */
    public final void initViews(View view) {
        iconView = view.findViewById(R.id.iv_icon);
        confirmButton = view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);

        contentGroup = view.findViewById(R.id.group_progress);

        listView = view.findViewById(R.id.rv_content);

        progressBar = view.findViewById(R.id.progress_bar);

        percentText = view.findViewById(R.id.tv_progress);

        retryView = view.findViewById(R.id.tv_retry);

        rootLayout = view.findViewById(R.id.rl_root);

        if(confirmBgColor != 0){
            confirmButton.setBackgroundColor(confirmBgColor);
        }

        if(cancelBgColor != 0){
            cancelButton.setBackgroundColor(cancelBgColor);
        }

        if(confirmBgRes != 0){
            confirmButton.setBackgroundResource(confirmBgRes);
        }

        if(cancelBgRes != 0){
            cancelButton.setBackgroundResource(cancelBgRes);
        }

        if(progressDrawableRes != 0){
            // Loads the drawable through the context from getInstance, so getInstance must have
            // been called with a non-null context first.
            progressBar.setProgressDrawable(appContext.getResources().getDrawable(progressDrawableRes));
        }

        if(iconRes != 0){
            iconView.setImageResource(iconRes);
        }

        // Visibility is set both ways because the shared instance may be shown again with a
        // different flag.
        if(cancelHidden){
            this.cancelButton.setVisibility(View.GONE);
        }else {
            this.cancelButton.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }

        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        if(!TextUtils.isEmpty(confirmText)){
            confirmButton.setText(confirmText);
        }

        if(!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }

        // Copies the array into a list for the adapter.
        List<String> itemList = new ArrayList<>();

        for(String s : items){
            itemList.add(s);
        }

        // Each row inflates item_update_content and puts one string into its tv_item text view.
        adapter = new CommonRecycleViewAdapter<String>(appContext, R.layout.item_update_content, itemList) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView itemView = (TextView) holder.getView(R.id.tv_item);
                itemView.setText(item);
            }
        };

        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(appContext));
    }

    /**
     * Does nothing when url is empty. Otherwise it saves to the directory from getDownloadPath,
     * under a file name derived from the URL, attaches the listeners and starts the task.
     */
    public final void startDownload(){
        if(!TextUtils.isEmpty(url)){
            String filePath = AppUpdateUtils.getApkName(url);

            String path = AppUpdateUtils.getDownloadPath(appContext);

            DownloadTask.Builder entry = DownloadManager.INSTANCE.newTask(url);

            entry.setPath(path);

            entry.setName(filePath);

            // Writes text and bar directly on each progress callback, without the forward-only
            // check that message 101 applies.
            entry.setProgressListener((progress, total, speed)->
            {
                getPercentText(UpdateDialog.this).setText(progress + "%");
                getProgressBar(UpdateDialog.this).setProgress(progress);
            });

            entry.setDownloadListener(new DownloadListener() {
                @Override
                public void onPause() {
                }

                @Override
                public void onFinish(String filePath) {
                    // Restores the confirm button and, unless hidden, the cancel button, and
                    // resets progress to 0 so the reused dialog starts clean. It then hands the
                    // downloaded file to the installer and closes.
                    getConfirmButton(UpdateDialog.this).setVisibility(View.VISIBLE);
                    if(!isCancelHidden(UpdateDialog.this)){
                        getCancelButton(UpdateDialog.this).setVisibility(View.VISIBLE);
                    }
                    getContentGroup(UpdateDialog.this).setVisibility(View.GONE);
                    getPercentText(UpdateDialog.this).setText("0%");
                    getProgressBar(UpdateDialog.this).setProgress(0);
                    AppUpdateUtils.installApk(getAppContext(), filePath);
                    dismiss();
                }

                @Override
                public void onCancel() {
                    // Closes without resetting the buttons or progress.
                    dismiss();
                }

                @Override
                public void onException(Exception e) {
                    // Resets the buttons and progress the same way onFinish does, but keeps the
                    // dialog open so confirm can retry.
                    getConfirmButton(UpdateDialog.this).setVisibility(View.VISIBLE);
                    if(!isCancelHidden(UpdateDialog.this)){
                        getCancelButton(UpdateDialog.this).setVisibility(View.VISIBLE);
                    }
                    getContentGroup(UpdateDialog.this).setVisibility(View.GONE);
                    getPercentText(UpdateDialog.this).setText("0%");
                    getProgressBar(UpdateDialog.this).setProgress(0);

                    // 以列表截图生成失败提示的背景
                    Bitmap bgImg = ImageUtils.createBitmap(getAppContext(), ImageUtils.getViewBitmap(getListView(UpdateDialog.this)), getRootLayout(UpdateDialog.this).getWidth(), getRootLayout(UpdateDialog.this).getHeight());

                    getRetryView(UpdateDialog.this).setBackground(new BitmapDrawable(getResources(), bgImg));
                    getRetryView(UpdateDialog.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                    // Routes the start through the handler as message 103 instead of changing the
                    // views here.
                    getHandler(UpdateDialog.this).send(103);
                }
            });

            entry.build().start();
        }
    }
}
