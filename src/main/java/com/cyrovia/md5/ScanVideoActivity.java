/*
 * Shows cached short-video files from fixed external-storage folders in a tabbed pager, one page
 * per tab defined in the layout. Each page's 1-based section number picks the folders to scan. The
 * page rescans on resume and on pull-to-refresh, keeps files over 300 KB, sorts them newest first
 * and lists them in a VideoAdapter. A tap plays a file. Downloading copies it into Download/md5,
 * which section 4 lists. On that page a long press can change the file's md5 through Model or
 * rename it. Copies and renames are followed by a media-scanner broadcast.
 */
package com.cyrovia.md5;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.VideoAdapter;
import com.cyrovia.md5.util.AlipayZeroSdk;
import com.cyrovia.md5.util.Cons;
import com.cyrovia.md5.util.FileUtils;
import com.pellarex.baselib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanVideoActivity extends AppCompatActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Takes its page count and titles from tabLayout, so tabLayout must be assigned before this
     * adapter is attached to the pager.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The tabs are not generated from the adapter, so the layout's tabs alone set both the number
     * of pages and each page's name.
     */
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        // Create the adapter that will return a fragment for each tab.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // These two listeners keep the pager and the tabs in step both ways: swiping selects the
        // matching tab, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flag stays true for the items handled here, marking them consumed; other items fall
        // through to the superclass result.
        boolean flag = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            // Help dialog for the page; its negative button opens the donation link in the payment
            // client when AlipayZeroSdk reports it installed, and otherwise shows a toast.
            new AlertDialog.Builder(this).setTitle("说明")
                    .setMessage("1.此页面包含了主流短视频平台的缓存视频，无水印，方便大家搬运视频。\n" +
                            "2.长按视频可以将视频下载到Download/md5/目录下，并显示在“下载”分类下，在此分类下长按可以修改视频的md5值。\n" +
                            "3.有些视频不完整，只缓存了一部分，在抖音（或快手等）里观看一次后就完整了。\n" +
                            "4.如果软件对你有用，别忘了分享和打赏哦，这是我的动力")
                    .setNegativeButton("打赏一下", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            boolean isInstall = AlipayZeroSdk.hasInstalledAlipayClient(APP.context);
                            if (isInstall) {
                                AlipayZeroSdk.startAlipayClient(ScanVideoActivity .this, Cons.alipay_url);
                            } else {
                                ToastUtils.show(APP.context, "您还没有安装支付宝");
                            }
                        }
                    })

                    .setPositiveButton("知道了", null)
                    .show();
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent resume and pause calls are paired in these two callbacks so the analytics
        // session matches this screen's visibility.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Converts the 0-based pager position to the 1-based section number used by loadData;
         * position 0 becomes section 1, which selects the first folder set. The tab text becomes
         * the fragment's tabName.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).

            String tabName = tabLayout.getTabAt(position).getText().toString();
            return PlaceholderFragment.newInstance(position + 1, tabName);
        }

        @Override
        public int getCount() {
            // One page per tab, so adding a tab in the layout adds a page.
            return tabLayout.getTabCount();
        }

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String TAG = "PlaceholderFragment";

        private SwipeRefreshLayout refreshLayout;

        /**
         * The adapter is built on this same list instance, so scans clear and refill it in place
         * and then notify the adapter, instead of handing over a new list.
         */
        private List<File> fileList = new ArrayList<>();

        private VideoAdapter adapter;

        /**
         * Empty public constructor so the framework can re-create the fragment; its state comes
         * back from the arguments Bundle.
         */
        public PlaceholderFragment() {
        }


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, String tabName) {

            // Section number and tab name go into the arguments, so they are still there after the
            // fragment is re-created.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString("tabName", tabName);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_scan_video, container, false);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

            // Pull-to-refresh rescans the folders; loadData stops the spinner when it finishes.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    loadData();
                }

            });
            RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.listview);
            listView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
            // The empty view appears when fileList has no entries; its hint depends on the tab
            // name.
            View emptyView = (LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null));
            TextView hintTv = (TextView) emptyView.findViewById(R.id.hintTv);
            String tabName = getArguments().getString("tabName");
            if ("下载".equals(tabName)) {
                hintTv.setText("暂无长按下载的无水印视频");
            } else {
                // Html.fromHtml renders the font tag, so part of the hint is drawn in red.
                hintTv.setText(Html.fromHtml("打开" + tabName + ",看过的视频会在这里<font color=\"red\">无水印</font>显示哦"));
            }

            // VideoAdapter also receives the tab name.
            adapter = new VideoAdapter(R.layout.item_video, fileList, tabName);
            adapter.setEmptyView(emptyView);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
            listView.addItemDecoration(itemDecoration);

            listView.setAdapter(adapter);
            // setlistener dereferences adapter, so it has to run after the adapter is created.
            setlistener();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rescanning on every resume makes files copied, renamed or cached elsewhere show up
            // when the user returns.
            loadData();

        }

        /**
         * Appends matching files to fileList without clearing it first, so the caller must clear
         * the list. Each folder is resolved against the external-storage root. listFiles is used
         * only for its filter's side effect of adding accepted files, and its returned array is
         * ignored. Only direct children are checked, with no descent into subfolders.
         */
        private void getVideo(String[] dirs) {


            // A null or empty array adds nothing; loadData passes the empty default when the
            // section number matches no case.
            if (dirs != null && dirs.length > 0) {
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (String dir : dirs) {
                    // The folder strings begin with a slash, and File(parent, child) joins them
                    // under the root; for example, the root plus "/Download/md5/" gives the folder
                    // that downloads are copied into.
                    File dirFile = new File(rootPath, dir);
                    if (dirFile.exists()) {
                        dirFile.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                boolean flag = false;
                                if (file.isFile()) {

                                    // 只收集大于300KB的文件
                                    if (file.length() > 300 * 1024) {
                                        // Only regular files larger than 307200 bytes (300 × 1024)
                                        // are collected; a 200 KB partial cache file is skipped.
                                        fileList.add(file);
                                        flag = true;
                                    }

                                }
                                return flag;
                            }
                        });
                    }
                }
            }
        }

        private void loadData() {
            // Clearing first stops each refresh from appending duplicates of every file already
            // listed.
            fileList.clear();
            // Section numbers outside 1–9 keep this empty array, which leaves the list empty and
            // shows the empty view.
            String[] dirs = {};
            int index = getArguments().getInt(ARG_SECTION_NUMBER);

            switch (index) {
                case 1:
                    dirs = new String[]{
                            "/Android/data/com.ss.android.ugc.aweme/cache/cache/",
                            "/Android/data/com.ss.android.ugc.aweme/cache/video/cache/",
                            "/Android/data/com.ss.android.ugc.aweme/cache/cachev2/"};
                    break;
                case 2:
                    dirs = new String[]{"/Android/data/com.smile.gifmaker/cache/.awesome_cache/",
                            "/Android/data/com.smile.gifmaker/cache/.video_cache/"};
                    break;
                case 3:
                    dirs = new String[]{"/Android/data/com.tencent.weishi/cache/video_cache/local/"};
                    break;
                case 4:
                    // Section 4 reads the folder that longClick2 copies into, and the long-press
                    // menu treats this section differently.
                    dirs = new String[]{"/Download/md5/"};
                    break;
                case 5:
                    dirs = new String[]{"/Android/data/com.baidu.haokan/cache/video/"};
                    break;
                case 6:
                    dirs = new String[]{"/Android/data/com.ss.android.ugc.live/cache/video/"};
                    break;
                case 7:
                    dirs = new String[]{"/Android/data/com.ss.android.article.video/cache/mediattmp/"};
                    break;
                case 8:
                    dirs = new String[]{"/Android/data/com.baidu.minivideo/cache/video/"};
                    break;
                case 9:
                    dirs = new String[]{"/Android/data/com.zhiliaoapp.musically/cache/cache/"};
                    break;
            }

            getVideo(dirs);
            // 按修改时间倒序，最新的在前
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    // Passing o2 before o1 reverses the order; modification times of 100 and 200
                    // put the 200 file first.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            // The guard means no adapter notification or spinner reset runs when the view has not
            // been created yet. Stopping the spinner is harmless when no refresh is running.
            if (adapter != null) {

                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

            }

        }

        private void setlistener() {

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                    MobclickAgent.onEvent(APP.context, "shuiyin_play");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File vfile = fileList.get(position);

                    intent.setDataAndType(Uri.fromFile(vfile), "video/*");
                    ToastUtils.startActivityWithTransition(getActivity(), view, intent);


                }
            });
            // A tap on an item's child view downloads the file immediately, the same as choosing
            // item 0 in the long-press menu.
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
                    MobclickAgent.onEvent(APP.context, "shuiyin_down");
                    File vfile = fileList.get(pos);
                    longClick2(0, vfile);
                }
            });
            // On section 4 the long-press menu offers md5 change and rename, because those files
            // are already in the download folder. Every other section offers download only. The
            // chosen index is passed on as which.
            adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                    MobclickAgent.onEvent(APP.context, "shuiyin_down");

                    String[] items = new String[]{"下载"};

                    if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                        items = new String[]{"修改md5", "重命名"};

                    }


                    new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The file is looked up when the menu item is chosen, using the
                            // position captured at the long press.
                            File vfile = fileList.get(position);
                            if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                                longClick(which, vfile, adapter, position);
                            } else {

                                longClick2(which, vfile);
                            }
                        }
                    }).show();
                    // Returning true consumes the long press, so the item click does not also
                    // fire.
                    return true;
                }
            });

        }

        /**
         * Acts only when which is 0. It creates Download/md5 if needed and copies the file there
         * on the calling thread. The name is kept when it already ends in .mp4 in any letter case,
         * so "a.MP4" stays as it is, while "abc" becomes "abc.mp4". A toast and a media scan
         * follow the copy.
         */
        private void longClick2(int which, File vfile) {

            if (which == 0) {
                File dirF = new File(Environment.getExternalStorageDirectory(), "/Download/md5/");
                if (!dirF.exists()) {
                    dirF.mkdirs();
                }

                File sourceFile = vfile;
                File targetFile = new File(dirF, sourceFile.getName());
                // The inline (?i) flag makes only "mp4" case-insensitive; the ".+" before it needs
                // at least one character ahead of the dot.
                if (!sourceFile.getName().matches(".+\\.(?i)mp4")) {
                    targetFile = new File(dirF, sourceFile.getName() + ".mp4");
                }

                FileUtils.copyFile(sourceFile, targetFile);
                ToastUtils.showLong("已复制到Download/md5目录下");

                refreshGrally(targetFile.getAbsolutePath());
            }
        }


        /**
         * For which 0, the md5 change is delegated to Model. For any other value, it opens a
         * rename dialog filled with the current name. The new name is only trimmed, in line with
         * the toast's advice, and the file stays in its parent folder.
         */
        protected void longClick(int which, final File vfile, final BaseQuickAdapter adapter, final int position) {

            if (which == 0) {

                Model model = new Model();

                model.modifyMd5(vfile, getActivity());

            } else {

                Toast.makeText(APP.context, "名字不要有中文和空格", Toast.LENGTH_LONG).show();

                EditText et = new EditText(getActivity());
                et.setText(vfile.getName());
                new AlertDialog.Builder(getActivity()).setTitle("重命名").setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                File dest = new File(vfile.getParent(), et.getText().toString().trim());
                                // renameTo reports failure through its boolean, which chooses
                                // between the two toasts.
                                boolean rs = vfile.renameTo(dest);
                                if (rs) {
                                    Toast.makeText(APP.context, "操作成功", Toast.LENGTH_SHORT).show();

                                    // 刷新系统相册
                                    refreshGrally(dest.getAbsolutePath());
                                    // Replaces the old File object with dest in fileList, so later
                                    // taps and menus at this position use the new path.
                                    Collections.replaceAll(fileList, vfile, dest);
                                    adapter.notifyItemChanged(position);
                                } else {
                                    Toast.makeText(APP.context, "操作失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton("取消", null).show();


            }

        }

        /**
         * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the path so the media scanner indexes the new
         * or renamed file and gallery apps can list it.
         */
        private void refreshGrally(String filePath) {

            //刷新系统图库
            Uri localUri = Uri.fromFile(new File(filePath));
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
            getContext().sendBroadcast(localIntent);
        }

    }
}
