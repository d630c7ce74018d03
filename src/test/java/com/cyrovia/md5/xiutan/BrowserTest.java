package com.cyrovia.md5.xiutan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.db.CollectDao;
import com.app.core.db.HistoryDao;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.parse.XTActivity;
import com.cyrovia.md5.app.video.VideoActivity;
import com.cyrovia.standin.StandInServer;
import com.cyrovia.xiutan.XtCollectActivity;
import com.cyrovia.xiutan.XtHistoryActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The sniffing browser (XTActivity) as BrowserLauncher opens it, its favourites and history. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    static final String PAGE = "https://m.iqiyi.com/v_19rr.html";
    static final String MP4 = "https://cdn.example/video/a.mp4";

    /** The browser as BrowserLauncher opens it, once its page has loaded. */
    static XTActivity open(String url) {
        Intent intent = new Intent(APP.context, XTActivity.class).putExtra("url", url);
        XTActivity a = Robolectric.buildActivity(XTActivity.class, intent).setup().get();
        pageStarted(a, url);
        return a;
    }

    static ShadowWebView web(XTActivity a) {
        return shadowOf(a.webFragment.getWebView());
    }

    /** A page starting in the view: what WebView reports when it begins a load (and its history entry). */
    static void pageStarted(XTActivity a, String url) {
        WebView view = a.webFragment.getWebView();
        web(a).pushEntryToHistory(url);
        web(a).getWebViewClient().onPageStarted(view, url, null);
    }

    /** A request the page makes, as WebView hands it to the client. */
    static void request(XTActivity a, String url, Map<String, String> headers) {
        WebView view = a.webFragment.getWebView();
        web(a).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        });
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static void type(XTActivity a, String text) {
        EditText bar = a.findViewById(R.id.url_input);
        bar.requestFocus();
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    static void setVip() {
        APP.context.getSharedPreferences("vip", Context.MODE_PRIVATE).edit()
                .putLong("end_time", System.currentTimeMillis() + 86_400_000L).commit();
    }

    /** The home "parse" tile's screen, on its second tab: the sniffing home. */
    @Test
    public void sniffingHomeOpensTheBrowserAtASearchOrASite() throws InterruptedException {
        ParseVideoActivity home = Robolectric.buildActivity(ParseVideoActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        ((EditText) tab.findViewById(R.id.et_search)).setText("猫 视频&1");
        ((RadioButton) tab.findViewById(R.id.rb_so)).setChecked(true);
        tab.findViewById(R.id.btn_search).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(XTActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.so.com/s?q=%E7%8C%AB%20%E8%A7%86%E9%A2%91%261", next.getStringExtra("url"));

        ((EditText) tab.findViewById(R.id.et_search)).setText("www.example.com");
        tab.findViewById(R.id.btn_search).performClick();
        assertEquals("https://www.example.com", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        RecyclerView sites = tab.findViewById(R.id.site_list);
        waitUntil(() -> sites.getAdapter() != null && sites.getAdapter().getItemCount() > 0);
        row(sites, 0).performClick();
        assertEquals("https://m.iqiyi.com/", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void browseAddressSearchBackForwardAndRefresh() {
        XTActivity a = open(PAGE);
        assertEquals(PAGE, web(a).getLastLoadedUrl());

        type(a, "猫 视频");
        assertEquals("https://m.baidu.com/s?word=%E7%8C%AB+%E8%A7%86%E9%A2%91", web(a).getLastLoadedUrl());
        type(a, "www.example.com/a");
        assertEquals("https://www.example.com/a", web(a).getLastLoadedUrl());
        pageStarted(a, "https://www.example.com/a");
        assertTrue(a.findViewById(R.id.back).isEnabled());
        assertFalse(a.findViewById(R.id.forward).isEnabled());

        type(a, "");
        assertEquals("https://www.example.com/a", web(a).getLastLoadedUrl());
        type(a, "1024");
        assertEquals("为什么没有想要的结果", ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.baidu.com/s?word=1024", web(a).getLastLoadedUrl());

        a.findViewById(R.id.back).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        a.findViewById(R.id.forward).performClick();
        assertEquals(1, web(a).getGoForwardInvocations());
        a.findViewById(R.id.refresh).performClick();
        assertEquals(1, web(a).getReloadInvocations());
        assertTrue(web(a).wasClearCacheCalled());
    }

    @Test
    public void mediaRequestsAreCaughtCountedAndHinted() {
        XTActivity a = open("https://www.example.com/");
        assertEquals(View.VISIBLE, a.findViewById(R.id.sniff_hint).getVisibility());
        assertFalse(a.findViewById(R.id.parse).isSelected());

        request(a, "https://www.example.com/logo.png", Collections.emptyMap());
        request(a, "https://www.example.com/app.js", Collections.singletonMap("Range", "bytes=0-"));
        assertTrue(a.webFragment.getSniffedUrlList().isEmpty());

        request(a, MP4, Collections.emptyMap());
        assertEquals("嗅探到一个目标", ShadowToast.getTextOfLatestToast());
        request(a, "https://cdn.example/live/b.m3u8?t=1", Collections.emptyMap());
        assertEquals("嗅探到2个目标", ShadowToast.getTextOfLatestToast());
        request(a, MP4, Collections.emptyMap());
        request(a, "https://cdn.example/stream?id=7", Collections.singletonMap("Range", "bytes=0-"));
        assertTrue(a.findViewById(R.id.parse).isSelected());
        assertEquals(List.of("https://cdn.example/live/b.m3u8?t=1", MP4, "https://cdn.example/stream?id=7"),
                a.webFragment.getSniffedUrlList());

        pageStarted(a, "https://www.example.com/next");
        assertTrue(a.webFragment.getSniffedUrlList().isEmpty());
        assertFalse(a.findViewById(R.id.parse).isSelected());
    }

    @Test
    public void parseButtonPlaysCaughtMediaForNonVip() {
        XTActivity a = open(PAGE);
        request(a, MP4, Collections.emptyMap());
        a.findViewById(R.id.parse).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of(MP4), next.getStringArrayListExtra("urls"));
        assertEquals(PAGE, next.getStringExtra("title"));
    }

    @Test
    public void parseButtonWithNothingCaughtGivesTheHint() {
        XTActivity a = open("https://www.example.com/");
        a.findViewById(R.id.parse).performClick();
        idle();
        assertNotNull(dialog());
        assertEquals(a.getString(R.string.sniff_default), ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        XTActivity b = open(PAGE);
        b.findViewById(R.id.parse).performClick();
        idle();
        assertEquals("暂不支持此网站", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void parseButtonOpensTheParseDialogForVip() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            setVip();
            XTActivity a = open("https://m.iqiyi.com/v_101.html");
            request(a, MP4, Collections.emptyMap());
            a.findViewById(R.id.parse).performClick();
            idle();
            DialogFragment pcUrl = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("pcUrl");
            ((AlertDialog) pcUrl.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://media.example/video/101_1.m3u8", next.getStringExtra("url"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void favouritesToggleListOpenDeleteAndClear() throws InterruptedException {
        XTActivity a = open(PAGE);
        a.findViewById(R.id.collect).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, new CollectDao(a).query(10).get(0).getUrl());
        a.findViewById(R.id.collect).performClick();
        assertTrue(new CollectDao(a).query(10).isEmpty());
        a.findViewById(R.id.collect).performClick();
        new CollectDao(a).save("第二页", "https://www.example.com/2");

        Intent menuIntent = menu(a, 0);
        assertEquals(XtCollectActivity.class.getName(), menuIntent.getComponent().getClassName());
        XtCollectActivity list = Robolectric.buildActivity(XtCollectActivity.class, menuIntent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil(() -> listed(rv, 2));
        row(rv, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        web(a).pushEntryToHistory("https://www.example.com/other");
        shadowOf(a).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(PAGE, web(a).getLastLoadedUrl());

        row(rv, 0).performLongClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, new CollectDao(a).query(10).size());

        shadowOf(list).clickMenuItem(R.id.action_clear);
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new CollectDao(a).query(10).isEmpty());
        assertTrue(list.isFinishing());
    }

    @Test
    public void historyStoresVisitedPagesAndDeletesOnlyFromHistory() throws InterruptedException {
        XTActivity a = open(PAGE);
        WebView view = a.webFragment.getWebView();
        web(a).getWebChromeClient().onReceivedTitle(view, "爱奇艺视频");
        waitUntil(() -> new HistoryDao(a).query(10).size() == 1);
        assertEquals("爱奇艺视频", new HistoryDao(a).query(10).get(0).getTitle());
        new CollectDao(a).save("爱奇艺视频", PAGE);

        Intent menuIntent = menu(a, 1);
        XtHistoryActivity list = Robolectric.buildActivity(XtHistoryActivity.class, menuIntent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil(() -> listed(rv, 1));
        row(rv, 0).performLongClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new HistoryDao(a).query(10).isEmpty());
        assertEquals(1, new CollectDao(a).query(10).size());
    }

    /** Taps an item of the browser's "more" menu; returns the screen it starts for a result. */
    static Intent menu(XTActivity a, int item) {
        a.findViewById(R.id.more).performClick();
        idle();
        View content = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : find((ViewGroup) content);
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /** The list shows n records (not its empty view). */
    static boolean listed(RecyclerView list, int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount() == n && list.getChildAt(0).findViewById(R.id.tv_title) != null;
    }

    static View row(RecyclerView list, int position) {
        listed(list, 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
