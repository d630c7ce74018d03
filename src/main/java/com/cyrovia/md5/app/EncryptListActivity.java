/*
 * Shows the stored EncryptEntity records in a RecyclerView and offers actions on each record or on
 * all of them. initData loads up to 999 records from EncryptDao on a background task into the
 * shared list. The adapter holds that same list, so notifyDataSetChanged in onPostExecute makes
 * them visible. The bulk actions walk the same list off the main thread, clear every record with
 * deleteAll and finish the activity. Tapping a row offers four actions: decrypt, decrypt and play,
 * delete, or show the path. The first three remove the row and its record when they succeed, and
 * ids collected by the adapter are deleted in onDestroy.
 */
package com.cyrovia.md5.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.EncryptAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.model.dao.EncryptDao;
import com.cyrovia.md5.model.dao.entity.EncryptEntity;
import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加密列表
 */
public class EncryptListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EncryptAdapter adapter;

    /**
     * Backing list passed to the adapter by reference and filled by initData; the bulk tasks and
     * itemClick read it by position.
     */
    private List<EncryptEntity> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);

        // initData is started here, and its onPostExecute, which runs later on the main thread,
        // notifies the adapter assigned just below.
        initData();

        adapter = new EncryptAdapter(R.layout.item_encrypt_list, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                itemClick(i);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encrypt_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the two handled menu items report consumption; other items take the
        // superclass result.
        boolean flag = true;
        if (item.getItemId() == R.id.action_unencrypt_all) {
            unencryptAll();
        } else if (item.getItemId() == R.id.action_del_all) {
            // Deletion is triggered from the negative button, labelled as confirm, while the
            // positive button only dismisses the dialog.
            new AlertDialog.Builder(EncryptListActivity.this)
                    .setTitle("提示")
                    .setMessage("要全部删除吗?")
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delAllFile();
                        }
                    })
                    .setPositiveButton("取消", null).show();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Passes every listed path to FileUtils.unencrypt and strips .md from the names that succeed,
     * then closes the screen.
     */
    private void unencryptAll() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(EncryptListActivity.this, "正在解密...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (EncryptEntity entity : list) {
                    File file = new File(entity.getPath());
                    String filePath = entity.getPath();
                    boolean rs = FileUtils.unencrypt(filePath);
                    if (rs) {
                        String rename = file.getName();
                        // Example: a.mp4.md becomes a.mp4, while a name not ending in .md is
                        // renamed to itself.
                        if (file.getPath().endsWith(".md")) {
                            rename = rename.replace(".md", "");
                        }
                        File destF = new File(file.getParent(), rename);
                        file.renameTo(destF);
                    }

                }
                // deleteAll runs after the loop whatever each file's result was, so every record
                // is cleared even for files that were not processed.
                new EncryptDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ProgressDialogUtil.dismiss();
                ToastUtils.showLong("解密完毕");
                finish();
            }
        }.execute();
    }

    /**
     * Deletes each listed file that still exists, then clears all records and finishes the
     * activity.
     */
    private void delAllFile() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showDialog(EncryptListActivity.this, "正在删除...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (EncryptEntity entity : list) {
                    File file = new File(entity.getPath());
                    if (file.exists()) {
                        file.delete();
                    }

                }
                new EncryptDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ProgressDialogUtil.dismiss();
                ToastUtils.showLong("删除完毕");
                finish();
            }
        }.execute();
    }

    /**
     * Only records whose file still exists get the action menu; a tap on a missing file does
     * nothing. position is captured for adapter.remove and the entity's id for the DAO delete.
     */
    private void itemClick(final int position) {
        final EncryptEntity entity = list.get(position);

        final String filePath = entity.getPath();
        final File targetFile = new File(filePath);
        if (targetFile.exists()) {
            new AlertDialog.Builder(EncryptListActivity.this)
                    .setItems(new String[]{"解密", "解密并播放", "删除", "显示文件位置"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Row and record are removed only when both
                                    // FileUtils.unencrypt and the rename succeed; a failed rename
                                    // leaves them in place with no message.
                                    boolean rs = FileUtils.unencrypt(filePath);
                                    if (rs) {
                                        String rename = targetFile.getName();
                                        if (targetFile.getPath().endsWith(".md")) {
                                            rename = rename.replace(".md", "");
                                        }
                                        File destF = new File(targetFile.getParent(), rename);
                                        rs = targetFile.renameTo(destF);
                                        if (rs) {
                                            adapter.remove(position);
                                            new EncryptDao().delete(entity.get_id());
                                        }
                                    } else {
                                        ToastUtils.show("解密失败");
                                    }
                                    break;
                                case 1:
                                    // Same steps as decrypting, then the renamed file is opened
                                    // with ACTION_VIEW as video through Uri.fromFile, only after
                                    // the rename succeeds.
                                    boolean rs1 = FileUtils.unencrypt(filePath);
                                    if (rs1) {
                                        String rename = targetFile.getName();
                                        if (targetFile.getPath().endsWith(".md")) {
                                            rename = rename.replace(".md", "");
                                        }
                                        File destF = new File(targetFile.getParent(), rename);
                                        rs1 = targetFile.renameTo(destF);
                                        if (rs1) {
                                            adapter.remove(position);
                                            new EncryptDao().delete(entity.get_id());
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(destF), "video/*");
                                            startActivity(intent);
                                        }
                                    } else {
                                        ToastUtils.show("解密失败");
                                    }
                                    break;
                                case 2:
                                    // The row and record are removed whatever delete returns.
                                    targetFile.delete();
                                    adapter.remove(position);
                                    new EncryptDao().delete(entity.get_id());
                                    ToastUtils.show("已删除");
                                    break;
                                case 3:
                                    showPath(filePath);
                                    break;
                            }
                        }
                    }).show();
        }
    }

    /**
     * Shows the path in a dialog. The negative button launches AlipayZeroSdk with Cons.alipay_url
     * when the client is reported installed, and otherwise shows a toast.
     */
    private void showPath(String filePath) {
        new AlertDialog.Builder(this)
                .setMessage(filePath)
                .setNegativeButton("打赏一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果支付宝客户端已安装，那么发起转账请求。
                        boolean isInstall = AlipayZeroSdk.hasInstalledAlipayClient(APP.context);

                        if (isInstall) {
                            AlipayZeroSdk.startAlipayClient(EncryptListActivity.this, Cons.alipay_url);
                        } else {
                            ToastUtils.show("您还没有安装支付宝");
                        }
                    }
                })
                .setPositiveButton("知道了", null).show();
    }

    private void initData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EncryptDao dao = new EncryptDao();
                // Loads at most 999 records; the list is filled on the background thread, and the
                // rows appear only after onPostExecute notifies the adapter.
                List<EncryptEntity> tmp = dao.query(999);
                list.addAll(tmp);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ids gathered by the adapter through getDelIds are deleted in one DAO call when the
        // screen is destroyed; nothing runs when none were gathered.
        if (adapter != null && adapter.getDelIds().size() > 0) {
            EncryptDao dao = new EncryptDao();
            dao.delete(adapter.getDelIds());
        }
    }

    @Override
    protected void onResume() {
        // Analytics resume and pause calls are paired with the lifecycle, as in EncryptActivity.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
