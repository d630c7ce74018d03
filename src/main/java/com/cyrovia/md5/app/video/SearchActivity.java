/*
 * Search screen that switches between a history panel and a tabbed pager of result fragments. A
 * key can come from a history item, the search button, the keyboard's search action or the
 * intent's "key" extra; each goes through search, which stores it in SearchHistory and posts a
 * SearchEvent on the default EventBus. Emptying the input brings the history panel back. The pager
 * takes its page count from the tab count, so initView adds fragments and tabs in matching order.
 */
package com.cyrovia.md5.app.video;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.util.ChannelUtil;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.search.event.SearchEvent;

import com.google.android.material.tabs.TabLayout;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.frag.QySearchFrag;
import com.cyrovia.md5.app.video.frag.RrSearchFrag;
import com.cyrovia.md5.fragment.SearchFrag2;
import com.cyrovia.md5.widget.FlowLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseMvpActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<Fragment> fragments = new LinkedList<>();
    public SectionsPagerAdapter pagerAdapter;
    public EditText searchInput;
    public LinearLayout resultLayout;
    public FlowLayout historyFlow;
    public String searchKey = "";

    /**
     * Reads the live input text, which can differ from the searchKey field.
     */
    public String getSearchKey() {
        return searchInput.getText().toString();
    }

    @Override
    public void handleIntent(Intent intent) {
        // May be null when the extra is absent; initData checks it with TextUtils.isEmpty, which
        // accepts null.
        searchKey = intent.getStringExtra("key");
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(R.id.toolbar).init();
        searchInput = findViewById(R.id.query_input);
        resultLayout = findViewById(R.id.result_panel);
        historyFlow = findViewById(R.id.history_flow);
        findViewById(R.id.btn_clear_history).setOnClickListener(v -> clearHistory());
        tabLayout = findViewById(R.id.tabs2);
        viewPager = findViewById(R.id.view_pager2);

        // Each fragment is paired with a tab in the same order, because SectionsPagerAdapter
        // counts pages by tabs and indexes fragments by position.
        fragments.add(new QySearchFrag());
        tabLayout.addTab(tabLayout.newTab().setText("聚合"));
        fragments.add(new RrSearchFrag());
        tabLayout.addTab(tabLayout.newTab().setText("外剧"));
        try {
            // One SearchFrag2 is added per channel. If ChannelUtil throws, the two fixed tabs and
            // any channels already added remain.
            for (String child : ChannelUtil.getChannels()) {
                SearchFrag2 frag = SearchFrag2.newInstance(child);
                fragments.add(frag);
                // The label uses the size after the add, so the first channel tab reads "来源3".
                tabLayout.addTab(tabLayout.newTab().setText("来源" + fragments.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tabs stay hidden until showResultPanel runs during a search.
        tabLayout.setVisibility(View.GONE);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Clears the stored history and hides the panel; the flow's on-screen items are refreshed only
     * on the next loadHistory.
     */
    public final void clearHistory() {
        resultLayout.setVisibility(View.GONE);
        SearchHistory searchHistory = new SearchHistory(this);
        searchHistory.clear();
    }

    public final void showResultPanel() {
        // INVISIBLE, unlike GONE, keeps the history panel's layout space.
        resultLayout.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads every stored key, shows the history panel and replaces the flow's items. Tapping an
     * item fills the input, moves the cursor to the end and searches at once.
     */
    public final void loadHistory() {
        SearchHistory searchHistory = new SearchHistory(getApplicationContext());
        List<String> histories = searchHistory.getAll();
        showHistoryPanel();
        historyFlow.clear();
        historyFlow.setItems(histories);
        historyFlow.setOnItemClickListener(searchKey1 -> {
            searchInput.setText(searchKey1);
            searchInput.setSelection(searchInput.getText().length());
            search(searchKey1);
        });
    }

    public final void showHistoryPanel() {
        resultLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true without any effect for a null or empty key, and false after a search has been
     * run.
     */
    public final boolean search(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        ActivityUtil.hideKeyboard(this);
        showResultPanel();
        SearchHistory searchHistory = new SearchHistory(getApplicationContext());
        searchHistory.add(key);
        EventBus.getDefault().post(new SearchEvent(key));
        return false;
    }

    @Override
    public void initData() {
        loadHistory();
        // The pending key is applied 100 ms later through the input view's message queue, after
        // loadHistory has shown the history panel.
        searchInput.postDelayed(() -> {
            if (!TextUtils.isEmpty(searchKey)) {
                searchInput.setText(searchKey);
                search(searchKey);
            }
        }, 100);
    }

    @Override
    public void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_search).setOnClickListener(v -> {
            searchKey = searchInput.getText().toString();
            search(searchKey);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an emptied input reacts; any other edit leaves the current panel in place.
                if (TextUtils.isEmpty(s)) {
                    openHistoryPanel(SearchActivity.this);
                    refreshHistory(SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only the keyboard's search action triggers a search; other actions return false so
        // default handling continues.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        // The two listeners keep the pager and the tabs in sync in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Static wrappers let the anonymous TextWatcher reach these instance methods through the
     * activity.
     */
    public static void openHistoryPanel(SearchActivity activity) {
        activity.showHistoryPanel();
    }

    public static void refreshHistory(SearchActivity activity) {
        activity.loadHistory();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    public static TabLayout getTabLayout(SearchActivity activity) {
        return activity.tabLayout;
    }

    /**
     * Pages come from the shared fragments list, while getCount follows the tab count.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragmentList;

        public SectionsPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments) {
            super(supportFragmentManager);
            this.fragmentList = fragments;
        }

        @Override
        public int getCount() {
            return getTabLayout(SearchActivity.this).getTabCount();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

    }
}
