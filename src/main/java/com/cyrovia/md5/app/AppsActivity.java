/*
 * Shows apps to download, read from the "apps" array of the JSON stored under "config" in the
 * "setting" preferences. Tapping a row that has a size asks for confirmation first, and its
 * download button starts downloading at once. A row without a size opens its link with
 * ACTION_VIEW. Downloads run in an AsyncTask behind a progress dialog, save into the public
 * Downloads folder, and then hand the APK to the system installer. MobclickAgent is told of each
 * resume and pause.
 */
package com.cyrovia.md5.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.HomeGameAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends BaseActivity {
    private static final String TAG = "AppsActivity";

    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        listView = findViewById(R.id.listView);
        //设置布局管理器
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        listView.addItemDecoration(itemDecoration);

        String config = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("config", "");

        JSONArray arr = getDefault();

        // An empty config gives an empty list. If config is not valid JSON, the exception is
        // logged and arr keeps the array from getDefault. If it parses but has no "apps" array,
        // optJSONArray returns null and the list ends up empty.
        if(config.isEmpty()){
            arr = new JSONArray();
        }else{
            try {
                JSONObject jsonObject = new JSONObject(config);
                arr = jsonObject.optJSONArray("apps");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This covers a missing "apps" array and a null from getDefault.
        if(arr == null){
            arr = new JSONArray();
        }

        List<JSONObject> list  = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optJSONObject(i));
        }

        HomeGameAdapter adapter = new HomeGameAdapter(R.layout.item_home_game,list);
        listView.setAdapter(adapter);
        // The listeners capture list, the same List handed to the adapter, so index i matches the
        // bound row.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if( list.get(i).has("size") ) {
                    click(true, list.get(i));
                }else{
                    // A missing link yields an empty string rather than null.
                    String link = list.get(i).optString("link", "");

                    // 没有size的条目直接打开链接
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);

                }
            }
        });
        // HomeGameAdapter registers only the download button as a child-click target and hides it
        // on rows without a size, so this path downloads without a confirmation dialog.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                click(false, list.get(i));
            }
        });
    }

    /**
     * When isShowDialog is true, a confirm dialog comes before the download. Cancel only closes
     * the dialog.
     */
    private void click(boolean isShowDialog, final JSONObject jsonObject) {
        if(isShowDialog) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("下载安装此应用吗？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downApk(jsonObject);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }else{
            downApk(jsonObject);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background download. The
     * progress dialog is dismissed whether or not a file came back, and a null file skips
     * installing.
     */
    private void downApk(JSONObject jsonObject) {
        final String link = jsonObject.optString("link");

        new AsyncTask<Void,Void,File>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(AppsActivity.this, "开始下载...");
            }

            @Override
            protected File doInBackground(Void... voids) {
                String path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath();

                // The file name is the absolute hash of the link plus ".apk", so the same link
                // always maps to the same name. For example, a hash of -42 gives 42.apk.
                return HttpUtil.downFile(link, path, Math.abs(link.hashCode()) +".apk");
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                ProgressDialogUtil.dismiss();

                if(file != null){
                    installApk(AppsActivity.this, file);
                }
            }
        }.execute();
    }


    public static void installApk(Context context, File file) {
        try {
            final Intent install = new Intent();
            install.setAction(Intent.ACTION_VIEW);
            install.addCategory(Intent.CATEGORY_DEFAULT);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.cyrovia.md5.provider", file);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(install);
        }catch (Exception e){
            e.printStackTrace();
            UiUtil.toastL("文件在Downloads目录下，请手动安装");
        }
    }

    /**
     * Parses a built-in JSON array of two entries and returns null on a parse error.
     */
    private JSONArray getDefault(){
        String str = "[{\"name\":\"附近约爱\",\"size\":\"4.9M\",\"tag\":\"这里的妹子很主动，胆小勿入\",\"thumb\":\"https://images.example/uploads/app_icon_1.png\",\"apk\":\"http://downloads.example/app1.apk\"},{\"name\":\"今夜约会\",\"size\":\"4.6M\",\"tag\":\"不闲聊 直接约 害羞男士请勿扰\",\"thumb\":\"http://images.example/uploads/app_icon_2.jpg\",\"apk\":\"http://downloads.example/app2.apk\"}]";

        JSONArray arr = null;
        try {
            arr = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Each resume is paired with the pause below so MobclickAgent sees matching calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
