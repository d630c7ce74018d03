/*
 * Builds a browser screen around a WebFragment: an address bar that shows the page title at rest
 * and the URL or query while editing, back and forward buttons, favorites and history, and a parse
 * button. initView must run first because it looks up every view and the fragment. initListener
 * wires them together, and initData loads intentUrl or a fixed default page. New intents and OK
 * results from the favorites and history screens (request codes 101 and 102) replace intentUrl and
 * call initData again. The fragment's PageListener drives the toolbar state as pages start, get
 * titles and icons, and sniff targets.
 */
package com.cyrovia.xiutan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.gyf.immersionbar.ImmersionBar;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ActivityUtil;
import common.video.parse.util.SiteConfig;
import common.video.parse.util.UrlParser;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.vip.VipChecker;
import common.video.sniff.store.CollectStore;
import common.video.sniff.store.HistoryStore;

import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.video.fragment.Conv2PcUrlFrag;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class XiuTanActivity extends BaseMvpActivity {

  public EditText urlEditText;

  public TextView goButton;

  public ImageView backButton;

  public ImageView forwardButton;

  public ImageView parseButton;

  public ImageView faviconView;

  public ImageView collectButton;

  public ImageView moreButton;

  public ImageView clearButton;

  public View sniffPanel;

  public View sniffHint;

  /**
   * Filled by handleIntent, onNewIntent or onActivityResult; initData falls back to the default
   * page when it is null or empty.
   */
  public String intentUrl;

  /**
   * Holds the last search text so that focusing the address bar shows the query rather than the
   * search result URL. Every non-empty submission resets it to "".
   */
  public String pendingQuery;

  public WebFragment webFragment;

  public final void applyInputMode(CharSequence cs) {
    // Input type and single-line mode are set only when the input type differs, then the label
    // and IME action follow isUrl.
    if (urlEditText.getInputType() != InputType.TYPE_CLASS_TEXT) {
      // Only the input type is compared, so single-line mode is set together with it.
      urlEditText.setInputType(InputType.TYPE_CLASS_TEXT);
      urlEditText.setSingleLine(true);
    }
    if (isUrl(cs.toString())) {
      goButton.setText("前往");
      urlEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
    } else {
      goButton.setText("搜索");
      urlEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
  }

  /**
   * Static forwarders used by the listeners created in initListener.
   */
  public static void refreshInputMode(XiuTanActivity activity, CharSequence cs) {
    activity.applyInputMode(cs);
  }

  public static ImageView getParseButton(XiuTanActivity activity) {
    return activity.parseButton;
  }

  public static View getSniffHint(XiuTanActivity activity) {
    return activity.sniffHint;
  }

  public static ImageView getClearButton(XiuTanActivity activity) {
    return activity.clearButton;
  }

  public static View getSniffPanel(XiuTanActivity activity) {
    return activity.sniffPanel;
  }

  public static TextView getGoButton(XiuTanActivity activity) {
    return activity.goButton;
  }

  public static void updateNavState(XiuTanActivity activity) {
    activity.updateNavButtons();
  }

  public static void updateCollectState(XiuTanActivity activity) {
    activity.updateCollectIcon();
  }

  public static EditText getUrlEditText(XiuTanActivity activity) {
    return activity.urlEditText;
  }

  public static WebFragment getWebFragment(XiuTanActivity activity) {
    return activity.webFragment;
  }

  public static ImageView getFaviconView(XiuTanActivity activity) {
    return activity.faviconView;
  }

  @Override
  public void initListener() {
    // When focused, shows the query or the current URL, fully selected so typing replaces it. When
    // focus is lost, shows the page title instead. Either way the input mode is recomputed for the
    // new text.
    urlEditText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
      clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
      if (hasFocus) {
        if (TextUtils.isEmpty(pendingQuery)) {
          urlEditText.setText(webFragment.getWebView().getUrl());
        } else {
          urlEditText.setText(pendingQuery);
        }
        urlEditText.selectAll();
        goButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
      } else {
        urlEditText.setText(webFragment.updateTitle());
        goButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
      }
      applyInputMode(urlEditText.getText());
    });

    goButton.setOnClickListener(v -> {
      submitInput();
    });

    // 输入框监听
    urlEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Runs on every edit, so the button label switches between go and search as the user
        // types.
        refreshInputMode(XiuTanActivity.this, s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });

    // 清空图标监听
    findViewById(R.id.clear).setOnClickListener(v -> {
      // 清空输入
      urlEditText.setText("");
    });

    // web监听（用来检测URL）
    webFragment.setListener(new WebFragment.PageListener() {
      // 发现播放地址
      @Override
      public void onUrlsFound(List<String> urls) {
        // This can arrive off the UI thread. The list is a copy taken when the target was found,
        // so the count is the one at that moment.
        runOnUiThread(() -> {
            // The selected parse button marks that targets were found; start() clears it on the
            // next page load.
            getParseButton(XiuTanActivity.this).setSelected(true);
            if (urls.size() == 1) {
              ToastUtils.show("嗅探到一个目标");
            } else {
              ToastUtils.show("嗅探到" + urls.size() + "个目标");
            }
        });
      }

      // 开始加载URL
      @Override
      public void start() {
        // Called from onPageStarted, so each new page resets the sniff UI and refreshes the
        // navigation and favorite icons.
        getParseButton(XiuTanActivity.this).setSelected(false);
        getSniffHint(XiuTanActivity.this).setVisibility(View.VISIBLE);
        getClearButton(XiuTanActivity.this).setVisibility(View.GONE);
        getSniffPanel(XiuTanActivity.this).setVisibility(View.GONE);
        getGoButton(XiuTanActivity.this).setVisibility(View.GONE);
        updateNavState(XiuTanActivity.this);
        updateCollectState(XiuTanActivity.this);
      }

      // 获得标题
      @Override
      public void onTitleReceived(String title) {
        getUrlEditText(XiuTanActivity.this).setText(title);
        // The URL is read here on the UI thread, as WebView calls require, and only the save runs
        // on the background thread.
        String currentUrl = getWebFragment(XiuTanActivity.this).getUrl();
        new Thread(() -> {
            new HistoryStore(XiuTanActivity.this.getApplicationContext()).save(title, currentUrl);
        }).start();
      }

      // 获得Favicon
      @Override
      public void onIconReceived(Bitmap icon) {
        // A null icon keeps the previous favicon.
        if (icon != null) {
          getFaviconView(XiuTanActivity.this).setImageBitmap(icon);
        }
      }
    });

    // 输入框键盘回车监听
    urlEditText.setOnEditorActionListener((v, actionId, event) -> {
      // These are the only two actions applyInputMode sets, so both submit.
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
        submitInput();
        return true;
      } else {
        return false;
      }
    });

    // 后退事件
    backButton.setOnClickListener(v -> {
      webFragment.goBack();
      // Refreshes the enabled state right after navigating.
      updateNavButtons();
    });

    // 前进事件
    forwardButton.setOnClickListener(v -> {
      webFragment.goForward();
      updateNavButtons();
    });

    findViewById(R.id.refresh).setOnClickListener(v -> {
      webFragment.reloadPage();
    });

    // 更多菜单
    findViewById(R.id.more).setOnClickListener(v -> {
      showMenu();
    });

    collectButton.setOnClickListener(this::toggleCollect);

    // 解析按钮
    findViewById(R.id.parse).setOnClickListener(v -> {
      // Supported URL and VIP opens the parse dialogs. Otherwise any sniffed URLs are listed. With
      // none, a supported site gets a toast and an unsupported one gets an explanatory dialog.
      boolean isVip = new VipChecker().isVip();
      boolean parseSupported = UrlParser.isParseSupported(webFragment.getUrl());
      if (parseSupported && isVip) {
        openParseDialog();
      } else if (parseSupported) {
        // 不是VIP用户，使用嗅探到的地址
        ArrayList<String> urls = webFragment.getSniffedUrlList();
        if (urls != null && urls.size() > 0) {
          showSniffResults(urls, webFragment.updateTitle());
        } else {
          ToastUtils.show("暂不支持此网站");
        }
      } else {
        ArrayList<String> urls = webFragment.getSniffedUrlList();
        if (urls != null && urls.size() > 0) {
          showSniffResults(urls, webFragment.updateTitle());
        } else {
          new AlertDialog.Builder(this)
                  .setTitle("提示")
                  .setMessage(R.string.sniff_default)
                  .setPositiveButton(android.R.string.ok, null)
                  .show();
        }
      }
    });
  }

  public final void updateNavButtons() {
    // Enabled states mirror the WebView's history at the moment of the call.
    backButton.setEnabled(webFragment.getWebView().canGoBack());
    forwardButton.setEnabled(webFragment.getWebView().canGoForward());
  }

  public final void updateCollectIcon() {
    String currentUrl = webFragment.getUrl();
    CollectStore store = new CollectStore(getApplicationContext());
    // Looks up the current URL in the favorites store each time; a new store object is made per
    // call.
    if (store.isCollected(currentUrl)) {
      collectButton.setImageResource(R.drawable.ic_collected);
    } else {
      collectButton.setImageResource(R.drawable.ic_uncollected);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Codes 101 and 102 are those passed by showMenu for favorites and history; the "url" extra
      // replaces intentUrl and is loaded.
      if (requestCode == 101 || requestCode == 102) {
        intentUrl = data.getStringExtra("url");
        initData();
      }
    }
    // Runs for every result, including cancels and other request codes.
    updateCollectIcon();
  }

  @Override
  public void onBackPressed() {
    // Back walks the web history first and leaves the screen only when none is left.
    if (webFragment.canGoBack()) {
      webFragment.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String url = intent.getStringExtra("url");
    // An intent without a url keeps the current page.
    if (!TextUtils.isEmpty(url)) {
      intentUrl = url;
      initData();
    }
  }

  // 弹出解析文本框
  public final void openParseDialog() {
    // Stops the current load, then chains two dialogs: the first converts the page URL and its
    // callback opens the parse dialog with the default site and the title.
    webFragment.getWebView().stopLoading();
    Conv2PcUrlFrag frag = Conv2PcUrlFrag.newInstance(webFragment.getUrl());
    frag.setCallback(url -> {
      MainSiteParseFrag parseFrag = MainSiteParseFrag.newInstance(url, SiteConfig.DEFAULT_SITE,
              webFragment.updateTitle());
      parseFrag.show(getSupportFragmentManager(), "parse_video");
    });
    frag.show(getSupportFragmentManager(), "pcUrl");
  }

  // 提交输入
  public final boolean submitInput() {
    // Read before requestFocus below, because moving focus away fires the focus listener, which
    // overwrites the field with the page title.
    String text = urlEditText.getText().toString();
    // 转移掉焦点
    webFragment.getWebView().requestFocus();
    if (TextUtils.isEmpty(text)) {
      // Empty input returns true and all other input false; the callers here ignore the value.
      return true;
    }
    // 隐藏键盘
    ActivityUtil.hideKeyboard(this);
    try {
      pendingQuery = "";
      if (text.matches("^https?://.+")) {
        // 输入的是一个完整的HTTP地址
        webFragment.loadUrl(text);
      } else if (text.matches("^www.+")) {
        text = "https://" + text;
        // 输入的是以www开头的网址
        webFragment.loadUrl(text);
      } else {
        // 做百度地址的搜索
        pendingQuery = text;
        if (!isParseSupported(text)) {
          // URLEncoder turns spaces into "+", so "big cat" is sent as word=big+cat.
          webFragment.loadUrl("https://m.baidu.com/s?word=" + URLEncoder.encode(text, "utf-8"));
        }
      }
    } catch (Exception e) {
      // Catches the UnsupportedEncodingException that URLEncoder.encode declares.
      e.printStackTrace();
    }
    return false;
  }

  // 显示菜单
  public final void showMenu() {
    MenuBuilder builder = new MenuBuilder(this);

    // Menu ids 100 and 101 start screens with request codes 101 and 102, the values
    // onActivityResult checks.
    builder.add(0, 100, 0, "我的收藏");
    builder.add(0, 101, 1, "浏览记录");

    builder.setCallback(new MenuBuilder.Callback() {
      @Override
      public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        if (item.getItemId() == 100) {
          startActivityForResult(XtCollectActivity.class, 101);
        } else if (item.getItemId() == 101) {
          startActivityForResult(XtHistoryActivity.class, 102);
        }
        return true;
      }

      @Override
      public void onMenuModeChange(@NonNull MenuBuilder menu) {

      }
    });

    MenuPopupHelper helper = new MenuPopupHelper(this, builder);
    helper.setGravity(Gravity.RIGHT);
    // Anchored to the toolbar and aligned right.
    helper.setAnchorView(findViewById(R.id.toolbar));
    helper.show();
  }

  // 收藏
  public final void toggleCollect(View v) {
    CollectStore store = new CollectStore(getApplicationContext());
    String currentUrl = webFragment.getUrl();
    // Toggles on the current URL: removes it when present, or adds it with the current history
    // title, and updates the icon to match.
    if (store.isCollected(currentUrl)) {
      store.remove(currentUrl);
      collectButton.setImageResource(R.drawable.ic_uncollected);
      ToastUtils.show("取消收藏");
    } else {
      store.add(webFragment.updateTitle(), currentUrl);
      collectButton.setImageResource(R.drawable.ic_collected);
      ToastUtils.show("已收藏");
    }
  }

  // 判断用户的输入是否为网址还是搜索关键字
  public final boolean isUrl(String cs) {
    return URLUtil.isNetworkUrl(cs) || cs.matches("www.\\S{2,}.com\\S*");
  }

  @Override
  public void initView() {
    ImmersionBar titleBar = ImmersionBar.with(this);
    titleBar.titleBar(R.id.toolbar);
    titleBar.fitsSystemWindows(true);
    titleBar.init();
    // The fragment comes from the layout, so it exists once the content view is set; initListener
    // relies on it.
    webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment);

    urlEditText = (EditText) findViewById(R.id.url_input);
    parseButton = (ImageView) findViewById(R.id.parse);
    backButton = (ImageView) findViewById(R.id.back);
    forwardButton = (ImageView) findViewById(R.id.forward);
    clearButton = (ImageView) findViewById(R.id.clear);
    clearButton.setVisibility(View.GONE);
    sniffPanel = findViewById(R.id.sniff_panel);
    goButton = (TextView) findViewById(R.id.go_button);
    faviconView = (ImageView) findViewById(R.id.favicon);
    sniffHint = findViewById(R.id.sniff_hint);
    // INVISIBLE keeps the hint's space in the layout until start() shows it.
    sniffHint.setVisibility(View.INVISIBLE);

    collectButton = (ImageView) findViewById(R.id.collect);
    moreButton = (ImageView) findViewById(R.id.more);
    moreButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void handleIntent(Intent intent) {
    // May store null when the intent has no url extra.
    this.intentUrl = intent.getStringExtra("url");
  }

  // 初始化地址输入
  @Override
  public void initData() {
    // 要访问的网址
    if (!TextUtils.isEmpty(intentUrl)) {
      // 从浏览记录或者收藏进入
      webFragment.loadUrl(intentUrl);
    } else {
      // Fixed start page used when no URL was passed in.
      webFragment.loadUrl("http://music.163.com/video/A8E350A59D53301DB269F0C8AFA6474F/");
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_xiu_tan;
  }

  @Override
  public FragmentPresenter createPresenter() {
    return null;
  }

  public void showSniffResults(ArrayList<String> sniffVideoUrl, String currentTitle){};

  /**
   * Returns false for every input, so submitInput always loads the search page for non-URL text.
   */
  public boolean isParseSupported(String url){return false;};
}
