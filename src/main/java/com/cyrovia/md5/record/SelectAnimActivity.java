/*
 * Shows a three-column grid of entry animations, previews the tapped one and returns the chosen
 * list position to the caller. A non-empty "file" extra switches to single-image mode. In that
 * mode the image is loaded behind the preview and the "随机选择" (random) entry is left out. In
 * multi-image mode that entry stays at position 0, and tapping it only opens an explanatory
 * dialog. Other positions there are shifted down by one before RecordPicActivity.getAnim is asked
 * for an animation. Done sends the position back as "animIndex"; back or home cancels with a
 * toast.
 */
package com.cyrovia.md5.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.adapter.SelectAnimAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.record.anim.Anim;
import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.Cons;
import com.pellarex.baselib.util.ToastUtils;

import java.util.ArrayList;

public class SelectAnimActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SelectAnimAdapter adapter;
    /**
     * Entry 0 is the random choice and is listed only in multi-image mode, so the same name sits
     * one position lower in single mode.
     */
    private String[] anims = {"随机选择", "左切入", "右切入", "上切入", "下切入", "百叶窗", "擦除效果", "盒状效果", "阶梯效果", "菱形效果", "轮子效果", "劈裂效果", "棋盘效果", "扇形展开", "十字扩展", "米字扩展", "向内溶解", "圆形扩展"};
    private ArrayList<String> data = new ArrayList<>();
    /**
     * A position in the adapter's list, not in anims; it is seeded from the caller's "animIndex"
     * extra and is what Done returns.
     */
    private int selectIndex = 0;
    private boolean isSingle = false;
    private ImageView bgIv;
    private EnterAnimLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_anim);
        String file = getIntent().getStringExtra("file");
        // A missing or empty "file" extra means multi-image mode.
        isSingle = !TextUtils.isEmpty(file);
        if (isSingle) {
            setTitle("单图动画选择");
        } else {
            setTitle("多图动画选择");
        }
        // Must run before the adapter is built, since the adapter is given this same list.
        initData(isSingle);
        selectIndex = getIntent().getIntExtra("animIndex", 0);
        frame = findViewById(R.id.frame);
        bgIv = findViewById(R.id.bgIv);
        Glide.with(this).load(file).into(bgIv);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new SelectAnimAdapter(data);
        adapter.setSelect(selectIndex);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                selectIndex = i;
                adapter.setSelect(i);
                if (isSingle) {
                    // Single mode has no random entry, so the position passes straight through:
                    // "右切入" sits at position 1 and gets getAnim(1).
                    Anim anim = RecordPicActivity.getAnim(i, frame);
                    anim.startAnimation(1500);
                } else if (i == 0) {
                    new androidx.appcompat.app.AlertDialog.Builder(SelectAnimActivity.this)
                            .setTitle("说明")
                            .setMessage("系统会给每张图片随机选择一种动画")
                            .setPositiveButton("朕已阅", null)
                            .setNegativeButton("打赏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's second button opens the Alipay client with
                                    // Cons.alipay_url when it is installed, and otherwise only
                                    // shows a toast.
                                    boolean isInstall = AlipayZeroSdk.hasInstalledAlipayClient(APP.context);
                                    if (isInstall) {
                                        AlipayZeroSdk.startAlipayClient(SelectAnimActivity.this, Cons.alipay_url);
                                    } else {
                                        ToastUtils.showLong("皇上您怎么还没有安装支付宝");
                                    }
                                }
                            })
                            .show();
                } else {
                    // Removes the offset added by the random entry: "右切入" sits at position 2 here
                    // and still maps to getAnim(1), as in single mode.
                    Anim anim = RecordPicActivity.getAnim(i - 1, frame);
                    anim.startAnimation(1500);
                }
            }
        });
    }

    /**
     * Copies anims into data, skipping entry 0 in single mode, which gives 18 items in multi mode
     * and 17 in single mode.
     */
    private void initData(boolean isSingle) {
        for (int i = 0; i < anims.length; i++) {
            if (!isSingle) {
                data.add(anims[i]);
            } else {
                if (i != 0) {
                    data.add(anims[i]);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // Reuses the launching intent, so its extras such as "file" return with the result
            // alongside the new "animIndex".
            Intent data = getIntent();
            data.putExtra("animIndex", selectIndex);
            this.setResult(RESULT_OK, data);
            this.finish();
        } else if (id == android.R.id.home) {
            // Home goes through onBackPressed, so it also finishes without setResult and shows the
            // cancel toast.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ToastUtils.showLong("您取消了选择");
    }
}
