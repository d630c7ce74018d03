/*
 * Runs a WebView page host that reports media-like request URLs and page events to a PageListener.
 * initListener looks up the views, configures the WebView and installs both clients, so it must
 * run before any other method touches webView. On Lollipop and later, shouldInterceptRequest
 * passes each request through handleRequest to recordSniffedRequest, which files it in sniffedUrls
 * and may toast and notify the listener. onPageStarted clears that list under the same lock, and
 * onPageFinished injects bannerScript on matching hosts.
 */
package com.cyrovia.xiutan;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.ToastUtils;
import common.video.parse.util.SniffHelper;
import com.cyrovia.md5.R;

import com.pellarex.baselib.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WebFragment extends BaseFragment {

  public ProgressBar progressBar;

  public WebView webView;

  public WebFragment.PageListener listener;

  public String pageTitle;

  /**
   * Defines two page functions. o(e,t) hides element e and inserts before it a black div of e's
   * size holding an image, the text t and a click handler calling bridge.play(). i() then removes
   * the parent's other img elements. The image height is capped with a = width/717: for width 717
   * and height 500, a = 1 and 500 > 405, so the image gets 450px and is shifted down by
   * (500-405)/2 = 47.5px.
   */
  public String bannerScript = "function o(e,t){var n,o=e.offsetWidth,r=e.offsetHeight;c=e.parentNode,e.style.display=\"none\",h=document.createElement(\"div\"),h.id=\"QCAST_BANNER\",h.style.cssText=\"position:relative;top:0px;left:0px;z-index:1002;width:\"+o+\"px;height:\"+r+\"px;margin-left:auto;margin-right:auto;background:rgba(0,0,0,1);border:none\",n=document.createElement(\"img\"),n.style.cssText=\"position:absolute;width:100%;height:100%;top:0px;left:0px;outline:none;;border:none;-webkit-border:0;\",n.src=\"http://ww1.sinaimg.cn/large/006OgrYYgy1fhrqni43rwj30k00b9wfq.jpg\",n.setAttribute(\"id\",\"QCAST_BANNER_IMG\"),n.onerror=function(){var e=document.getElementById(\"QCAST_BANNER_IMG\");e.style.display=\"none\"},h.appendChild(n),n=document.createElement(\"div\"),n.style.cssText=\"position:absolute;width:100%;height:10%;top:50%;text-align:center;color:white;font-size:\"+0.03889*c.offsetWidth+\"px;z-index:1003\",n.innerText=t,h.appendChild(n),h.onclick=function(){bridge.play()};c.insertBefore(h,e),i(h);var a=o/717,l=document.getElementById(\"QCAST_BANNER_IMG\"),d=l.style.height.split(\"%\")[0];if(d=parseFloat(d),d*r/100>405*a){var s=(r-405*a)/2+\"px\";l.style.cssText=l.style.cssText+\"height:\"+450*a+\"px;-webkit-transform: translateY(\"+s+\");-moz-transform: translateY(\"+s+\");-ms-transform: translateY(\"+s+\");-o-transform: translateY(\"+s+\");transform: translateY(\"+s+\")\"}}function i(){var e=document.getElementById(\"QCAST_BANNER\"),t=e.parentNode.getElementsByTagName(\"img\");if(t&&t.length>0){for(var n=0;n<t.length;n++){\"QCAST_BANNER_IMG\"!=t[n].getAttribute(\"id\")&&e.parentNode.removeChild(t[n])}}};";

  /**
   * Runs after bannerScript in the same string, so o is already defined. Targets only the first
   * video element and shows the same hint text as showPlayHint.
   */
  public String bannerInvokeScript = " o(document.getElementsByTagName(\"video\")[0],\"点击底部按钮播放\");";

  /**
   * Strict targets go to the front and loose candidates to the back, so the newest confirmed
   * target is first. It is written from the WebView's request thread, so every access here
   * synchronizes on the list itself.
   */
  public ArrayList<String> sniffedUrls = new ArrayList<>();

  public final void showPlayHint() {
    // recordSniffedRequest runs on the WebView request thread, so the toast is posted to the UI
    // thread.
    getActivity().runOnUiThread(() -> {
      ToastUtils.show("点击底部按钮播放");
    });
  }

  public final void recordSniffedRequest(WebResourceRequest req) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // matches() must cover the whole URL, so "a.js?v=1" is not skipped here and falls through to
      // SniffHelper.
      if (req.getUrl().toString().matches(".+\\.(js|png|html|css|jpg|jpeg|gif|ico)")) {
        return;
      }
    }

    // Two passes: a request failing the check with false is dropped, and one passing it goes on to
    // the check with true below.
    if (!SniffHelper.isSniffTarget(req, false)) {
      return;
    }

    final String url = SniffHelper.getUrl(req);
    // 如果具有有效的地址，会通知用户
    synchronized (sniffedUrls) {
      // A URL already stored by the loose branch is found by contains, so a later strict hit
      // neither moves it to the front nor notifies anyone.
      if (SniffHelper.isSniffTarget(req, true)) {
        if (!sniffedUrls.contains(url)) {
          sniffedUrls.add(0, url);
          showPlayHint();
          if (listener != null) {
            // The listener receives a copy of sniffedUrls, so later additions and the clear
            // in onPageStarted do not show up in it.
            listener.onUrlsFound(new ArrayList<>(sniffedUrls));
          }
        }
      } else {
        if (!sniffedUrls.contains(url)) {
          sniffedUrls.add(url);
        }
      }
    }
  }

  @Override
  public FragmentPresenter createPresenter(){
    return null;
  }

  /**
   * Instance exposed to page scripts under the name "bridge" by initListener, which the injected
   * banner's click handler calls.
   */
  public final class JsBridge {
  }

  /**
   * 绑定监听器
   *
   * @param listener 监听器
   */
  public void setListener(PageListener listener) {
    this.listener = listener;
  }

  /**
   * 重新加载页面
   */
  public void reloadPage() {
    // Stopping first ends the current load, and clearCache(true) also drops disk files, so reload
    // fetches the page again.
    webView.stopLoading();
    webView.clearCache(true);
    webView.reload();
  }

  /**
   * 将数据通知给监听器（宿主页）
   */
  public interface PageListener {
    // 解析出多个URL的时候，触发此回调
    void onUrlsFound(List<String> urls);

    // 当开始加载URL的时候，触发此回调
    void start();

    // 当加载出标题时候，触发此回调
    void onTitleReceived(String title);

    // 当加载出Favicon时候，触发此回调
    void onIconReceived(Bitmap bitmap);
  }

  public boolean canGoBack() {
    return webView.canGoBack();
  }

  public void goBack() {
    if (webView.canGoBack()) {
      webView.goBack();
    }
  }

  public void goForward() {
    if (webView.canGoForward()) {
      webView.goForward();
    }
  }

  public String getUrl() {
    return webView.getUrl();
  }

  public void loadUrl(String url) {
    try {
      // Any failure is only printed, and the caller gets no signal that nothing loaded.
      webView.loadUrl(url);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  // 销毁的时候，释放相关的资源
  @Override
  public void onDestroy() {
    super.onDestroy();
    // The null check covers a fragment destroyed before initListener assigned webView.
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
    }
  }

  public ArrayList<String> getSniffedUrlList() {
    // Returns the live list, not a copy, and the request thread keeps adding to it.
    return sniffedUrls;
  }

  public String updateTitle() {
    // The title comes from the current back-forward item and is cached in pageTitle. With nothing
    // loaded there is no current item and "" is returned.
    WebBackForwardList backForwardList = webView.copyBackForwardList();
    WebHistoryItem currentItem = backForwardList.getCurrentItem();
    if (currentItem != null) {
      pageTitle = currentItem.getTitle();
      return pageTitle;
    } else {
      return "";
    }
  }

  public WebView getWebView(){
    return webView;
  }

  @Override
  public boolean isEventBusEnabled() {
    return false;
  }

  @Override
  public void initView() {
  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_web;
  }

  @Override
  public void initListener() {
    // rootView comes from BaseFragment. These two lookups are what every other method in this
    // class depends on.
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    webView = (WebView) rootView.findViewById(R.id.web_view);
    // Registered before any page loads, so injected scripts can reach it as "bridge".
    webView.addJavascriptInterface(new JsBridge(), "bridge");
    // 使用宽视口
    webView.getSettings().setUseWideViewPort(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // 不允许自动播放
      webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
    }
    // 不阻塞图片
    webView.getSettings().setBlockNetworkImage(false);
    // 加载混合https的内容
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    // 加载JS
    webView.getSettings().setJavaScriptEnabled(true);
    // 允许弹出新的窗口
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    // 允许DOM存储
    webView.getSettings().setDomStorageEnabled(true);
    // 允许缓存
    webView.getSettings().setAppCacheEnabled(true);
    // 设置默认的WebChromeClient，主要显示加载的进度以及标题等
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        getProgressBar(WebFragment.this).setProgress(newProgress);
        // The bar hides only at exactly 100 and reappears for any lower value, such as the next
        // load's progress.
        if (newProgress == 100) {
          getProgressBar(WebFragment.this).setVisibility(View.INVISIBLE);
        } else {
          getProgressBar(WebFragment.this).setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (getListener(WebFragment.this) != null) {
          getListener(WebFragment.this).onIconReceived(icon);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        // Refreshes pageTitle from history, while the listener receives the title argument passed
        // in by the WebView.
        updateTitle();
        if (getListener(WebFragment.this) != null) {
          getListener(WebFragment.this).onTitleReceived(title);
        }
      }
    });

    // 设置webview的client，主要为了捕获加载过程中的关键信息
    webView.setWebViewClient(new WebViewClient() {

      // URL of the last page started, compared by both shouldOverrideUrlLoading variants.
      public String lastUrl;

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Case-insensitive, http or https, 1–9 non-space characters, a dot, one of the two names,
        // then "com" and at least one more character. A URL ending right at ".com" therefore gets
        // no banner.
        if (url.matches("(?i)https?://\\S{1,9}\\.(qq|1905).com\\S+")) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript needs KitKat and its result is ignored; older versions run the
            // same code through a javascript: URL.
            view.evaluateJavascript(getBannerScript(WebFragment.this) + getBannerInvokeScript(WebFragment.this),
                    receiveValue -> {});
          } else {
            view.loadUrl("javascript:" + getBannerScript(WebFragment.this) + getBannerInvokeScript(WebFragment.this));
          }
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        lastUrl = url;
        // Cleared under the same lock as recordSniffedRequest, so targets from the previous page
        // are not mixed in before start() resets the UI.
        synchronized (getSniffedUrls(WebFragment.this)) {
          getSniffedUrls(WebFragment.this).clear();
        }
        if (getListener(WebFragment.this) != null) {
          getListener(WebFragment.this).start();
        }
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Only observes the request; returning super's response leaves loading to the WebView.
          handleRequest(WebFragment.this, req);
        }
        return super.shouldInterceptRequest(view, req);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
          Uri uri = Uri.parse(url);
          String scheme = uri.getScheme();
          // Any scheme other than http or https is reported as handled, so a link like mailto: is
          // swallowed instead of loaded.
          if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return true;
          }
        }

        // A navigation to the same URL as the last started page is reloaded explicitly with
        // loadUrl and marked handled.
        if (lastUrl != null && lastUrl.equals(url)) {
          view.loadUrl(url);
          return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          String url = req.getUrl().toString();
          if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
              return true;
            }
          }

          if (lastUrl != null && lastUrl.equals(url)) {
            view.loadUrl(url);
            return true;
          } else {
            return super.shouldOverrideUrlLoading(view, req);
          }
        }
        // Below Lollipop this variant reports every request as handled without loading it.
        return true;
      }
    });
  }

  // 静态方法，访问外部类
  public static PageListener getListener(WebFragment fragment) {
    return fragment.listener;
  }

  public static ProgressBar getProgressBar(WebFragment fragment) {
    return fragment.progressBar;
  }

  public static ArrayList getSniffedUrls(WebFragment fragment) {
    return fragment.sniffedUrls;
  }

  public static String getBannerScript(WebFragment fragment) {
    return fragment.bannerScript;
  }

  public static String getBannerInvokeScript(WebFragment fragment) {
    return fragment.bannerInvokeScript;
  }

  public static void handleRequest(WebFragment fragment, WebResourceRequest req) {
    // Single entry from shouldInterceptRequest into the sniffing logic.
    fragment.recordSniffedRequest(req);
  }

}
